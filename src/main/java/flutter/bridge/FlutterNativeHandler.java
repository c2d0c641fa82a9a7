/*
 * Receives calls on the flutterToNative channel and turns each method name into a native action:
 * opening the recorder, video editor or live stream screens, closing the FlutterWindowManager
 * window, resolving content URIs to file paths, passing version numbers and a path to
 * FlutterUpdater, restarting or exiting. register must run first, since it stores the activity
 * that every branch uses and installs the handler on a new channel. It shares state with
 * FlutterCodeEditorHandler by clearing its audioPath, and uses VideoPlayerActivity2.instance to
 * start music when the audio window closes. The restart and exit branches send no reply and end
 * the process instead.
 */
package flutter.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.valvoro.study.activity.LiveStreamActivity;
import com.valvoro.study.shortVideo.whole.record.RecorderActivity;
import com.valvoro.study.shortVideo.whole.videoPlayer.VideoPlayerActivity2;

import java.io.File;
import java.io.IOException;

import k.h0_2;

import app.update.FlutterUpdater;

import window.FlutterWindowManager;

import xh.k_2;
import xh.l_2;

public class FlutterNativeHandler implements l_2.c {

    public static String basePackage = "com.valvoro.cspcode";

    public static String channelName = basePackage + "/flutterToNative";
    public static l_2 channel;
    public static Context context;
    public static Activity activity;

    /**
     * Overwrites the static activity and channel on each call; the new handler instance reads
     * activity from that static field.
     */
    public static void register(@h0_2 lh.a flutterPluginBinding, Activity _activity) {
        activity = _activity;
        channel = new l_2(flutterPluginBinding.f(), channelName);
        channel.a(new FlutterNativeHandler());
    }

    /**
     * Same relaunch sequence as FlutterCodeEditorHandler.restartApp: start the relaunch intent,
     * then exit the process.
     */
    private void restartApp(){
        Intent intent = Intent.makeRestartActivityTask(activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName()).getComponent());
        activity.startActivity(intent);
        Runtime.getRuntime().exit(0); // 正常退出App
    }


@Override
    public void a(k_2 methodCall, l_2.d_2 result) {

      Log.e("dart to native: ", methodCall.a);
        if (methodCall.a.equals("recordWindow")) {
            //打开录像窗口
            this.clearTempVideos();
            FlutterCodeEditorHandler.audioPath = "";
            Intent i = new Intent(activity, RecorderActivity.class);
            activity.startActivity(i);
            result.a(null);
        } else if (methodCall.a.equals("editVideoWindow")) {
            // The argument's string form is taken as the video path.
            String videoPath = methodCall.b.toString();
            VideoPlayerActivity2.start(activity, videoPath);
            result.a(null);
        } else if (methodCall.a.equals("closeAudioWindow")) {
            // The window closes whether or not an audio path follows; music starts only when the
            // path is non-empty and a player instance exists.
            FlutterWindowManager.closeWindow();
            String audioPath = methodCall.b.toString();
            if(audioPath!=null && !audioPath.isEmpty()){
                if(VideoPlayerActivity2.instance != null) {
                    Log.i("shortVideo","start net music:"+audioPath);
                    VideoPlayerActivity2.instance.playNetMusic(audioPath);
                }
            }
            result.a(null);
        } else if (methodCall.a.equals("closeLiveWindow")) {
            FlutterWindowManager.closeWindow();
            result.a(null);
        } else if (methodCall.a.equals("filePathUri")) {
            // Input is comma-separated URIs, and the output keeps the same order and slot count,
            // with an empty slot where no path resolves. For example, "u1,u2" where only u1
            // resolves gives "/p1,", and a single URI gives no comma.
            String filePathUri = methodCall.b.toString();
            String[] uris = filePathUri.split(",");
            String res = "";
            if(uris!=null && uris.length!=0) {
                for (int i = 0; i < uris.length; i++) {
                    Uri uri = Uri.parse(uris[i]);
                    if (uri != null) {
                        String filePath = getRealPathFromUri(activity, uri);
                        res += filePath != null ? filePath : "";
                    }

                    if (i != uris.length - 1) {
                        res += ",";
                    }
                }
            }
            result.a(res);
        } else if (methodCall.a.equals("runFFmpegCmd")) {

        } else if(methodCall.a.equals("flutterDynamic")){
            try{
                // Values keyed maxVer, minVer and packPath go to
                // FlutterUpdater.applyDownloadedApk; an IOException and any other exception are
                // both answered with an "error" reply carrying the exception text.
                int maxVer = methodCall.a("maxVer");
                int minVer = methodCall.a("minVer");
                String packPath = methodCall.a("packPath");
                new FlutterUpdater(activity).applyDownloadedApk(maxVer, minVer, packPath);
                result.a(null);
            } catch (IOException ioe){
                ioe.printStackTrace();
                Log.e("error", "get so failse");
                result.a("error", ioe.toString(), null);
            }catch (Exception ex){
                ex.printStackTrace();
                result.a("error", ex.toString(), null);
            }
        } else if (methodCall.a.equals("appRestart")) {
            // No reply is sent, because restartApp exits the process.
            restartApp();
        } else if (methodCall.a.equals("exitApp")) {
            // Windows are closed before the process exits.
            FlutterWindowManager.closeAll();
            System.exit(0);
        } else if (methodCall.a.equals("openLiveStream")) {
            // Starts the live stream screen without replying.
            openLiveStream();

        } else {
            // Any other name gets the no-argument reply.
            result.a();
        }
    }


    /**
     * Queries only the DATA column of the URI and reads its first row. Returns "" when the cursor
     * is null or has no columns, and when any exception is thrown, for example on reading a cursor
     * with no rows; a null column value comes back as null. The cursor is closed in finally on
     * every path.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        String path = "";
        try {
            Log.i("uri path", "getRealPathFromUri: " + contentUri);
            String[] projection = {MediaStore.Video.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
            if (cursor != null && cursor.getColumnCount() > 0) {
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                path = cursor.getString(column_index);
                Log.i("uri real path", "getRealPathFromUri: column_index=" + column_index + ", path=" + path);
            } else {
                Log.w("uri error", "getRealPathFromUri: invalid cursor=" + cursor + ", contentUri=" + contentUri);
            }
            return path;
        } catch (Exception e) {
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns true only when the path ends up removed: a missing path counts as success, and an
     * unreadable directory listing returns false without deleting anything. After a child fails,
     * the directory delete is still attempted and fails while children remain, so the result is
     * false.
     */
    private boolean deleteRecursively(String path) {
        File file = new File(path);
        if(!file.exists()){
            return true;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return false;
            }

            // 一旦有子项删除失败，其余子项不再删除
            boolean successAll = true;
            for (File f : files) {
                if (!successAll || !deleteRecursively(f.getAbsolutePath())) {
                    successAll = false;
                }
            }
            try {
                boolean deleted = file.delete();
                return successAll && deleted;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                return file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    private void  clearTempVideos(){
        //1.清空tmpVideo目录
        String folderPath1 = activity.getDir("tmpVideo", Context.MODE_PRIVATE).getPath();
        deleteRecursively(folderPath1);
        //2.清空mergeVideo目录
        String folderPath2 = activity.getDir("mergeVideo", Context.MODE_PRIVATE).getPath();
        deleteRecursively(folderPath2);
        //3.清空resultVideo目录
        String folderPath3 = activity.getDir("resultVideo", Context.MODE_PRIVATE).getPath();
        deleteRecursively(folderPath3);
    }

    public void openLiveStream(){
        // Builds the intent through LiveStreamActivity.intentBuilder with the page tag
        // "LiveStream_Page" and starts it from the registered activity.
        Intent intent = LiveStreamActivity.intentBuilder(LiveStreamActivity.class)
                .a("LiveStream_Page")
                .a(activity);
        activity.startActivity(intent);
    }

}
