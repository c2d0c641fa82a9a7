/*
 * Wraps the base standard player as a full-screen view that can start silently, ignores every
 * touch, and passes two base callbacks on to a pause listener and a completion listener. Measuring
 * drops the parent's specs and forces the view to the default display's size. Mute is only a flag:
 * mute() sets it, and x() reads it to zero the volume of the shared MediaPlayer held by
 * MediaManager. unmuteAndStart() clears the flag and starts playback at the music stream volume.
 * setLoop() stores the completion listener, and r() calls it after the base r() has run.
 */
package com.valvoro.study.shortVideo.whole.jiaozivideo;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.valvoro.study.shortVideo.whole.jiaozivideo.cusomview.MyJZVideoPlayerStandard;

import media.MediaManager;
import util.DensityUtil;

public class PublicVideoJZVideo extends JZVideoPlayerStandard {
    /**
     * When true, x() calls the static JZVideoPlayer.K() before the base x(); it is set only
     * through setOnPrepared or directly, since the field is public.
     */
    public boolean prepared = false;
    /**
     * Read only in x(), so it must be true before x() runs to take effect; mute() sets it and
     * unmuteAndStart clears it.
     */
    public boolean muted = false;

    /**
     * Both listener fields are typed with the interfaces nested in MyJZVideoPlayerStandard, not
     * the ones declared below, so callers pass those types.
     */
    public MyJZVideoPlayerStandard.PauseListener pauseListener;
    public MyJZVideoPlayerStandard.CompletionListener completionListener;
    public PublicVideoJZVideo(Context context) {
        super(context);
    }

    public PublicVideoJZVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void E() {
        super.E();
    }

    @Override
    public void a(Context context) {
        super.a(context);
        // Runs after super.a(context) so the margin below replaces whatever margins the base set
        // up for X1.
        adjustBottomMarginNegative();
    }

    private void adjustBottomMarginNegative() {
        // The cast throws ClassCastException unless X1's layout params are RelativeLayout params;
        // a negative dp value gives X1 a negative bottom margin.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) X1.getLayoutParams();
        int marginInPx = DensityUtil.dpToPx(getContext(), -10);
        // setMargins replaces all four margins, so left, top and right are reset to 0 as well.
        layoutParams.setMargins(0, 0, 0, marginInPx);
        X1.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming specs are ignored: on a 1080 by 2340 display the view is measured at
        // exactly 1080 by 2340 pixels, whatever size the parent offers.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public void x() {
        // Silencing happens before super.x(). A null shared player skips it, and any exception is
        // printed without stopping the rest of x().
        try {
            if (muted){
                MediaPlayer mediaPlayer = MediaManager.instance().mediaPlayer;
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(0, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (prepared){
            JZVideoPlayer.K();
        }
        super.x();
    }

    @Override
    public void F() {
        super.F();
    }

    @Override
    public void G() {
        super.G();
    }
    @Override
    public void s() {
        super.s();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true without calling super consumes every touch here, so no touch reaches the
        // base onTouch logic.
        return true;
    }



    @Override
    public void a(int state, int type) {
        super.a(state, type);
    }

    @Override
    public void v() {
        super.v();
    }

    @Override
    public void b(int width, int height) {
        super.b(width, height);
    }

    @Override
    public void w() {
        super.w();
    }

    @Override
    public void t() {
        super.t();
    }

    @Override
    public void u() {
        super.u();
    }

    @Override
    public void i() {
        // Replaces the base i() entirely, with no super call; with no listener set, nothing
        // happens.
        if (pauseListener != null){
            pauseListener.onResume();
        }
    }

    @Override
    public void j() {
        // Likewise replaces the base j() and only reports onPause to the listener, if there is
        // one.
        if (pauseListener != null){
            pauseListener.onPause();
        }
    }

    public void mute(){
        muted = true;
    }

    /**
     * Dereferences the shared player without a check, so it must exist before this is called. Both
     * channels get the current STREAM_MUSIC volume as reported by AudioManager, and then playback
     * starts.
     */
    public void unmuteAndStart(AudioManager audioManager){
        muted = false;
        MediaPlayer mediaPlayer = MediaManager.instance().mediaPlayer;
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        mediaPlayer.start();
    }

    public void setHandlerClickVideoPauseListener(MyJZVideoPlayerStandard.PauseListener l){
        pauseListener = l;
    }

    public interface PauseListener{
        void onPause();
        void onResume();
    }

    public void setOnPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void setLoop(boolean loop, MyJZVideoPlayerStandard.CompletionListener listener) {
        setNeedLoop(loop);
        // The listener is stored before super.E() runs, so it is already in place for any later
        // r().
        completionListener = listener;
        super.E();
    }

    @Override
    public void r() {
        // The listener fires once per r() call, after the base r() has finished.
        super.r();
        if (completionListener != null) {
            completionListener.onComplete();
        }
    }
    public interface CompletionListener{
        void onComplete();
    }
}
