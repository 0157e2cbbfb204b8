/*
 * authEncode converts text to UTF-8, XORs it with a byte stream derived from the key, and
 * Base64-encodes the result without line breaks. xor has package access so MD5Decode can reuse it.
 * Since XOR undoes itself, xor(xor(b, k), k) returns b.
 */
package com.daldara.game.common.code.impl;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 可逆的带密钥编码（authcode）：明文与由密钥 MD5 链生成的字节流异或后转 Base64；
 * MD5Decode 用同一密钥还原
 */
public class MD5Encode {

    public String authEncode(String plain, String key) {
        return Base64.encodeToString(xor(plain.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
    }

    /**
     * XORs the bytes with blocks md5(key + ":" + n), n = 0, 1, 2... The same call undoes it.
     */
    static byte[] xor(byte[] bytes, String key) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] out = new byte[bytes.length];
            // Stays null only for empty input, where the loop body never runs.
            byte[] block = null;
            for (int i = 0; i < bytes.length; i++) {
                // A new 16-byte digest is made at each 16-byte boundary. For example, a 20-byte
                // input uses md5(key + ":0") for bytes 0 to 15, and md5(key + ":1") positions 0 to
                // 3 for bytes 16 to 19.
                if (i % 16 == 0) {
                    block = md5.digest((key + ":" + i / 16).getBytes(StandardCharsets.UTF_8));
                }
                out[i] = (byte) (bytes[i] ^ block[i % 16]);
            }
            return out;
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 algorithm is rethrown unchecked, so callers need no checked-exception
            // handling.
            throw new IllegalStateException(e);
        }
    }
}
