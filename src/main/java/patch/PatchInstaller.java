/*
 * Runs as a Thread, so after start() the checks, the copy and both listener callbacks happen on
 * that thread rather than the caller's. Each failed step reports its own code and stops, and
 * success reports 0.
 */
package patch;

import android.util.Log;

import app.update.FileDigest;
import app.update.FileUtils;

import info.UpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Installs a patched lib into the install dir on its own thread: checks the lib's MD5, copies it,
 * then writes res_timestamp-&lt;timestamp&gt; naming the update apk, which marks the update as
 * pending for the next start.
 */
public class PatchInstaller extends Thread {

    /**
     * Each run calls exactly one of these two methods, once.
     */
    public interface InstallListener {
        void onFailure(int code, String message);

        void onSuccess(int code, String message);
    }

    private static final int ERROR_NO_LIB = 1;
    private static final int ERROR_MD5 = 2;
    private static final int ERROR_COPY = 3;
    private static final int ERROR_IO = 4;

    private final String installDir;
    private final String libPath;
    private final UpdateInfo info;
    private final InstallListener listener;

    public PatchInstaller(String installDir, String libPath, UpdateInfo info, InstallListener listener) {
        this.installDir = installDir;
        this.libPath = libPath;
        this.info = info;
        this.listener = listener;
    }

    @Override
    public void run() {
        File lib = new File(libPath);
        if (!lib.isFile()) {
            listener.onFailure(ERROR_NO_LIB, "no lib at " + libPath);
            return;
        }
        // The MD5 is compared before copying, so a lib that doesn't match never reaches the
        // install dir.
        if (!FileDigest.md5(lib).equals(info.md5)) {
            listener.onFailure(ERROR_MD5, "md5 of " + libPath + " is not " + info.md5);
            return;
        }
        File dir = new File(installDir);
        // overwrite is true, so a lib of the same name from an earlier update is replaced; no
        // progress is reported.
        if (!FileUtils.copyFile(lib, new File(dir, lib.getName()), null, true)) {
            listener.onFailure(ERROR_COPY, "can't copy " + libPath + " to " + installDir);
            return;
        }
        // The timestamp file is written only after the copy succeeds. Its first line is the apk
        // name that FileUtils.readName reads back, for example app-2.5-armeabi-v7a-100.apk for
        // timestamp 100.
        File timestamp = new File(dir, "res_timestamp-" + info.timestamp);
        try (OutputStream out = new FileOutputStream(timestamp)) {
            out.write((FileUtils.getFileName(info) + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("update", "can't write " + timestamp, e);
            listener.onFailure(ERROR_IO, e.toString());
            return;
        }
        listener.onSuccess(0, "installed " + lib.getName());
    }

    /**
     * Reads the whole file as UTF-8, the charset run() uses to write the timestamp file.
     */
    public static String readFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
