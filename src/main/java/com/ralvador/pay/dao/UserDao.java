/*
 * Maps User objects to rows of the user table, keyed by uid, and back again. Every query or write
 * first rejects the main thread and opens the shared database from the SqlHelper singleton. It
 * then takes an extra reference, so its close() releases only that reference. Reads close their
 * cursor before the database.
 */
package com.ralvador.pay.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvador.pay.dao.data.User;

import java.util.ArrayList;
import java.util.List;

/**
 * UserDao 持有用户数据库结构定义
 */
public class UserDao extends BaseDao {

    /**
     * 数据表名称
     */
    public final String TABLE_NAME;

    public UserDao() {
        TABLE_NAME = "user";
    }

    @Override
    public String getCreateTableSql() {
        return "create table if not exists " +
                TABLE_NAME +
                "(uid text primary key, " +
                "name text, " +
                "password text, " +
                "gameUserId text, " +
                "flags int)";
    }

    /**
     * Reads the cursor's current row by column name; a column absent from the result gives null,
     * or 0 for flags.
     */
    private User toUser(Cursor cursor) {
        User user = new User();
        user.setUserId(getString(cursor, "uid"));
        user.setUserName(getString(cursor, "name"));
        user.setPassword(getString(cursor, "password"));
        user.setGameUserId(getString(cursor, "gameUserId"));
        user.setFlags(getInt(cursor, "flags"));
        return user;
    }

    /**
     * 根据 userId 在数据库中找寻对应数据
     *
     * @param userId 用户ID
     * @return - 返回包含用户数据实体 <p> - 未找到则返回 NULL
     */
    public User getUserByUserId(String userId) {
        checkThread();
        User user = null;
        final SQLiteDatabase db = SqlHelper.getInstance().getReadableDatabase();
        // 每次调用持有自己的引用, close() 只释放它, 共享的数据库对其他线程保持打开
        db.acquireReference();
        final Cursor cursor = db.query(TABLE_NAME, null, "uid = ?", new String[]{userId}, null, null, null);
        // uid is the primary key, so at most one row matches and only the first is read; with no
        // row, user stays null.
        if (cursor.moveToNext()) {
            // 存在该用户的数据
            user = toUser(cursor);
        }
        cursor.close();
        db.close();
        return user;
    }

    public List<User> getAllUsers() {
        checkThread();
        List<User> users = new ArrayList<>();
        final SQLiteDatabase db = SqlHelper.getInstance().getReadableDatabase();
        db.acquireReference();
        // A null selection with an empty argument array returns every row, in no specified order.
        final Cursor cursor = db.query(TABLE_NAME, null, null, new String[]{}, null, null, null);
        while (cursor.moveToNext()) {
            users.add(toUser(cursor));
        }
        cursor.close();
        db.close();
        return users;
    }

    /**
     * 根据数据对象的 uid 更新数据库
     *
     * @param user 将要修改的用户数据对象
     */
    public void update(User user) {
        checkThread();
        SQLiteDatabase db = SqlHelper.getInstance().getWritableDatabase();
        db.acquireReference();
        // Only the four non-key columns are set, and uid stays in the where clause, so the key is
        // never rewritten; if no row has this uid, nothing changes.
        ContentValues values = new ContentValues(4);
        String uid = user.getUserId();
        values.put("name", user.getUserName());
        values.put("password", user.getPassword());
        values.put("gameUserId", user.getGameUserId());
        values.put("flags", user.getFlags());
        db.update(TABLE_NAME, values, "uid = ?", new String[]{uid});
        values.clear();
        db.close();
    }

    /**
     * 向数据库中插入新的用户数据对象
     *
     * @param user 用户数据对象
     */
    public void insert(User user) {
        checkThread();
        SQLiteDatabase db = SqlHelper.getInstance().getWritableDatabase();
        db.acquireReference();
        ContentValues values = new ContentValues(5);

        values.put("uid", user.getUserId());
        values.put("name", user.getUserName());
        values.put("password", user.getPassword());
        values.put("gameUserId", user.getGameUserId());
        values.put("flags", user.getFlags());
        // A uid already in the table breaks the primary key; SQLiteDatabase.insert returns -1 in
        // that case instead of throwing, and the existing row is left as it was.
        db.insert(TABLE_NAME, null, values);

        values.clear();
        db.close();
    }

    public void delete(User user) {

        checkThread();
        // A null user or uid returns before any database access, although the main-thread check
        // above has already run.
        if (user == null || user.getUserId() == null) {
            return;
        }
        String uid = user.getUserId();
        SQLiteDatabase db = SqlHelper.getInstance().getWritableDatabase();
        db.acquireReference();
        db.delete(TABLE_NAME, "uid = ?", new String[]{uid});
        db.close();
    }
}
