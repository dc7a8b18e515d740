/*
 * Computes MD5 digests as lowercase hex strings, either from a string's bytes or by streaming a
 * file, and returns null when the digest can't be produced.
 */
package com.wellarex.job.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    private static final int intMap[] = new int[]{0};
    private static final char charMap[] = new char[]{'0'};

    //字符串MD5
    public static String stringToMD5(String str) {
        byte[] hash;
        try {
            // getBytes() uses the platform default charset, so the same text can hash differently
            // where that default differs.
            hash = MessageDigest.getInstance("MD5").digest(str.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking turns the signed byte into 0..255, e.g. byte -1 becomes 255 and prints "ff";
            // values below 16 get a leading zero, e.g. 10 gives "0a", so every byte takes two
            // chars.
            int i = (b & 0xFF);
            if (i < 0x10) hex.append("0");
            hex.append(Integer.toHexString(i));
        }
        return hex.toString();
    }

    //文件MD5
    public static String getFileMD5(File file) {
        StringBuilder hex = new StringBuilder();
        // A null file, a directory or a missing path gives null, and so does any read failure,
        // rather than a partial digest.
        if (file != null && file.isFile() && file.exists()) {
            byte[] buffer = new byte[1024];
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
                try (FileInputStream in = new FileInputStream(file)) {
                    int len;
                    while ((len = in.read(buffer, 0, 1024)) != -1) {
                        // Only the len bytes just read are hashed, so a short last read doesn't
                        // mix in stale buffer bytes.
                        digest.update(buffer, 0, len);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            byte[] bytes = digest.digest();
            for (byte b : bytes) {
                int i = (b & 0xFF);
                if (i < 0x10) hex.append("0");
                hex.append(Integer.toHexString(i));
            }
            return hex.toString();
        }
        return null;
    }

    public static String getSalt() {
        return "SALT_PLACEHOLDER";
    }
}
