package com.ralsadex.account.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /**
     * Algorithm name to compute MD5 digests. See
     * {@link MessageDigest} for further details on standard algorithm names.
     */
    private static final String MD5_ALGORITHM = "MD5";

    /**
     * Algorithm name to compute SHA-1 digests. See
     * {@link MessageDigest} for further details on standard algorithm names.
     */
    private static final String SHA1_ALGORITHM = "SHA-1";

    /**
     * Computes the MD5 digest of a string.
     *
     * @param text input text
     * @return the MD5 hash of the text as a lowercase hex string, or null if there's no MD5 algorithm
     */
    public static String md5(String text) {
        return hashText(MD5_ALGORITHM, text);
    }

    /**
     * Computes the SHA-1 digest of a string.
     *
     * @param text input text
     * @return the SHA-1 hash of the text as a lowercase hex string, or null if there's no SHA-1 algorithm
     */
    public static String sha1(String text) {
        return hashText(SHA1_ALGORITHM, text);
    }

    /**
     * Computes the SHA-1 digest of a byte array.
     *
     * @return the SHA-1 hash of the data as a lowercase hex string, or null if there's no SHA-1 algorithm
     */
    public static String sha1(byte[] data) {
        return hashBytes(SHA1_ALGORITHM, data);
    }

    private static String hashText(String algorithm, String text) {
        // UTF-8 is fixed so the same text hashes the same whatever the default charset. A null
        // text throws.
        return hashBytes(algorithm, text.getBytes(Charset.forName("UTF-8")));
    }

    private static String hashBytes(String algorithm, byte[] data) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // Callers must handle null when the algorithm is not available.
            return null;
        }
        return toHexDigest(md, data);
    }

    private static String toHexDigest(MessageDigest digest, byte[] data) {
        digest.update(data);
        byte[] byteData = digest.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : byteData) {
            // Each byte gives two hex digits, high nibble first. The & 0xf drops sign extension
            // and keeps the leading zero, so -1 gives "ff" and 10 gives "0a". An MD5 result is
            // always 32 characters and SHA-1 is always 40.
            sb.append(Integer.toHexString((b >> 4) & 0xf));
            sb.append(Integer.toHexString((b >> 0) & 0xf));
        }
        return sb.toString();
    }

    public static boolean isSystemUidApp(Context context) {
        // At SDK level 21 or lower this returns false without looking at the package.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) return false;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo == null) return false;
            return "android.uid.system".equals(packageInfo.sharedUserId);
        } catch (Exception t) {
            // Any lookup failure counts as not a system-uid app.
            return false;
        }
    }
}
