/*
 * Converts between text or raw bytes and Base64 strings through android.util.Base64, always with
 * the NO_WRAP flag so encoded output is one line with no line feeds. Strings are turned into bytes
 * as UTF-8 before encoding and read back as UTF-8 after decoding, so encode("hi") gives "aGk=" and
 * decode("aGk=") returns "hi".
 */
package com.wellarex.job.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Utils {

    /**
     * 编码
     */
    public static String encode(String unencoded){
        try {
            // UTF-8 must be supported on every Java platform, so the "" fallback is not reached in
            // practice; a null argument throws NullPointerException from getBytes.
            return new String(Base64.encode(unencoded.getBytes("UTF-8"), Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 编码
     */
    public static String encode(byte[] binaryData) {
        return new String(Base64.encode(binaryData, Base64.NO_WRAP));
    }


    /**
     * 解码成byte[]
     */
    public static byte[] decodeToBytes(String encoded){
        try {
            // Only the charset exception is caught; text that is not valid Base64 makes
            // Base64.decode throw IllegalArgumentException to the caller.
            return Base64.decode(encoded.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解码为字符串
     */
    public static String decode(String encoded){
        try {
            return new String(Base64.decode(encoded.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
