package app.pay.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The channel id the build was given: the manifest meta-data "xiyoupay_channel", or null, in which
 * case the caller reads the asset of the same name.
 */
public class ChannelReader {
    public static String read(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get("xiyoupay_channel");
            return channel == null ? null : channel.toString().trim();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
