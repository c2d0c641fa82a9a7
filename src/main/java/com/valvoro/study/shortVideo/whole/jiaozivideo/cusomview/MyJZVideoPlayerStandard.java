/*
 * Wraps the base standard player as a full-screen view that loops by default, can start muted, and
 * lets a caller toggle play and pause on the shared MediaPlayer held by MediaManager. Measuring
 * forces the view to the default display's size. The bottom margin of X1 can be switched between
 * 50 dp and 0. Mute is a flag set by mute() and read in x(); unmuteAndStart() clears it and starts
 * playback. setLoop() and r() deliver a completion callback, but any call to this class's E()
 * drops it again.
 */
package com.valvoro.study.shortVideo.whole.jiaozivideo.cusomview;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.valvoro.study.shortVideo.whole.jiaozivideo.JZVideoPlayer;
import com.valvoro.study.shortVideo.whole.jiaozivideo.JZVideoPlayerStandard;

import media.MediaManager;
import util.DensityUtil;

public class MyJZVideoPlayerStandard extends JZVideoPlayerStandard {
    public boolean prepared = false;
    public boolean muted = false;

    public PauseListener pauseListener;
    public CompletionListener completionListener;
    public MyJZVideoPlayerStandard(Context context) {
        super(context);
    }

    public MyJZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void E() {
        // Every E() call turns looping back on and afterwards clears the completion listener.
        // setLoop calls super.E() instead, so its loop flag and listener survive; a later E(), for
        // example from togglePlayPause, discards them.
        setNeedLoop(true);
        super.E();
        completionListener = null;
    }

    @Override
    public void a(Context context) {
        super.a(context);
        // Applied after the base initialisation, so the view starts with the 50 dp bottom margin,
        // which overrides the base's margins for X1.
        raiseBottomMargin();
    }

    public void raiseBottomMargin() {
        // The cast requires X1's layout params to be RelativeLayout params; setMargins also zeroes
        // the left, top and right margins.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) X1.getLayoutParams();
        int marginInPx = DensityUtil.dpToPx(getContext(), 50);
        layoutParams.setMargins(0, 0, 0, marginInPx);
        X1.setLayoutParams(layoutParams);
    }

    /**
     * Undoes raiseBottomMargin by setting all four margins of X1 to 0; it is public so callers can
     * switch between the two states.
     */
    public void resetBottomMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) X1.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        X1.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are replaced: a 720 by 1280 display yields exactly 720 by 1280
        // pixels.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public void x() {
        // Muting is attempted before super.x(). A null shared player skips it, and any exception
        // is only printed.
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
        // Returns false without calling super, so the base touch logic is skipped but the event is
        // left unconsumed for the view's normal handling.
        return false;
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
        // Overrides the base i() with no super call; it only reports onResume to the listener, if
        // one is set.
        if (pauseListener != null){
            pauseListener.onResume();
        }
    }

    @Override
    public void j() {
        // Overrides the base j() with no super call; it only reports onPause, if a listener is
        // set.
        if (pauseListener != null){
            pauseListener.onPause();
        }
    }

    public void mute(){
        muted = true;
    }

    public void unmuteAndStart(AudioManager audioManager){
        // Requires the shared player to exist, because it is used without a null check. The volume
        // on both channels is the current STREAM_MUSIC value from AudioManager.
        muted = false;
        MediaPlayer mediaPlayer = MediaManager.instance().mediaPlayer;
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        mediaPlayer.start();
    }

    /**
     * Acts on the shared player directly. Pausing shows g with the play selector image, and
     * resuming hides g before start(). A null player does nothing. An IllegalStateException is
     * printed and then E() runs, which also turns looping back on and clears the completion
     * listener.
     */
    public void togglePlayPause() {
        try {
            MediaPlayer mediaPlayer = MediaManager.instance().mediaPlayer;
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    g.setImageResource(com.valvoro.study.R.drawable.jz_click_play_selector);
                    g.setVisibility(VISIBLE);
                }else {
                    g.setVisibility(INVISIBLE);
                    mediaPlayer.start();
                }
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
            E();
        }
    }


    public void setHandlerClickVideoPauseListener(PauseListener l){
        pauseListener = l;
    }

    public interface PauseListener{
        void onPause();
        void onResume();
    }

    public void setOnPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void setLoop(boolean loop, CompletionListener listener) {
        setNeedLoop(loop);
        // Stored before super.E(), bypassing this class's E(), so the listener is not cleared
        // right away.
        completionListener = listener;
        super.E();
    }

    @Override
    public void r() {
        // Fires after the base r() and only while a listener is still set, that is, since the last
        // setLoop with no E() after it.
        super.r();
        if (completionListener != null) {
            completionListener.onComplete();
        }
    }
    public interface CompletionListener{
        void onComplete();
    }
}
