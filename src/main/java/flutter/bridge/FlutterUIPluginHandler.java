/*
 * Listens on a third channel for window-closing calls that mirror two branches of
 * FlutterNativeHandler, so either channel can close the FlutterWindowManager window.
 */
package flutter.bridge;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.valvoro.study.shortVideo.whole.videoPlayer.VideoPlayerActivity2;

import k.h0_2;

import window.FlutterWindowManager;

import xh.k_2;
import xh.l_2;

/**
 * Handles the flutterUIPluginCallBack channel. Only closeAudioWindow and closeLiveWindow are acted
 * on and answered; other calls get no reply.
 */
public class FlutterUIPluginHandler implements l_2.c {

    public static String basePackage = "com.valvoro.cspcode";

    public static String channelName = basePackage + "/flutterUIPluginCallBack";
    public static l_2 channel;
    public static Context context;
    public static Activity activity;

    /**
     * Stores the activity and a new channel, replacing any earlier registration.
     */
    public static void register(@h0_2 lh.a flutterPluginBinding, Activity _activity) {
        activity = _activity;
        channel = new l_2(flutterPluginBinding.f(), channelName);
        channel.a(new FlutterUIPluginHandler());
    }

    @Override
    public void a(k_2 methodCall, l_2.d_2 result) {
        Log.e("dart to native(FlutterUIPlugin): ", methodCall.a);
        // The window closes first; music starts only for a non-empty path and an existing
        // VideoPlayerActivity2 instance, otherwise the call only closes the window.
        if (methodCall.a.equals("closeAudioWindow")) {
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
        }
    }
}
