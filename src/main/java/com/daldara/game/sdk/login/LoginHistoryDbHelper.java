/*
 * Opens the SDK's login database, version 1, at a fixed path inside the app's private files
 * directory. Before handing that path to SQLiteOpenHelper, the constructor creates the folder. If
 * no database exists there yet, it moves one found at the matching path on external storage.
 * LoginHistoryDao reads the table schema defined here by column position.
 */
package com.daldara.game.sdk.login;

import com.daldara.game.common.config.StorageConstants;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LoginHistoryDbHelper extends SQLiteOpenHelper {

    public LoginHistoryDbHelper(Context context) {
        super(context, resolveDbPath(context), null, 1);
    }

    private static String resolveDbPath(Context context) {
        String basePath = context.getFilesDir().getPath() + File.separator + StorageConstants.ROOT_DIR + File.separator + "db" + File.separator;
        File file = new File(basePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String dbPath = basePath + "br_gzsx_sdk.db";
        moveExternalDb(context, new File(dbPath));
        return dbPath;
    }

    private static void moveExternalDb(Context context, File target) {
        // Skips the move when the private file already exists, so later constructions leave it
        // alone. Also skips it when external storage is unmounted or, on API 23 and up, read
        // permission is missing.
        if (target.exists()
                || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        File external = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + StorageConstants.ROOT_DIR + File.separator + "db" + File.separator + "br_gzsx_sdk.db");
        if (!external.isFile()) {
            return;
        }
        try (InputStream in = new FileInputStream(external); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A failed copy removes the partial file so the next construction retries; the
            // external file is deleted only after a complete copy.
            target.delete();
            return;
        }
        external.delete();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS login_history (" +
                "id integer primary key autoincrement," +
                "uid varchar(32), " +
                "account varchar(20), " +
                "password varchar(32)," +
                "p2 varchar(32)," +
                "game_name varchar(60)," +
                "last_login_time varchar(13))"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version bump drops the table and recreates it empty, discarding saved logins.
        db.execSQL("DROP TABLE IF EXISTS login_history");
        onCreate(db);
    }

}
