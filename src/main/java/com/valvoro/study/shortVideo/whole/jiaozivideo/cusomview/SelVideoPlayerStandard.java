/*
 * Wraps the base standard player to run a tap-to-toggle gesture on the shared MediaPlayer held by
 * MediaManager. onTouch records where a press starts, marks it as a drag once movement passes the
 * system touch slop, and toggles playback on a release that was not a drag. Every event is still
 * handed to the base onTouch. Initialisation hides m, shows X1, and gives X1 a negative bottom
 * margin. The i() and j() callbacks are passed only to the pause listener, and x() may call
 * JZVideoPlayer.K() first when the prepared flag is set.
 */
package com.valvoro.study.shortVideo.whole.jiaozivideo.cusomview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.valvoro.study.shortVideo.whole.jiaozivideo.JZVideoPlayer;
import com.valvoro.study.shortVideo.whole.jiaozivideo.JZVideoPlayerStandard;

import media.MediaManager;
import util.DensityUtil;

/**
 * Player variant with no display-size measuring and no mute support. A tap (ACTION_UP with no drag)
 * toggles play and pause on the shared player.
 */
public class SelVideoPlayerStandard extends JZVideoPlayerStandard {

    /**
     * When true, x() calls the static JZVideoPlayer.K() before the base x().
     */
    public boolean prepared = false;

    /**
     * Press position from the last ACTION_DOWN; each ACTION_MOVE measures its distance from here.
     */
    private float downX, downY;
    /**
     * Cleared on every ACTION_DOWN and set once either axis passes the slop; it stays set until
     * the next press, so moving back near the start does not make the gesture a tap again.
     */
    private boolean dragged = false;

    public SelVideoPlayerStandard.PauseListener pauseListener;

    public SelVideoPlayerStandard(Context context) {
        super(context);
    }

    public SelVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void E() {
        super.E();
    }

    @Override
    public void a(Context context) {
        super.a(context);
        // Runs after super.a(context), so these visibility and margin settings override the base's
        // initial ones.
        hideProgressShowCover();
        adjustBottomMarginNegative();
    }

    private void hideProgressShowCover() {
        m.setVisibility(GONE);
        X1.setVisibility(VISIBLE);
    }
    private void adjustBottomMarginNegative() {
        // The cast requires X1's layout params to be RelativeLayout params; setMargins also resets
        // the other three margins to 0.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) X1.getLayoutParams();
        int marginInPx = DensityUtil.dpToPx(getContext(), -10);
        layoutParams.setMargins(0, 0, 0, marginInPx);
        X1.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void x() {
        // Unlike the other players, there is no muting step here; only the prepared flag is
        // checked before super.x().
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
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragged = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Slop is already scaled to screen density and is looked up again on each move event.
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // Each axis is tested on its own: with a slop of 24 px, a move of 20 px right and 20
            // px down is still a tap, while 30 px along one axis alone marks a drag.
            if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                dragged = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && !dragged){     //暂停或继续播放
            // The toggle runs on an ACTION_UP that ends a tap, not a drag, and the event is still
            // passed on to super.onTouch afterwards. An IllegalStateException is only logged: no
            // reset, and the play state stays as it was.
            try{
                MediaPlayer mediaPlayer = MediaManager.instance().mediaPlayer;
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();

                        R();
                        g.setImageResource(com.valvoro.study.R.drawable.jz_click_play_selector);
                    }else {
                        mediaPlayer.start();
                        S();
                    }
                }
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
        return super.onTouch(v,event);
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
    public void a(int state, int type) {
        super.a(state, type);
    }

    /**
     * Overrides the base i() with no super call; with no listener, nothing happens.
     */
    @Override
    public void i() {
        if (pauseListener != null){
            pauseListener.onResume();
        }
    }

    /**
     * Overrides the base j() with no super call and only reports onPause to the listener.
     */
    @Override
    public void j() {
        if (pauseListener != null){
            pauseListener.onPause();
        }
    }

    public void setHandlerClickVideoPauseListener(SelVideoPlayerStandard.PauseListener l){
        pauseListener = l;
    }

    public interface PauseListener{
        void onPause();
        void onResume();
    }

    public void setOnPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    @Override
    public void r() {
        super.r();
    }
}
