/*
 * Two static helpers: md5 streams a file through a MessageDigest in 8 KiB chunks and formats the
 * 16-byte result as 32 lowercase hex characters, and abis returns the platform's supported ABI
 * list unchanged.
 */
package app.update;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileDigest {

    /**
     * The file's MD5 in lowercase hex, or "" when it can't be read.
     */
    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte is formatted on its own with %02x, so a value such as 0x0a keeps its
                // leading zero and every digest is exactly 32 characters long.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * The ABIs the device supports, the preferred first.
     */
    public static String[] abis() {
        return Build.SUPPORTED_ABIS;
    }
}
