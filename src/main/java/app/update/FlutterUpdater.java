/*
 * Turns a downloaded APK into an installed native-library patch and optional asset overlay for an
 * embedded Flutter app. applyDownloadedApk or unzipApkAsync stage the package in downloadDir and
 * then call installPlugin, which runs on a worker thread. installPlugin checks the package against
 * the installed libflutter.so, pulls out libapp.so, copies the APK into jniLibDir and hands the
 * library to PatchInstaller. Every outcome is reported on the UI thread through
 * FlutterCodeEditorHandler.notifySoapkUpdate. All methods share apkName, downloadDir and the
 * version fields, so the APK must be staged before installPlugin or loadUpdatedAssets runs.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.valvoro.study.shortVideo.base.MyApplication;

import flutter.bridge.FlutterCodeEditorHandler;

import patch.PatchInstaller;

import info.UpdateInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FlutterUpdater {
    /**
     * Copied into each UpdateInfo and echoed back to the UI on a successful install;
     * applyDownloadedApk overwrites both.
     */
    public int majorVersion = 1;
    public int minorVersion = 100;
    /**
     * File name, relative to downloadDir, that every extraction and copy reads from;
     * applyDownloadedApk replaces it with the timestamped copy it makes.
     */
    public String apkName = "app-release.apk";
    public String downloadDir = "";
    public String jniLibDir = "";
    public String jniLibDirName = "jniLibs";
    public String flutterLibName = "libflutter.so";
    public String appLibName = "libapp.so";
    public Activity activity;
    public FlutterUpdater(Activity activity){
        this.activity = activity;

        // Context.getDir creates the directories if needed, so later code can write into jniLibDir
        // and downloadDir without checking that they exist.
        this.jniLibDir = this.activity.getDir(jniLibDirName, Context.MODE_PRIVATE).getPath();
        this.downloadDir = this.activity.getDir("downApkDir", Context.MODE_PRIVATE).getPath();
    }

    /*
     * 检查最新的 res_timestamp- 文件所指向的资源文件是否存在
     */
    private boolean hasPendingResourceUpdate() throws IOException {
        File updateChecker = activity.getDir(jniLibDirName, Context.MODE_PRIVATE);

        // The comparator puts directories first, then files in descending name order, so
        // list.get(0) is the marker with the greatest name as a string: res_timestamp-200 beats
        // res_timestamp-100, but res_timestamp-9 also beats res_timestamp-10.
        List<File> list = FileUtils.listFiles(updateChecker, fileName->{
            return fileName.getName().startsWith("res_timestamp-");
        }, (File o1, File o2)->{
            if(o1.isDirectory() && o2.isFile()){
                return -1;
            }
            if(o1.isFile() && o2.isDirectory()){
                return 1;
            }
            return o2.getName().compareTo(o1.getName());
        });
        if(list.isEmpty()){
            return false;
        }
        // The marker's contents name the resource file, which is looked up in the same directory;
        // with no marker the method returns false before reading anything.
        String timeFileName = FileUtils.readName(PatchInstaller.readFile(list.get(0)));
        File file = new File(updateChecker, timeFileName);
        return file.exists();
    }

    /**
     * Finds the ABI whose libflutter.so inside the downloaded APK is byte-identical, by MD5, to
     * the one the running app loaded from nativeLibraryDir. Each candidate is extracted to the
     * same downloadDir path, so every iteration overwrites the previous one. The first match wins,
     * and the method always returns a non-empty string.
     */
    public String detectAbi() throws IOException {
        String flutterLibPath = this.activity.getApplicationInfo().nativeLibraryDir + File.separator + this.flutterLibName;
        String appMd5 = FileDigest.md5(new File(flutterLibPath));
        Log.i("update", "install app md5"+appMd5);

        String[] abisArr = FileDigest.abis();
        if (abisArr != null) {
            for (String abi : abisArr) {
                String flutterSoPath = extractLibFromApk(this.flutterLibName, abi);
                // extractLibFromApk returns an empty string when the APK is missing or has no
                // entry for this ABI, so that ABI is skipped rather than hashed.
                if (flutterSoPath.isEmpty()) {
                    continue;
                }
                if (appMd5.equals(FileDigest.md5(new File(flutterSoPath)))) {
                    Log.i("update", "photo abi is" + abi);
                    return abi;
                }
            }
        }

        Log.i("update", "flutter install so md5 diff....");
        // default armeabi-v7a
        return "armeabi-v7a";
    }

    public void unzipApkAsync() throws Exception{
        Log.i("update", "start unzip......");
        // Runs on its own thread, so callers return at once and learn the result only through
        // installPlugin's UI callbacks; IO errors are just printed.
        Thread unzipTask = new Thread(() -> {
            FileInputStream fis = null ;
            ZipInputStream zis = null;
            FileOutputStream fos = null ;
            File curFile = null;
            ZipEntry zipEntry = null ;
            try {
                String path = downloadDir + File.separator + apkName;
                fis = new FileInputStream(path) ;
                zis = new ZipInputStream(fis) ;
                String targetDir = downloadDir +File.separator;
                while(null!=(zipEntry=zis.getNextEntry())){
                    String fileName = zipEntry.getName() ;
                    // skip entries that would end up outside the target directory
                    if(!new File(targetDir+File.separator+fileName).getCanonicalPath()
                            .startsWith(new File(targetDir).getCanonicalPath()+File.separator)){
                        continue;
                    }
                    if(zipEntry.isDirectory()){
                        // Directory entries end in a separator; dropping the last character gives
                        // the plain directory name before mkdirs.
                        fileName = fileName.substring(0,fileName.length()-1) ;
                        curFile = new File(targetDir+File.separator+fileName) ;
                        curFile.mkdirs() ;
                        curFile.setReadable(true, true);
                        curFile.setExecutable(true, true);
                        curFile.setWritable(true, true);
                    }else{
                        curFile = new File(targetDir+File.separator+fileName) ;
                        if(!curFile.exists()){
                            curFile.getParentFile().mkdirs();
                            curFile.createNewFile() ;
                        }
                        curFile.setReadable(true, true);
                        curFile.setExecutable(true, true);
                        curFile.setWritable(true, true);
                        // Each file is fully rewritten, so entries already unpacked from an
                        // earlier APK are replaced rather than appended to.
                        fos = new FileOutputStream(curFile) ;
                        byte[] buf = new byte[1024] ;
                        int len = -1;
                        while(-1 !=(len=zis.read(buf))){
                            fos.write(buf,0,len);
                            fos.flush();
                        }
                        fos.close();
                    }
                }

                // after unzip, install patch
                installPlugin();
                Log.i("update", "finish unzip......");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }finally{
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (zis != null) {
                        zis.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        unzipTask.start();
    }

    /**
     * The version fields are set before the copy, so they change even when apkPath is empty, the
     * source is missing or the copy fails.
     */
    public void applyDownloadedApk(int major, int minor, String apkPath) throws Exception{
        this.majorVersion = major;
        this.minorVersion = minor;
        if(!apkPath.isEmpty()){
            File sourceFile = new File(apkPath);
            // Each call gets a new name, for example app_1700000000000.apk, so a fresh download
            // never overwrites the APK an earlier install may still be reading.
            String targetName = "app_"+System.currentTimeMillis()+".apk";
            String target =  downloadDir + File.separator + targetName;
            if(sourceFile.exists()){
                if(FileUtils.copyFile(sourceFile, new File(target), null, true)){
                    this.apkName = targetName;
                    installPlugin();
                }
            }
        }
    }

    public void installPlugin(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // create update info
                UpdateInfo updateInfo = new UpdateInfo();
                updateInfo.major = majorVersion;
                updateInfo.minor = minorVersion;
                updateInfo.appName = "flutterApp";
                updateInfo.abi = "arm64";
                updateInfo.timestamp = System.currentTimeMillis();
                try {
                    // checkFlutterLibs must come first: besides validating the package, it writes
                    // libapp.so into downloadDir, which the MD5 and installer below read.
                    if (!checkFlutterLibs()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FlutterCodeEditorHandler.notifySoapkUpdate(-1, -1, 0);
                            }
                        });
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // Copies the APK into jniLibDir under a name that FileUtils derives from
                // updateInfo; an empty result means the copy failed, and the UI is not notified in
                // that case.
                String apkFileName = createUpdateApk(updateInfo);

                if(apkFileName.isEmpty()){
                    return;
                }
                String soLibFullPath = downloadDir + File.separator + appLibName;
                // The hash is taken after extraction, so it describes exactly the libapp.so passed
                // to the installer.
                updateInfo.md5 = FileDigest.md5(new File(soLibFullPath));
                // install plugin
                File jniLibDirTarget = FileUtils.getDir(MyApplication.appContext, jniLibDirName);
                // Listener callbacks may arrive off the UI thread, so each one posts its
                // notification through runOnUiThread. Success reports the versions with status 1;
                // failure reports -1, -1, 0, the same values used for the check failure above.
                PatchInstaller installer = new PatchInstaller(jniLibDirTarget.getAbsolutePath(), soLibFullPath, updateInfo, new PatchInstaller.InstallListener() {
                    @Override
                    public void onFailure(int i, String s) {
                        Log.i("update:", "插件更新失败");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run(){
                                FlutterCodeEditorHandler.notifySoapkUpdate(-1, -1, 0);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(int i, String s) {
                        Log.i("update:", "插件更新成功,请杀进程重新启动");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FlutterCodeEditorHandler.notifySoapkUpdate(majorVersion, minorVersion, 1);
                            }
                        });
                    }
                });
                installer.start();
            }
        }).start();
    }

    /**
     * Returns true only when a matching ABI was found and libapp.so for it was extracted into
     * downloadDir; any IO error yields false instead of propagating.
     */
    public boolean checkFlutterLibs() throws IOException {
        try{
            String abi = detectAbi();
            if (abi.isEmpty()) {
                Log.i("error", "flutter so abi is null");
                return false;
            }
            String vmPath = extractLibFromApk(this.appLibName, abi);
            if (vmPath.isEmpty()) {
                return false;
            }
        }catch (FileNotFoundException e){
            e.printStackTrace();
            return false;
        }catch (IOException e){
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /*
     * @param: libName:lib文件名
     * @abi: so库的提取目标架构
    */
    public String extractLibFromApk(String libName, String abi) throws IOException {
        // Stays empty unless the whole entry was copied, so a missing APK, a missing entry or a
        // read error part-way through all return an empty string.
        String retFileName = "";
        ZipFile zipFile = null;
        ZipInputStream zipInputStream = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            String srcFileName = downloadDir + File.separator + apkName;
            if(!new File(srcFileName).exists())
                return "";

            // 通过ZipFile的getEntry方法获取ZipEntry的对象
            zipFile = new ZipFile(srcFileName);
            zipInputStream = new ZipInputStream(new FileInputStream(srcFileName));

            // The entry name is built as lib, abi, libName joined with the platform separator, for
            // example lib/arm64-v8a/libapp.so on Android.
            ZipEntry zipEntry = zipFile.getEntry("lib" + File.separator + abi +  File.separator + libName);
            if (zipEntry != null) {
                // The output always goes to downloadDir/libName, so calls for different ABIs of
                // the same library replace each other's file.
                fileOutputStream = new FileOutputStream(downloadDir + File.separator + libName);
                // 通过ZipFile的getInputStream方法获取指定ZipEntry的输入流
                inputStream = zipFile.getInputStream(zipEntry);
                int len;
                byte[] buffer = new byte[1024*2];

                while ((len = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);

                }
                retFileName = downloadDir + File.separator + libName;
            }
            zipFile.close();
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }

            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        }
        return retFileName;
    }

    /**
     * When the newest timestamp marker points to an existing resource file, the downloaded APK is
     * appended to this activity's AssetManager, so its assets become visible to lookups. If there
     * is no pending update, the APK is missing or the reflective call fails, the method does
     * nothing apart from logging.
     */
    public void loadUpdatedAssets() {
        try {
            if(!this.hasPendingResourceUpdate()){
                Log.i("update", "not 111111111");
                return;
            }
            Log.i("update", "检测到有资源fluter_assert更新。。。。");
            String path = this.downloadDir + File.separator + this.apkName;
            File file = new File(path);
            if(file.exists()){
                AssetManager assets = activity.getAssets();
                // addAssetPath is not public API, so it is looked up and made accessible by
                // reflection; the exception it throws when absent is caught below.
                Method method = AssetManager.class.getMethod("addAssetPath", String.class);
                method.setAccessible(true);
                method.invoke(assets, path);
                Log.i("update", "设置更新包资源完成。。。。");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the staged APK into jniLibDir and returns the new path, or an empty string if the
     * source is missing, the copy fails or an exception is thrown.
     */
    public String createUpdateApk(UpdateInfo updateInfo){
        try {
            Log.i("update", "start create apk file.......");
            String apkPath = downloadDir + File.separator + apkName;
            // The target name comes from FileUtils.getFileName(updateInfo), so it depends on the
            // fields installPlugin sets before calling this method.
            String targetPath = jniLibDir + File.separator + FileUtils.getFileName(updateInfo);
            File sourceFile = new File(apkPath);
            if(sourceFile.exists()){
                File toUpdate = new File(targetPath);
                if(FileUtils.copyFile(sourceFile, toUpdate, null, true)){
                    return toUpdate.getPath();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

}
