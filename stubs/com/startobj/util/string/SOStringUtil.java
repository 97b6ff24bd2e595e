// Replacement of the missing util library com.startobj.util, written from its callers' use.
package com.startobj.util.string;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class SOStringUtil {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new Random();

    /** MD5 of the UTF-8 bytes as 32 lowercase hex digits. */
    public static String Md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** {account, password}: the prefix and 8 random letters/digits, and 8 random letters/digits. */
    public static String[] creatRandomAccount(String prefix) {
        return new String[]{prefix + random(8), random(8)};
    }

    /** The number of CJK unified ideographs in the text. */
    public static int getChineseCount(String text) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u4e00' && c <= '\u9fff') {
                n++;
            }
        }
        return n;
    }

    private static String random(int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
