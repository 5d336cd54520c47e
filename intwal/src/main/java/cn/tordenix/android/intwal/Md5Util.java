/*
 * Hashes a string with MD5 and returns the digest as lowercase hex.
 */
package cn.tordenix.android.intwal;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    public static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xf0 and 0x0f removes the sign extension of Java's signed bytes. For
            // example, byte -89 (0xa7) yields "a" and then "7". The 16 digest bytes therefore
            // become 32 characters.
            ret.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            ret.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return ret.toString();
    }

    /**
     * MD5加密
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform's default charset. On any failure the method returns "".
            digest.update(s.getBytes());
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            Log.e("EncryData.32=", "EncryData.35");
            e.printStackTrace();
        } catch (Exception e2) {
            Log.e("EncryData.36=", "EncryData.35");
            e2.printStackTrace();
        }
        return "";
    }
}
