/*
 * Robolectric tests that drive FlutterUpdater through a Dart test double. Each test starts a fresh
 * activity and builds small zips of short text entries. It then checks what lands in jniLibs,
 * which messages Dart receives, and whether a restarted activity can open
 * flutter_assets/version.txt.
 */
package app.update;

import static com.valvoro.study.Dart.NATIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.valvoro.study.Dart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** Hot updates of the Flutter libraries, from Dart's flutterDynamic call to the next start. */
@RunWith(RobolectricTestRunner.class)
public class FlutterUpdaterTest {
    private Dart dart;
    private FlutterUpdater updater;
    private File jniLibs;

    @Before
    public void start() {
        dart = Dart.start();
        updater = new FlutterUpdater(dart.activity);
        // jniLibs is the private dir where the tests expect installs to land.
        jniLibs = dart.activity.getDir("jniLibs", Context.MODE_PRIVATE);
    }

    @Test
    public void flutterDynamicInstallsTheApkAndTellsDart() throws Exception {
        File good = apk(new File(dart.activity.getCacheDir(), "good.apk"), "lib/armeabi-v7a/libflutter.so", "engine", "lib/armeabi-v7a/libapp.so", "app 2.5");
        List<String> mainThreadWrites = new ArrayList<>();
        SecurityManager before = System.getSecurityManager();
        // This SecurityManager allows every permission but records writes under jniLibs made on
        // the main looper's thread, so the test fails if installing does file I/O on the UI
        // thread.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkWrite(String file) {
                if (file.startsWith(jniLibs.getPath()) && Looper.getMainLooper().isCurrentThread()) {
                    mainThreadWrites.add(file);
                }
            }
        });
        try {
            dart.send(NATIVE, "flutterDynamic", update(good));
            dart.awaitReceived(1);
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(List.of(), mainThreadWrites);
        assertEquals("updateSOAPKFinish", dart.received.get(0).a);
        // maxVer and minVer come back as strings of the numbers sent, with state "1" for success.
        assertEquals(Map.of("maxVer", "2", "minVer", "5", "state", "1"), dart.received.get(0).b);
        String[] installed = jniLibs.list();
        assertTrue(Arrays.toString(installed), Arrays.stream(installed).anyMatch(name -> name.endsWith(".apk")));
        // libapp.so holds the text of the apk's lib/armeabi-v7a/libapp.so entry, so it was taken
        // from that ABI's folder.
        assertEquals("app 2.5", read(new File(jniLibs, "libapp.so")));
        assertTrue(Arrays.stream(installed).anyMatch(name -> name.startsWith("res_timestamp-")));

        // The libapp.so that the last update left in the download dir is not this apk's.
        File broken = apk(new File(dart.activity.getCacheDir(), "broken.apk"), "lib/armeabi-v7a/libflutter.so", "engine");
        dart.send(NATIVE, "flutterDynamic", update(broken));
        dart.awaitReceived(2);
        // Failure reports -1 for both versions and state "0" instead of installing the leftover
        // lib.
        assertEquals(Map.of("maxVer", "-1", "minVer", "-1", "state", "0"), dart.received.get(1).b);
    }

    @Test
    public void unzipApkAsyncUnpacksTheDownloadThenInstalls() throws Exception {
        installByUnzip();
        File download = new File(updater.downloadDir);
        assertEquals("app 1.100", read(new File(download, "lib/armeabi-v7a/libapp.so")));
        // Unpacked libs must not be writable by group or others.
        Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(new File(download, "lib/armeabi-v7a/libapp.so").toPath());
        assertFalse(permissions.toString(), permissions.contains(PosixFilePermission.OTHERS_WRITE) || permissions.contains(PosixFilePermission.GROUP_WRITE));
        // The ../escaped.txt entry must not be written outside the download dir.
        assertFalse(new File(download.getParentFile(), "escaped.txt").exists());
        // Major 1 and minor 100 match the apk's 1.100 version text; unzipApkAsync is given no
        // versions.
        assertEquals(Map.of("maxVer", "1", "minVer", "100", "state", "1"), dart.received.get(0).b);
    }

    @Test
    public void theNextStartAddsThePendingUpdate() throws Exception {
        // Before any install, a freshly started activity finds no version.txt asset.
        assertFalse(hasUpdatedAsset(dart.activity));
        installByUnzip();
        // A res_timestamp file dated a minute ahead that names an absent apk keeps the next start
        // from adding the pending update; once that file is deleted, the next start adds it.
        File newer = new File(jniLibs, "res_timestamp-" + (System.currentTimeMillis() + 60000));
        Files.write(newer.toPath(), "missing.apk\n".getBytes(StandardCharsets.UTF_8));
        assertFalse(hasUpdatedAsset(Dart.start().activity));

        assertTrue(newer.delete());
        assertTrue(hasUpdatedAsset(Dart.start().activity));
    }

    @Test
    public void detectAbiPicksTheAbiOfTheInstalledEngine() throws Exception {
        // The device lists x86_64 first, but the installed libflutter.so has the same text as the
        // apk's arm64-v8a engine, and the expected result follows that engine rather than the ABI
        // order.
        ShadowBuild.setSupportedAbis(new String[]{"x86_64", "arm64-v8a"});
        File nativeLibs = new File(dart.activity.getCacheDir(), "native");
        nativeLibs.mkdirs();
        Files.write(new File(nativeLibs, "libflutter.so").toPath(), "arm64 engine".getBytes(StandardCharsets.UTF_8));
        dart.activity.getApplicationInfo().nativeLibraryDir = nativeLibs.getPath();
        File download = new File(updater.downloadDir, updater.apkName);
        apk(download, "lib/x86_64/libflutter.so", "x86_64 engine", "lib/arm64-v8a/libflutter.so", "arm64 engine");
        assertEquals("arm64-v8a", updater.detectAbi());

        // When no entry matches the installed engine, detectAbi is expected to fall back to
        // armeabi-v7a.
        apk(download, "lib/x86_64/libflutter.so", "x86_64 engine");
        assertEquals("armeabi-v7a", updater.detectAbi());
    }

    /** Puts app-release.apk into the download dir and installs it with unzipApkAsync. */
    private void installByUnzip() throws Exception {
        // The entries hold a libapp.so and version text for 1.100, plus a ../escaped.txt entry
        // whose path leads outside the dir.
        apk(new File(updater.downloadDir, updater.apkName), "lib/armeabi-v7a/libflutter.so", "engine",
                "lib/armeabi-v7a/libapp.so", "app 1.100", "assets/flutter_assets/version.txt", "1.100",
                "../escaped.txt", "outside");
        updater.unzipApkAsync();
        // The install runs in the background, so the test waits for Dart's first message before
        // checking files.
        dart.awaitReceived(1);
    }

    private static boolean hasUpdatedAsset(Activity activity) {
        try (InputStream in = activity.getAssets().open("flutter_assets/version.txt")) {
            // Any readable byte counts as an updated asset, and a missing asset throws IOException
            // and counts as none.
            return in.read() != -1;
        } catch (IOException e) {
            return false;
        }
    }

    private static Map<String, Object> update(File apk) {
        Map<String, Object> arguments = new HashMap<>();
        // packPath names the apk; maxVer 2 and minVer 5 are the versions reported back on success.
        arguments.put("maxVer", 2);
        arguments.put("minVer", 5);
        arguments.put("packPath", apk.getPath());
        return arguments;
    }

    /** Writes a zip of the given entry names and texts. */
    private static File apk(File file, String... entries) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // Arguments alternate entry name and text, so an odd count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
