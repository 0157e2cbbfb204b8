/*
 * Checks runtime permissions and asks the activity for those not yet granted, remembering the
 * request code so the later answer can be matched. requestPermissions returns true when nothing
 * needs asking. Otherwise the answer arrives through the activity's permission result callback,
 * whose arguments getDeniedPermissions is built to read.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    public Activity activity;
    /**
     * Code of the last request made through doRequest; 0 until then.
     */
    public int requestCode;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean requestPermissions(String[] permissions, int requestCode) {
        // 判断当前系统版本, 如果小于23, 直接认为用户已授权。
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // 申请权限
        List<String> permissionNeedRequest = new ArrayList<String>();

        // Only permissions that are not already granted get requested; an empty array returns
        // true.
        for (String permission : permissions) {
            int checkResult = activity.checkSelfPermission(permission);
            if (checkResult != PackageManager.PERMISSION_GRANTED) {
                permissionNeedRequest.add(permission);
            }
        }

        // 如果没有权限需要申请，直接返回已授权成功。
        if (permissionNeedRequest.size() == 0) {
            return true;
        }
        doRequest(permissionNeedRequest.toArray(new String[] {}), requestCode);
        // False means a request is now pending, not that it was refused.
        return false;
    }

    public void doRequest(String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestCode = requestCode;
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public String[] getDeniedPermissions(int requestCode, String[] permissions, int[] grantResults) {
        // A different request code or an empty list yields an empty array. grantResults must be at
        // least as long as permissions, since the loop indexes both by the same position.
        if (requestCode != this.requestCode || permissions.length <= 0) {
            return new String[] {};
        }
        List<String> deniedPermissions = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }
        return deniedPermissions.toArray(new String[] {});
    }

    /**
     * Same check as requestPermissions, but it never prompts the user.
     */
    public static boolean hasPermissions(Context ctx, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> permissionNeedRequest = new ArrayList<String>();

        for (String permission : permissions) {
            int checkResult = ctx.checkSelfPermission(permission);
            if (checkResult != PackageManager.PERMISSION_GRANTED) {
                permissionNeedRequest.add(permission);
            }
        }

        return (permissionNeedRequest.size() == 0);
    }

}
