package app.core.crypto;

import android.content.Context;

import app.core.CryptoUtil;

/** AES for stored values, with a 16-byte key derived from the store key and the app package. */
public class SecureStorage {
    private final String packageName;

    public SecureStorage(Context context) {
        packageName = context.getPackageName();
    }

    private String keyFor(String storeKey) {
        return CryptoUtil.md5(storeKey + packageName).substring(0, 16);
    }

    public String encrypt(String storeKey, String value) {
        return CryptoUtil.aesEncrypt(keyFor(storeKey), value);
    }

    public String decrypt(String storeKey, String value) {
        return CryptoUtil.aesDecrypt(keyFor(storeKey), value);
    }
}
