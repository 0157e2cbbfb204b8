package androidx.core.content;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for androidx.core's ContextCompat (androidx is not served here): only the permission
 * check, asked of the context for this process as the library does.
 */
public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
