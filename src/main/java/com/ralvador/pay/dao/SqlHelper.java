/*
 * Holds one lazily created SQLiteOpenHelper for the pay user database at schema version 1, and
 * builds the user table the first time the database file is created.
 */
package com.ralvador.pay.dao;

import app.core.DeviceInfo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "xiyou_pay_user.db";
    public static volatile SqlHelper instance;

    /**
     * 单例模式.
     *
     * @return SqlHelper 实例
     */
    public static SqlHelper getInstance() {
        // Double-checked locking: the volatile field lets this unsynchronized check see a fully
        // built instance, and the second check inside the lock stops two threads that both saw
        // null from creating two helpers.
        if (instance == null) {
            synchronized (SqlHelper.class) {
                if (instance == null) {
                    instance = new SqlHelper(DeviceInfo.getContext(), DB_NAME, null, 1);
                }
            }
        }
        return instance;
    }

    /**
     * 数据获取 onCreate 仅在第一次创建数据库时被调用
     * 第一次创建数据库时
     * 如果内部持有多个表
     * 也应该在这里创建各个表
     *
     * @param name    数据库名称
     * @param factory 游标生产对象
     * @param version 数据库版本
     */
    public SqlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(new UserDao().getCreateTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
