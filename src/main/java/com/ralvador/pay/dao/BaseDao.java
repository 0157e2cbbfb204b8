/*
 * Base for table helpers: subclasses supply their create statement, and shared helpers block
 * database work on the main thread and read cursor columns by name.
 */
package com.ralvador.pay.dao;

import android.database.Cursor;
import android.os.Looper;

/**
 * 通用的 SQLite 数据库操作
 */
public abstract class BaseDao {

    /**
     * 保证 SQL 语句运行不在 MainThead 上
     */
    public void checkThread() {
        // A thread with no looper has a null myLooper, so it passes this check too.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalThreadStateException("the SQL should not run on the main thread");
        }
    }

    /**
     * 获取各个类型创建数据表的语句 SQL
     *
     * @return 指定的类型的表的创建语句
     */
    public abstract String getCreateTableSql();

    public static String getString(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        // getColumnIndex returns -1 for an unknown column, which gives null here and 0 in getInt.
        if (index == -1) {
            return null;
        } else {
            return cursor.getString(index);
        }
    }

    public static int getInt(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index == -1) {
            return 0;
        } else {
            return cursor.getInt(index);
        }
    }
}
