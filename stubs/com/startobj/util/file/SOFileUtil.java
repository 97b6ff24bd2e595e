// Replacement of the missing util library com.startobj.util, written from its callers' use.
package com.startobj.util.file;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class SOFileUtil {

    private static final byte[] KEY = "so.util.file".getBytes();

    /** The path of file {@code name} in folder {@code dir} of the external storage. */
    public static String obtainFilePath(Context ctx, String dir, String name) {
        return new File(new File(Environment.getExternalStorageDirectory(), dir), name).getPath();
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /** The whole file as UTF-8 text. */
    public static String readFileSdcardFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /** Writes the text as UTF-8, making the missing parent folders; appends when asked. */
    public static void writeFileSdcardFile(String path, String text, boolean append) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot make folder " + parent);
        }
        OutputStream out = new FileOutputStream(file, append);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /** Encodes text for the saved-accounts file: UTF-8 bytes XORed with a fixed key, in Base64. */
    public static String encrypt(String text) {
        return Base64.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** The inverse of {@link #encrypt}. */
    public static String decrypt(String text) {
        return new String(xor(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] b) {
        for (int i = 0; i < b.length; i++) {
            b[i] ^= KEY[i % KEY.length];
        }
        return b;
    }
}
