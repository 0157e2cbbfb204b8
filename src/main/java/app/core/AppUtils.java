/*
 * Static helpers, most of them bound to the context from DeviceInfo.getContext(). They cover dp
 * conversion, day arithmetic in a fixed GMT+08 zone, data-URI image decoding, package and
 * signature lookups, asset reading, toasts, and intents that view URLs or install APKs. The
 * methods are independent except for a few pairs: decodeBase64Bitmap uses substringBetween,
 * isSameDay uses getDayIndex, getSignatureDigest uses digestSignature, and installApk uses
 * getFileUri. Most lookup and launch failures are swallowed and reported as null or false rather
 * than thrown.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.Toast;

import com.ralvador.pay.util.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TimeZone;

public class AppUtils {
	/**
	 * 将dp单位换算为px
	 * TypedValue.COMPLEX_UNIT_DIP
	 * */
	public static float dipToPx(float dp) {
		// applyDimension multiplies by the display density, so at density 2.0 a value of 10 dp
		// gives 20 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, DeviceInfo.getContext().getResources().getDisplayMetrics());
	}

	/**
	 * Counts whole days since the epoch as seen in the fixed GMT+08 zone. The zone's 28,800,000 ms
	 * offset is added before dividing by 86,400,000 ms, so 57,600,000 ms (16:00 UTC on day 0)
	 * becomes 86,400,000 and lands in day 1.
	 */
	public static long getDayIndex(long date) {
		TimeZone utc = TimeZone.getTimeZone("GMT+08");
		int localOffset = utc.getOffset(date);
		return (date + localOffset) / 24 / 60 / 60 / 1000;
	}


	public static Bitmap decodeBase64Bitmap(String data) {
		if (data == null)
			return null;
		// Takes the text between "data:" and the first "/", so "data:image/png;base64,..." yields
		// "image". Any other media type, or a string without "data:", returns null.
		String type = substringBetween(data, "data:", "/", 0);
		if (!"image".equals(type)) {
			return null;
		}
		// Everything after the first "base64," is the payload. Base64.decode throws
		// IllegalArgumentException on malformed input, and decodeByteArray returns null for bytes
		// that are not a supported image.
		data = substringBetween(data, "base64,", null, 0);
		if (data == null)
			return null;
		byte[] buf = Base64.decode(data, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(buf, 0, buf.length);
	}

	public static boolean isPackageInstalled(String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, and the catch
			// turns that into false.
			PackageInfo info = DeviceInfo.getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			return info != null;
		} catch (Exception e) {
		}
		return false;
	}

	public static Uri getFileUri(Context ctx, File file) {
		// The authority is this app's package name plus a fixed suffix. installApk uses this URI
		// on Android N and later for files whose path contains the package name.
		return FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".xiyoupayprovider", file);
	}

	public static String getString(int id) {
		return DeviceInfo.getContext().getString(id);
	}

	/**
	 * Reads the whole asset in 1 KB chunks and closes the stream even if a read fails. The bytes
	 * become a String in the platform default charset, and open or read errors propagate to the
	 * caller.
	 */
	public static String readAssetAsString(final Context ctx, String name) throws Exception {
		InputStream input = ctx.getAssets().open(name);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int len = 0;
		byte[] b = new byte[1024];
		try {
			while ((len = input.read(b)) != -1) {
				buf.write(b, 0, len);
			}
		} finally {
			input.close();
		}
		return buf.toString();
	}

	public static String getSignatureDigest(PackageInfo packageInfo, String sigatureAlgorithm) {
		Signature[] signatures = packageInfo.signatures;
		if (signatures == null || signatures.length == 0)
			return null;
		// Only the first signature is digested. The result is null when the package info carries
		// no signatures, for example when it was not fetched with GET_SIGNATURES.
		return digestSignature(signatures[0], sigatureAlgorithm);
	}

	public static String digestSignature(Signature signature, String sigatureAlgorithm) {
		byte[] data = signature.toByteArray();
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance(sigatureAlgorithm);
			byte[] sigdigest = digest.digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : sigdigest) {
				// OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps a
				// zero-padded pair: byte 0x0A gives "10a" and then "0a".
				sb.append(Integer.toHexString((0x000000FF & b) | 0x100).substring(1, 3));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// An algorithm name the platform does not support yields null rather than an
			// exception.
			return null;
		}
	}

	/**
	 * Returns the text after the first startToken at or after start, up to endToken, or the rest
	 * of src when endToken is null. endToken's position is its first occurrence anywhere in src,
	 * which must lie beyond the start token's end or null is returned. For example,
	 * "data:image/png" with "data:" and "/" gives p=5, e=10 and "image".
	 */
	public static String substringBetween(String src, String startToken, String endToken, int start) {
		int i = src.indexOf(startToken, start);
		if (i >= 0) {
			int p = i + startToken.length();
			if (endToken == null)
				return src.substring(p);
			int e = src.indexOf(endToken);
			if (e > p)
				return src.substring(p, e);
		}
		return null;
	}

	public static void showToast(CharSequence sequence) {
		Toast.makeText(DeviceInfo.getContext(), sequence, Toast.LENGTH_LONG).show();
	}

	public static void showToastRes(int resid) {
		Toast.makeText(DeviceInfo.getContext(), resid, Toast.LENGTH_LONG).show();
	}

	/**
	 * 是否为同一天
	 */
	public static boolean isSameDay(long l1, long l2) {
		// Timestamps more than 24 hours apart cannot share a day, so they are rejected before the
		// day indices are compared.
		long delta = l1 - l2;
		if (delta > 24 * 60 * 60 * 1000 || delta < -24 * 60 * 60 * 1000) {
			return false;
		}
		return getDayIndex(l1) == getDayIndex(l2);
	}

	public static boolean isDigitsOnly(final String str) {
		if (TextUtils.isEmpty(str))
			return false;

		final char[] buffer = str.toCharArray();
		for (char ch : buffer) {
			// Only ASCII '0' to '9' (0x30 to 0x39) pass, so non-ASCII digits are rejected; null or
			// empty input has already returned false.
			if (ch > 0x39 || ch < 0x30)
				return false;
		}
		return true;
	}

	public static String getMetaData(Context context, String key) {
		String msg = null;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data. The resulting exception,
			// like a missing package, is swallowed and null is returned.
			Object v = ai.metaData.get(key);
			if (v != null)
				msg = v.toString();
		} catch (Exception e) {

		}
		return msg;
	}



	/**
	 * Returns false instead of throwing when no activity can handle the URL or the start fails in
	 * another way.
	 */
	public static boolean openUrl(Activity act, String url) {
		try {
			Intent openurl = new Intent();
			openurl.setAction(Intent.ACTION_VIEW);
			openurl.setData(Uri.parse(url));
			act.startActivity(openurl);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static PackageInfo getPackageInfo(String packageName) {
		if (packageName == null)
			return null;
		try {
			// Signatures are requested so the result can go to getSignatureDigest; an absent
			// package gives null.
			return DeviceInfo.getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		} catch (Exception e) {
		}
		return null;
	}

	public static boolean installApk(Activity act, File f, int requestCode) {
		try {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&  f.getAbsolutePath().contains(act.getPackageName())) {
				uri = getFileUri(act, f);
				install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				uri = Uri.fromFile(f);
			}
			install.setDataAndType(uri, "application/vnd.android.package-archive");
			// The result returns to act's onActivityResult with requestCode; any exception during
			// setup or launch makes this return false.
			act.startActivityForResult(install, requestCode);
			return true;
		} catch (Exception e) {

		}
		return false;
	}
}
