/*
 * Sends named events from native code over a static channel and answers the few calls that arrive
 * on it. register must run first: it stores the activity, builds the static channel from the
 * binding and channelName, and installs a handler instance, and every static send method
 * dereferences that channel. Outgoing events carry a string map or a plain string, and their
 * replies are mostly just logged. The recordVideoFinish and updateSOAPKFinish replies also reset
 * the shared paths or the processing flag. All state is static, so the activity, channel and paths
 * are shared by every caller, including FlutterNativeHandler.
 */
package flutter.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valvoro.study.MainActivity;

import java.util.HashMap;
import java.util.Map;

import k.h0_2;
import k.i0_2;

import xh.k_2;
import xh.l_2;

public class FlutterCodeEditorHandler implements l_2.c {

    public static String basePackage = "com.valvoro.cspcode";

    /**
     * Built once at class load from basePackage's initial value, so reassigning basePackage later
     * leaves channelName unchanged.
     */
    public static String channelName = basePackage + "/flutterNativeToDart";
    /**
     * Null until register runs, and replaced on every register call, so sends always go to the
     * latest channel.
     */
    public static l_2 channel;
    public static Context context;
    public static MainActivity mainActivity;
    public static Activity activity;
    /**
     * The three paths start empty and are read by sendRecordVideoFinish; they are cleared after a
     * successful recordVideoFinish reply, and FlutterNativeHandler also empties audioPath before
     * opening the recorder.
     */
    public static String videoPath = "";
    public static String coverPath = "";
    public static String audioPath = "";
    public static float volume = 0.5f;
    /**
     * Cleared by the recordVideoFinish success and error replies and by the updateSOAPKFinish
     * error reply.
     */
    public static boolean processing = false;

    public static void setMainActivity(MainActivity activity) {
        // A null argument is ignored, so a previously stored activity survives.
        if (activity != null)
            mainActivity = activity;
    }


    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public static void selectAudio() {
        // Sends an empty-string argument; the reply is only logged under the codeEdit tag.
        channel.a("selectAudio", "", new l_2.d_2() {
            @Override
            public void a(@i0_2 Object o) {
                Log.e("codeEdit", "success=" + o);
            }

            @Override
            public void a(String s, @i0_2 String s1, @i0_2 Object o) {
                Log.e("codeEdit", "error=" + s);
            }

            @Override
            public void a() {
                Log.e("codeEdit", "notImplemented");
            }
        });
    }

    public static void sendRecordVideoFinish() {
        Log.e("recordVideoFinish", "start call");
        Map arg = new HashMap();
        // The map holds the path values current at send time, so clearing the static fields in the
        // success reply does not alter what was sent.
        arg.put("videoPath", FlutterCodeEditorHandler.videoPath);
        arg.put("coverPath", FlutterCodeEditorHandler.coverPath);
        channel.a("recordVideoFinish", arg, new l_2.d_2() {
            @Override
            public void a(@i0_2 Object o) {
                // On success all three paths and processing reset, so the next recording starts
                // from empty paths; the error branch below resets only processing and keeps the
                // paths.
                Log.e("recordVideoFinish", "success=" + o);
                videoPath = "";
                coverPath = "";
                audioPath = "";
                processing = false;
            }

            @Override
            public void a(String s, @i0_2 String s1, @i0_2 Object o) {
                Log.e("codeEdit", "error=" + s);
                processing = false;
            }

            @Override
            public void a() {
                Log.e("codeEdit", "notImplemented");
            }
        });
    }

    public static void register(@h0_2 lh.a flutterPluginBinding, Activity _activity) {
        // The activity is stored before the channel exists so restartApp can use it once
        // registration completes; the installed handler is a new instance, but all state it
        // touches is static.
        activity = _activity;
        channel = new l_2(flutterPluginBinding.f(), channelName);
        channel.a(new FlutterCodeEditorHandler());
    }


    @Override
    public void a(k_2 methodCall, l_2.d_2 result) {
        Log.e("FlutterCodeEditorPlugin", methodCall.a);
        // Only compile gets result.a(true); every other name gets the no-argument reply.
        if (methodCall.a.equals("compile")) {
            Log.i("flutter compile", "start compile.............");
            String text = methodCall.b.toString();
            result.a(true);
        } else {
            result.a();
        }

    }

    public static void saveCode(String fileName, String codeText, String fileTime) {
        Map arg = new HashMap();
        // The keys fileName, fileTime and codeText carry the three arguments unchanged; the reply
        // is only logged.
        arg.put("fileName", fileName);
        arg.put("fileTime", fileTime);
        arg.put("codeText", codeText);
        channel.a("saveCodeEvent", arg, new l_2.d_2() {
            @Override
            public void a(@i0_2 Object o) {
                Log.e("codeEdit", "success=" + o);
            }

            @Override
            public void a(String s, @i0_2 String s1, @i0_2 Object o) {
                Log.e("codeEdit", "error=" + s);
            }

            @Override
            public void a() {
                Log.e("codeEdit", "notImplemented");
            }
        });
    }


    public static void notifySoapkUpdate(int maxVer, int minVer, int state) {
        Log.e("updateSOAPKFinishFinish", "start call");
        Map arg = new HashMap();
        // Numbers travel as strings, so maxVer 3 is sent as "3".
        arg.put("maxVer", maxVer + "");
        arg.put("minVer", minVer+"");
        arg.put("state", state+"");
        channel.a("updateSOAPKFinish", arg, new l_2.d_2() {
            @Override
            public void a(@i0_2 Object o) {
                Log.e("updateSOAPKFinishFinish", "success=" + o);
            }

            @Override
            public void a(String s, @i0_2 String s1, @i0_2 Object o) {
                Log.e("codeEdit", "error=" + s);
                // Only the error reply touches processing; success just logs.
                processing = false;
            }

            @Override
            public void a() {
                Log.e("codeEdit", "notImplemented");
            }
        });
    }

    public static void restartApp() {
        // Builds a task-clearing intent for the package's launch component, starts it, and only
        // then exits the process; exiting first would leave nothing started. Needs the activity
        // set by register.
        Intent intent = Intent.makeRestartActivityTask(activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName()).getComponent());
        activity.startActivity(intent);
        Runtime.getRuntime().exit(0); // 正常退出App
    }

}
