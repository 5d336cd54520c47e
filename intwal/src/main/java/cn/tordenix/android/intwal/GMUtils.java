/*
 * Static helpers shared by the library: string preferences in one private file, UTF-8 text files
 * placed according to whether external storage is mounted, and an MD5 prefix that lets a record be
 * checked for changes when it is read. File failures are logged with the caller's tag and
 * swallowed, so readers get "" and writers return without notice.
 */
package cn.tordenix.android.intwal;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Shared state and storage: preferences, files on external storage (or in the app's files dir
 * when none is mounted) and the signed record of the apps downloaded through the library.
 */
public class GMUtils {
    /**
     * Every package name of the wall's offer list, as matchInstalledApps saw it.
     */
    public static ArrayList itemList = new ArrayList();

    /**
     * The verified text of .downName.txt: "," and each downloaded app's name, in download order.
     */
    public static String cachedChannel = "";

    private static final String PREFS_NAME = "tordenix";

    public static void saveToPrefs(Context context, String key, String value) {
        // commit writes before returning, so a reader right after the call sees the new value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, value).commit();
    }

    /**
     * Returns the "" literal when the key is unset, so callers may compare with ==.
     */
    public static String readFromPrefs(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(key, "");
    }

    public static String readPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The same name maps to the external storage root while media is mounted and to the files dir
     * otherwise. A file written in one state is therefore not found after the state changes.
     */
    private static File fileOf(Context context, String fileName) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new File(Environment.getExternalStorageDirectory(), fileName);
        }
        return new File(context.getFilesDir(), fileName);
    }

    public static void saveToSdCard(Context context, String fileName, String text, String tag) {
        writeFile(context, fileName, text, false, tag);
    }

    public static void appendToFile(Context context, String text, String fileName, String tag) {
        writeFile(context, fileName, text, true, tag);
    }

    private static void writeFile(Context context, String fileName, String text,
            boolean append, String tag) {
        try {
            // append false truncates the file, true adds to its end; either way the file is
            // created if it does not exist.
            FileOutputStream out = new FileOutputStream(fileOf(context, fileName), append);
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            Log.e("Tordenix", tag + "=" + e.getMessage());
        }
    }

    /**
     * Returns "" when the file is missing or cannot be read.
     */
    public static String readFromSdCard(Context context, String fileName, String tag) {
        File file = fileOf(context, fileName);
        if (!file.exists()) {
            return "";
        }
        try {
            RandomAccessFile in = new RandomAccessFile(file, "r");
            // The whole file is read into one buffer sized from its length, cast to int.
            byte[] data = new byte[(int) in.length()];
            in.readFully(data);
            in.close();
            return new String(data, "UTF-8");
        } catch (Exception e) {
            Log.e("Tordenix", tag + "=" + e.getMessage());
            return "";
        }
    }

    /**
     * Puts the text's MD5 digest (32 hex characters) before it.
     */
    public static String wrapWithSign(String text) {
        return Md5Util.md5(text) + text;
    }

    /**
     * Gives back the text of a record made by wrapWithSign, or "" when the digest does not match.
     */
    public static String verifyAndUnwrap(String record) {
        // Records shorter than the 32-character digest cannot be valid; for example "short" fails
        // here. Otherwise the digest of everything after position 32 must equal the first 32
        // characters.
        if (record.length() >= 32) {
            String text = record.substring(32);
            if (Md5Util.md5(text).equals(record.substring(0, 32))) {
                return text;
            }
        }
        return "";
    }
}
