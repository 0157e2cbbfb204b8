/*
 * File helpers: a folder for the app on external storage that is created on demand, a cache folder
 * chosen by SDK level from the Context that DeviceInfo holds, copying an asset to a file, and
 * whole-file text write and read. writeFile and readFile report failure as false or null instead
 * of throwing, and both convert text with the platform default charset.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    public static File getAppDir() {
        File storageDir = new File(Environment.getExternalStorageDirectory(), "xiyoupay/");
        if (!storageDir.exists()) {
            // The mkdirs result is ignored, so the File is returned whether or not the folder
            // could be created.
            storageDir.mkdirs();
        }
        return storageDir;
    }

    public static File getCacheDir() {
        File cacheDir;
        // Needs DeviceInfo.init to have run, since this Context is used without a null check.
        Context context = DeviceInfo.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android 7.0以上
            cacheDir = context.getFilesDir();
        } else {
            // Android 7.0以下
            cacheDir = context.getExternalCacheDir();
        }
        return cacheDir;
    }

    public static boolean copyAsset(Context ctx, String assetName, File targetFile) {
        try (InputStream is = ctx.getAssets().open(assetName);
             FileOutputStream fOutStream = new FileOutputStream(targetFile)) {
            // Copies in 1 KB chunks, and try-with-resources closes both streams. Any exception
            // returns false and may leave the target partly written.
            byte[] buffer = new byte[1024];
            int readedBytes = 0;
            while ((readedBytes = is.read(buffer)) != -1) {
                fOutStream.write(buffer, 0, readedBytes);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean writeFile(String content, File fileName, boolean append) {
        File fileParent = fileName.getParentFile();
        // Missing parent folders are made first. If mkdirs fails, the open below fails and the
        // method returns false.
        if (!fileParent.exists()) {
            fileParent.mkdirs();
        }

        FileOutputStream fOut = null;
        try {
            // With append false the file is truncated, so its content becomes exactly this text.
            fOut = new FileOutputStream(fileName, append);
            fOut.write(content.getBytes());
            return true;
        } catch (Exception e) {
            // Any exception, including one from null content, gives false. The stream is still
            // closed in finally.
            return false;
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String readFile(File file) {
        // A null or missing file gives null, the same as a read error, so callers cannot tell
        // these cases apart.
        if (file != null && file.exists()) {
            try (FileInputStream fin = new FileInputStream(file)) {
                ByteArrayOutputStream sb = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int readedBytes = 0;
                while ((readedBytes = fin.read(buffer)) != -1) {
                    sb.write(buffer, 0, readedBytes);
                }
                return sb.toString();
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
}
