/*
 * Static helpers that hash, Base64-encode and AES-encrypt strings, always converting text as
 * UTF-8. The AES pair uses one transformation and builds the IV the same way, so aesDecrypt
 * reverses aesEncrypt when given the same secret; both return null on any failure. The stored
 * variants build a SecureStorage from the given context and hand the work to it.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.core.crypto.SecureStorage;

public class CryptoUtil {

    public final static String ALGORITHM = "AES";
    public final static String ALGORITHM_TRANSFORMATION = "AES/CBC/PKCS7Padding";

    /**
     * Returns the digest as 32 lowercase hex characters, or an empty string for null or empty
     * input or when MD5 is unavailable.
     */
    public static String md5(String str) {
        if (TextUtils.isEmpty(str)) return "";
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte such as -1 into 255 ("ff"), and single
                // digits are then padded, so 0x0a becomes "0a" and every byte gives exactly two
                // characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result.append(temp);
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }

    public static String base64Encode(String source) {
        // NO_WRAP keeps the result on one line with no trailing newline.
        return Base64.encodeToString(source.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    public static String encryptStored(Context ctx, String storeKey, String value) {
        SecureStorage storage = new SecureStorage(ctx);
        return storage.encrypt(storeKey, value);
    }

    public static String aesEncrypt(String secret, String plaintext) {
        String ret = null;
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM_TRANSFORMATION);
            // The secret's UTF-8 bytes are used directly as the AES key, so they must be 16, 24 or
            // 32 bytes long; any other length makes init throw and the method return null.
            SecretKeySpec key = new SecretKeySpec(secret.getBytes(Charset.forName("UTF-8")), ALGORITHM);
            IvParameterSpec paramSpec = new IvParameterSpec(new byte[16]);
            cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            byte[] encrypted = cipher.doFinal(plaintext.getBytes(Charset.forName("UTF-8")));
            ret = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
        }
        return ret;
    }

    public static String aesDecrypt(String secret, String ciphertext) {
        String ret = null;
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM_TRANSFORMATION);
            SecretKeySpec key = new SecretKeySpec(secret.getBytes(Charset.forName("UTF-8")), ALGORITHM);
            IvParameterSpec paramSpec = new IvParameterSpec(new byte[16]);
            cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
            // The ciphertext must be NO_WRAP Base64 as produced by aesEncrypt; bad Base64, bad
            // padding or a different secret all end in the catch and a null result.
            byte result[] = cipher.doFinal(Base64.decode(ciphertext, Base64.NO_WRAP));
            ret = new String(result, Charset.forName("UTF-8"));
        } catch (Exception e) {
        }
        return ret;
    }

    public static String decryptStored(Context ctx, String storeKey, String value) {
        SecureStorage storage = new SecureStorage(ctx);
        return storage.decrypt(storeKey, value);
    }

}
