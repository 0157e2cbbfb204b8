/*
 * Reverses MD5Encode.authEncode: Base64-decodes the text, applies the same XOR with the key, and
 * reads the bytes as UTF-8.
 */
package com.daldara.game.common.code.impl;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 还原 MD5Encode.authEncode 的结果；空值或无法解码时返回空串
 */
public class MD5Decode {

    public String authcodeDecode(String encoded, String key) {
        // A null or empty input returns "" without using the key.
        if (TextUtils.isEmpty(encoded)) {
            return "";
        }
        try {
            return new String(MD5Encode.xor(Base64.decode(encoded, Base64.NO_WRAP), key), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
