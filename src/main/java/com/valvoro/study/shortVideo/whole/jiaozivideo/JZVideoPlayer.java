/*
 * A static current marks the view that owns MediaManager's player. E() swaps in a fresh player and
 * wires its callbacks back to this view; those callbacks update state and call the empty hooks F,
 * G, s, t, u, v, w, a and b, which subclasses fill in. K() is static, so any caller can pause
 * whatever is playing, and onClick chooses pause, resume or a new start from current and state.
 */
package com.valvoro.study.shortVideo.whole.jiaozivideo;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import media.MediaManager;

/**
 * Plays one URL through MediaManager's shared MediaPlayer, one view at a time, and calls its
 * state hooks as the playback moves between states.
 */
public abstract class JZVideoPlayer extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * States run NORMAL, PREPARING, PREPARED, then PLAYING or PAUSE, and end in AUTO_COMPLETE or
     * ERROR; x() passes through PREPARED within one call.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSE = 4;
    public static final int STATE_AUTO_COMPLETE = 5;
    public static final int STATE_ERROR = 6;

    /** The view that plays through the shared player. */
    private static JZVideoPlayer current;

    public int state = STATE_NORMAL;
    public String url;
    protected boolean needLoop = false;
    protected boolean needVoice = true;
    protected Surface surface;
    /**
     * K() sets this when a pause arrives during preparation; x() reads it, and each E() resets it.
     */
    private boolean pauseWhenPrepared = false;

    public JZVideoPlayer(Context context) {
        super(context);
        a(context);
    }

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        a(context);
    }

    /** Init: lays out the view and wires its controls. */
    public void a(Context context) {
        setOnTouchListener(this);
    }

    public void setUp(String url) {
        this.url = url;
    }

    public void setNeedLoop(boolean needLoop) {
        this.needLoop = needLoop;
    }

    public void setNeedVoice(boolean needVoice) {
        this.needVoice = needVoice;
    }

    /** Start: prepares url on a new shared player, which this view takes over. */
    public void E() {
        // The previous owner is set to NORMAL and told through F() before current changes, because
        // its player is about to be released and its controls would otherwise keep showing a
        // playing state.
        if (current != null && current != this) {
            current.state = STATE_NORMAL;
            current.F();
        }
        current = this;
        pauseWhenPrepared = false;
        MediaManager manager = MediaManager.instance();
        // Releasing the old player stops what it played, and every start builds a new player
        // because setDataSource needs a player in its idle state.
        if (manager.mediaPlayer != null) {
            manager.mediaPlayer.release();
        }
        MediaPlayer player = new MediaPlayer();
        manager.mediaPlayer = player;
        player.setOnPreparedListener(mp -> x());
        player.setOnCompletionListener(mp -> r());
        player.setOnErrorListener((mp, what, extra) -> {
            // Returning true marks the error as handled, so the player does not also call the
            // completion listener.
            state = STATE_ERROR;
            u();
            return true;
        });
        player.setOnInfoListener((mp, what, extra) -> {
            a(what, extra);
            return false;
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> b(width, height));
        try {
            player.setDataSource(url);
            player.setLooping(needLoop);
            float volume = needVoice ? 1f : 0f;
            player.setVolume(volume, volume);
            if (surface != null) {
                player.setSurface(surface);
            }
            // prepareAsync returns at once and x() runs later from the prepared callback, so the
            // view stays in PREPARING in between, and clicks during that time are ignored.
            player.prepareAsync();
            state = STATE_PREPARING;
            G();
        } catch (Exception e) {
            state = STATE_ERROR;
            u();
        }
    }

    /** Prepared: starts playing, unless K() paused the player while it was preparing. */
    public void x() {
        state = STATE_PREPARED;
        w();
        if (pauseWhenPrepared) {
            state = STATE_PAUSE;
            t();
            return;
        }
        MediaManager.instance().mediaPlayer.start();
        state = STATE_PLAYING;
        s();
    }

    /** Pauses the current playback; a player still preparing stays paused when ready. */
    public static void K() {
        if (current == null) {
            return;
        }
        // A preparing player can't be paused yet, so the request is stored for x(); in any other
        // state, such as PAUSE or NORMAL, nothing happens.
        if (current.state == STATE_PREPARING) {
            current.pauseWhenPrepared = true;
        } else if (current.state == STATE_PLAYING) {
            MediaManager.instance().mediaPlayer.pause();
            current.state = STATE_PAUSE;
            current.t();
        }
    }

    /** Completed; the shared player reports no completion while it loops. */
    public void r() {
        state = STATE_AUTO_COMPLETE;
        v();
    }

    /** Resume. */
    public void i() {
        MediaManager.instance().mediaPlayer.start();
        state = STATE_PLAYING;
        s();
    }

    /** Pause. */
    public void j() {
        MediaManager.instance().mediaPlayer.pause();
        state = STATE_PAUSE;
        t();
    }

    /** A click on the start button: pause or resume this view's playback, else start it. */
    @Override
    public void onClick(View v) {
        // Only the owning view in PLAYING or PAUSE toggles, and the choice follows isPlaying
        // rather than state, so the button matches the player itself.
        if (current == this && (state == STATE_PLAYING || state == STATE_PAUSE)) {
            if (MediaManager.instance().mediaPlayer.isPlaying()) {
                j();
            } else {
                i();
            }
        } else if (state != STATE_PREPARING) {
            E();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the touch go on to click handling.
        return false;
    }

    /** Normal: another view took the shared player. */
    public void F() {
    }

    /** Preparing. */
    public void G() {
    }

    /** Playing. */
    public void s() {
    }

    /** Paused. */
    public void t() {
    }

    /** Error. */
    public void u() {
    }

    /** Completed. */
    public void v() {
    }

    /** Prepared, before playing starts. */
    public void w() {
    }

    /** Info from the player, e.g. buffering start and end. */
    public void a(int state, int type) {
    }

    /** The video's size. */
    public void b(int width, int height) {
    }
}
