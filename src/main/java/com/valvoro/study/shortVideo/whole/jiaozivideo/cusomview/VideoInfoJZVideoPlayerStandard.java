/*
 * Wraps the base standard player as a full-screen view that forces the base's voice setting on
 * each E(), hides g and Y1, and gives X1 a 50 dp bottom margin. Measuring forces the view to the
 * default display's size. Every touch is consumed without reaching the base logic. The i() and j()
 * callbacks are passed only to a pause listener. x() calls JZVideoPlayer.K() first when the
 * prepared flag is set, and there is no mute or completion support.
 */
package com.valvoro.study.shortVideo.whole.jiaozivideo.cusomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.valvoro.study.shortVideo.whole.jiaozivideo.JZVideoPlayer;
import com.valvoro.study.shortVideo.whole.jiaozivideo.JZVideoPlayerStandard;

import util.DensityUtil;

public class VideoInfoJZVideoPlayerStandard extends JZVideoPlayerStandard {

    /**
     * When true, x() calls the static JZVideoPlayer.K() before the base x(); it is set through
     * setOnPrepared.
     */
    public boolean prepared = false;

    public VideoInfoJZVideoPlayerStandard.PauseListener pauseListener;

    public VideoInfoJZVideoPlayerStandard(Context context) {
        super(context);
    }

    public VideoInfoJZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void E() {
        // Applied on every E() call, before super.E() runs.
        setNeedVoice(true);
        super.E();

    }

    @Override
    public void a(Context context) {
        // Runs after the base initialisation, so the margin and the hidden g and Y1 override what
        // the base set up.
        super.a(context);
        adjustBottomMarginHideControls();
    }

    private void adjustBottomMarginHideControls() {
        // The cast requires X1's layout params to be RelativeLayout params; setMargins also zeroes
        // the left, top and right margins.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) X1.getLayoutParams();
        int marginInPx = DensityUtil.dpToPx(getContext(), 50);
        layoutParams.setMargins(0, 0, 0, marginInPx);
        X1.setLayoutParams(layoutParams);
        g.setVisibility(GONE);
        Y1.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored: a 1080 by 1920 display gives exactly 1080 by 1920
        // pixels.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public void x() {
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
        // Returning true without calling super consumes every touch, so the base touch handling
        // never runs.
        return true;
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

    @Override
    public void i() {
        // Overrides the base i() with no super call; with no listener set, nothing happens.
        if (pauseListener != null){
            pauseListener.onResume();
        }
    }

    @Override
    public void j() {
        // Overrides the base j() with no super call and only reports onPause to the listener.
        if (pauseListener != null){
            pauseListener.onPause();
        }
    }

    public void setHandlerClickVideoPauseListener(VideoInfoJZVideoPlayerStandard.PauseListener l){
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
