/*
 * Produces a device identifier by storing a random UUID in a file and returning that file's
 * contents, cached in a static field after the first successful read. The file is sdk.rc in a
 * directory that depends on API level and read permission: the app's files directory or external
 * storage. If creating or reading that file throws, it falls back to a UUID kept in an app-private
 * INSTALLATION file. Both public methods are synchronized on the class and do nothing once the id
 * is cached.
 */
package com.daldara.game.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.daldara.game.common.config.StorageConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceId {
    /**
     * Stays null until a read succeeds, so a failed attempt is retried on the next call; if both
     * files fail, getDeviceId returns null.
     */
    private static String cachedId;
    /**
     * Creates the file only when absent, so an existing file is never overwritten and its contents
     * are returned from then on.
     */
    public static  synchronized String getDeviceId(Context context) {
        if (cachedId == null) {
            try {
                String storageDirectory = getStorageDirectory(context);
                File sdkFile = new File(storageDirectory, "sdk.rc");
                if (!sdkFile.exists()) {
                    writeSdkId(sdkFile);
                }

                // The id is the raw file contents, whatever bytes the file holds.
                cachedId = readSdkId(sdkFile);

            } catch (Exception e){
                // A throw from getStorageDirectory, the write or the read all land here. Examples
                // are a missing directory after mkdirs failed, or a denied write.
                e.printStackTrace();
                //sdk文件读写失败，用应用内安装id代替
                loadInstallationId(context);
            }
        }

        return cachedId;
    }

    public static synchronized void loadInstallationId(Context context) {
        if(cachedId == null) {
            try {
                // Lives in the app's private files directory, so it does not depend on external
                // storage or permissions.
                File installation = new File(context.getFilesDir(), "INSTALLATION");
                if (!installation.exists()) {
                    writeInstallationId(installation);
                }

                cachedId = readInstallationId(installation);

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private static String readInstallationId(File f) throws IOException{
        RandomAccessFile raf = new RandomAccessFile(f, "r");
        // The whole file is read, and its length decides the array size.
        byte[] bytes = new byte[(int)raf.length()];
        raf.readFully(bytes);
        raf.close();
        // Uses the platform default charset; the UUID text is ASCII, so it reads back as written.
        return new String(bytes);
    }

    private static void writeInstallationId(File f) throws IOException{
        // Creates or truncates the file before the UUID is written.
        FileOutputStream out = new FileOutputStream(f);
        String id = UUID.randomUUID().toString();
        try {
            out.write(id.getBytes());
        } catch (IOException e) {
            // A partial file would count as the id from then on.
            f.delete();
            throw e;
        } finally {
            out.close();
        }
    }
    /**
     * 获取外部存储根目录路径，未挂载时返回null
     *
     * @return path
     */
    private static String getExternalStoragePath(){
        String path = null;
        File sdDir = null;
        // Returns null unless the state is exactly MEDIA_MOUNTED.
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if(sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
        }

        if(sdDir != null) {
            path = sdDir.toString();
        }

        return path;
    }

    /**
     * 获取存储目录：6.0 以上且未授予读取外部存储权限时使用应用内目录，否则使用外部存储，
     * 目录不存在时创建
     *
     * @return 目录路径
     */
    private static String getStorageDirectory(Context  context) {
        String dir = null;
        // On API 23 and above, whether READ_EXTERNAL_STORAGE is granted picks the location. Below
        // 23 external storage is always used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            dir = context.getFilesDir().getPath() + "/" + StorageConstants.dirName;
        } else {
            dir = getExternalStoragePath() + "/" + StorageConstants.dirName;
        }

        File file = new File(dir);
        if (!file.exists()) {
            // The result of mkdirs is ignored; if the directory is still missing, the later file
            // write throws and getDeviceId falls back.
            file.mkdirs();
        }

        return file.toString();
    }

    private static void writeSdkId(File f) throws IOException{
        FileOutputStream out = new FileOutputStream(f);
        String id = UUID.randomUUID().toString();
        try {
            out.write(id.getBytes());
        } catch (IOException e) {
            // A partial file would count as the id from then on.
            f.delete();
            throw e;
        } finally {
            out.close();
        }
    }

    private static String readSdkId(File f) throws IOException{
        RandomAccessFile raf = new RandomAccessFile(f, "r");
        byte[] bytes = new byte[(int)raf.length()];
        raf.readFully(bytes);
        raf.close();
        return new String(bytes);
    }
}
