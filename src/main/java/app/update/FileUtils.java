/*
 * Static file helpers for the update code: listing and sorting a directory, reading a name from a
 * res_timestamp file's text, copying with optional progress, getting a private dir and building
 * the update apk name. None of them throws on I/O failure; each signals it with an empty list, an
 * empty string or false.
 */
package app.update;

import android.content.Context;

import info.UpdateInfo;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.LongConsumer;

public class FileUtils {

    /**
     * The files of dir that pass filter, sorted by comparator; empty when dir can't be listed.
     */
    public static List<File> listFiles(File dir, FileFilter filter, Comparator<File> comparator) {
        File[] files = dir.listFiles(filter);
        // listFiles returns null when dir is no directory or can't be read, so the list falls back
        // to empty; the copy into an ArrayList gives callers a list they can grow.
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        list.sort(comparator);
        return list;
    }

    /**
     * The file name that a res_timestamp file's text holds: its first line.
     */
    public static String readName(String text) {
        // The split limit of 2 stops at the first newline, so "a.apk\nrest" gives "a.apk", while
        // text without a newline comes back whole and trimmed.
        return text == null ? "" : text.split("\n", 2)[0].trim();
    }

    /**
     * Copies src to dst, reporting the bytes copied so far to progress when it is not null.
     * Returns true when copied; false when src is no file, when dst exists and overwrite is
     * false, or on an I/O error.
     */
    public static boolean copyFile(File src, File dst, LongConsumer progress, boolean overwrite) {
        // These checks run before mkdirs, so a refused copy creates no directories.
        if (!src.isFile() || (dst.exists() && !overwrite)) {
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            long copied = 0;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                copied += len;
                if (progress != null) {
                    progress.accept(copied);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static File getDir(Context context, String name) {
        return context.getDir(name, Context.MODE_PRIVATE);
    }

    /**
     * The name of the update apk that an install puts into the jniLibs dir.
     */
    public static String getFileName(UpdateInfo info) {
        // For appName "app", major 2, minor 5, abi armeabi-v7a and timestamp 100 this gives
        // app-2.5-armeabi-v7a-100.apk.
        return info.appName + "-" + info.major + "." + info.minor + "-" + info.abi + "-" + info.timestamp + ".apk";
    }
}
