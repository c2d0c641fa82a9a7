/*
 * Fills JZVideoPlayer's hooks with visible controls. R() and S() set the paused and playing looks,
 * and a runnable polls the shared player every 300 ms while PLAYING. The TextureView's surface is
 * handed to the player as soon as it appears. Each hook that leaves PLAYING removes any pending
 * run of the runnable.
 */
package com.valvoro.study.shortVideo.whole.jiaozivideo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.valvoro.study.R;

import media.MediaManager;

/**
 * The player with its controls: the start button g, the progress bar m, the cover X1 and the
 * loading indicator Y1, over a TextureView that shows the picture.
 */
public class JZVideoPlayerStandard extends JZVideoPlayer implements TextureView.SurfaceTextureListener {
    private static final int PROGRESS_INTERVAL_MS = 300;

    public ImageView g;
    public SeekBar m;
    public ImageView X1;
    public ProgressBar Y1;
    public TextureView textureView;

    /**
     * The runnable posts itself again only while state is PLAYING and a player exists, so it stops
     * by itself after any other transition.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            MediaPlayer player = MediaManager.instance().mediaPlayer;
            if (state == STATE_PLAYING && player != null) {
                // setMax runs on every tick because the duration is only known once preparing has
                // finished; both values are in milliseconds.
                m.setMax(player.getDuration());
                m.setProgress(player.getCurrentPosition());
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public JZVideoPlayerStandard(Context context) {
        super(context);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This runs inside the superclass constructor, before this class's field initializers, so it
     * must not use progressUpdater. Adding an initializer to g, m, X1, Y1 or textureView would
     * overwrite what it finds here.
     */
    @Override
    public void a(Context context) {
        super.a(context);
        inflate(context, R.layout.jz_layout_standard, this);
        textureView = findViewById(R.id.surface_container);
        g = findViewById(R.id.start);
        m = findViewById(R.id.progress);
        X1 = findViewById(R.id.cover);
        Y1 = findViewById(R.id.loading);
        textureView.setSurfaceTextureListener(this);
        g.setOnClickListener(this);
    }

    /** Shows the paused controls. */
    public void R() {
        g.setImageResource(R.drawable.jz_click_play_selector);
        g.setVisibility(VISIBLE);
        Y1.setVisibility(GONE);
    }

    /** Shows the playing controls. */
    public void S() {
        g.setVisibility(INVISIBLE);
        Y1.setVisibility(GONE);
    }

    @Override
    public void F() {
        removeCallbacks(progressUpdater);
        m.setProgress(0);
        R();
    }

    @Override
    public void G() {
        g.setVisibility(INVISIBLE);
        Y1.setVisibility(VISIBLE);
    }

    @Override
    public void s() {
        S();
        // post queues the first poll on the UI thread, and the runnable repeats from there.
        post(progressUpdater);
    }

    @Override
    public void t() {
        removeCallbacks(progressUpdater);
        R();
    }

    @Override
    public void u() {
        removeCallbacks(progressUpdater);
        R();
    }

    @Override
    public void v() {
        removeCallbacks(progressUpdater);
        // Completion fills the bar to its max, since the last poll may have been up to 300 ms
        // before the end.
        m.setProgress(m.getMax());
        R();
    }

    @Override
    public void w() {
        Y1.setVisibility(GONE);
    }

    @Override
    public void a(int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            Y1.setVisibility(VISIBLE);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            Y1.setVisibility(GONE);
        }
    }

    /** Fits the picture into the view, keeping the video's aspect ratio. */
    @Override
    public void b(int width, int height) {
        // Zero sizes are skipped when the video size is not known yet or the view is not laid out,
        // which also avoids dividing by zero.
        if (width <= 0 || height <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // The smaller ratio makes the whole picture fit: a 1920x1080 video in a 1080x1920 view
        // gives min(0.5625, 1.778) = 0.5625, which rounds to 1080x608.
        float scale = Math.min((float) getWidth() / width, (float) getHeight() / height);
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        params.width = Math.round(width * scale);
        params.height = Math.round(height * scale);
        textureView.setLayoutParams(params);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        MediaPlayer player = MediaManager.instance().mediaPlayer;
        // In NORMAL this view has no playback, so the surface is only stored for the next E() to
        // attach.
        if (player != null && state != STATE_NORMAL) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Returning true lets the TextureView release the SurfaceTexture; dropping the Surface
        // stops E() from attaching one that no longer works.
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
