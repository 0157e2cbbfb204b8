/*
 * Reads and writes saved login records in the login_history table of LoginHistoryDbHelper's
 * database. Rows are matched by account and game name. saveOrUpdate looks a row up, then either
 * updates it or inserts a new one, stamping last_login_time with the current milliseconds. findAll
 * lists rows newest first by that stamp. Each call opens the database through the helper; nothing
 * is cached here.
 */
package com.daldara.game.sdk.login;

import com.daldara.game.sdk.user.model.LoginHistory;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginHistoryDao {

    private LoginHistoryDbHelper dbHelper;

    public LoginHistoryDao(Context context) {
        this.dbHelper = new LoginHistoryDbHelper(context);
    }

    public void insert(LoginHistory item) {
        dbHelper.getWritableDatabase().execSQL(
                "insert into login_history(uid,account,password,p2,game_name,last_login_time) values(?,?,?,?,?,?)",
                new Object[]{item.getUid(), item.getAccount(), item.getPassword(), item.getP2(), item.getGameName(), System.currentTimeMillis()}
        );
    }

    public void update(LoginHistory item) {
        dbHelper.getWritableDatabase().execSQL(
                "update login_history set password=?,p2=?,game_name=?,last_login_time=? where account=? and game_name=?",
                new Object[]{item.getPassword(), item.getP2(), item.getGameName(), System.currentTimeMillis(), item.getAccount(), item.getGameName()}
        );
    }

    public LoginHistory findByAccountAndGame(String account, String gameName) {
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(
                "select * from login_history where account=? and game_name=?",
                new String[]{account, gameName}
        );
        LoginHistory loginHistory = null;
        if (cursor.moveToNext()) {
            // Columns are read by position in table order, passed in that order: id, uid, account,
            // password, p2, game_name, last_login_time. Only the first matching row is used, and
            // null means none.
            loginHistory = new LoginHistory(
                    cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)
            );
        }
        cursor.close();
        return loginHistory;
    }

    /**
     * If several rows share the account and game, update rewrites all of them.
     */
    public void saveOrUpdate(LoginHistory item) throws Exception {
        LoginHistory old = findByAccountAndGame(item.getAccount(), item.getGameName());
        if (old != null) {
            // 如果没有设置密码，恢复原密码
            if (TextUtils.isEmpty(item.getPassword())) {
                item.setPassword(old.getPassword());
            }
            update(item);
        } else {
            insert(item);
        }
    }

    public void updatePassword(String account, String password) throws Exception {
        // Matches on account alone, so every game's row for that account gets the new password.
        dbHelper.getWritableDatabase().execSQL(
                "update login_history set password=? where account=?",
                new Object[]{password, account}
        );
    }

    public void deleteByIds(Integer... ids) {
        // With no ids nothing runs, since an empty in() list is invalid SQL. For ids 3 and 7 the
        // loop builds ?,?, and dropping the last comma gives in(?,?).
        if (ids.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (Integer id : ids) {
                sb.append('?').append(',');
            }
            sb.deleteCharAt(sb.length() - 1);
            dbHelper.getWritableDatabase().execSQL(
                    "delete from login_history where id in(" + sb + ")", (Object[]) ids
            );
        }
    }

    public List<LoginHistory> findAll() throws Exception {
        List<LoginHistory> loginHistoryList = new ArrayList<>();
        // last_login_time has text affinity, so the millisecond stamps compare as strings; for
        // equal-length 13-digit values that gives the same order as numbers.
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(
                "select * from login_history h order by h.last_login_time desc",
                new String[]{}
        );
        while (cursor.moveToNext()) {
            LoginHistory loginHistory = new LoginHistory(
                    cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)
            );
            loginHistoryList.add(loginHistory);
        }
        cursor.close();
        return loginHistoryList;
    }

}
