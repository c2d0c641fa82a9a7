/*
 * Plays one video in a MyJZVideoPlayerStandard and publishes itself through the static instance so
 * handlers can reach it. playNetMusic runs a looping music player beside the shared video player,
 * and onDestroy releases both.
 */
package com.valvoro.study.shortVideo.whole.videoPlayer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.valvoro.study.R;
import com.valvoro.study.shortVideo.whole.jiaozivideo.cusomview.MyJZVideoPlayerStandard;

import flutter.bridge.FlutterCodeEditorHandler;

import media.MediaManager;

/**
 * The video editor: plays the video it was opened with and, over it, the music Dart picks.
 */
public class VideoPlayerActivity2 extends Activity {
    private static final String EXTRA_PATH = "path";

    /** The open editor, or null. */
    public static VideoPlayerActivity2 instance;

    public MediaPlayer musicPlayer;

    public static void start(Activity activity, String path) {
        activity.startActivity(new Intent(activity, VideoPlayerActivity2.class).putExtra(EXTRA_PATH, path));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_video_player);
        MyJZVideoPlayerStandard player = findViewById(R.id.video_player);
        player.setOnClickListener(v -> player.togglePlayPause());
        findViewById(R.id.select_music).setOnClickListener(v -> FlutterCodeEditorHandler.selectAudio());
        player.setUp(getIntent().getStringExtra(EXTRA_PATH));
        // E() starts preparing at once; the picture appears once the TextureView's surface exists.
        player.E();
    }

    /**
     * Plays url looping at FlutterCodeEditorHandler.volume, in place of earlier music.
     */
    public void playNetMusic(String url) {
        // The earlier music player is released first, so only one track plays.
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        musicPlayer = new MediaPlayer();
        try {
            musicPlayer.setDataSource(url);
            musicPlayer.setLooping(true);
            musicPlayer.setVolume(FlutterCodeEditorHandler.volume, FlutterCodeEditorHandler.volume);
            // Playback starts from the prepared callback because prepareAsync returns before the
            // source is ready.
            musicPlayer.setOnPreparedListener(MediaPlayer::start);
            musicPlayer.prepareAsync();
            // audioPath is set only when the player accepts url without throwing, so a url that
            // fails here is never recorded.
            FlutterCodeEditorHandler.audioPath = url;
        } catch (Exception e) {
            Log.e("shortVideo", "can't play " + url, e);
        }
    }

    @Override
    protected void onDestroy() {
        // The check keeps an older editor's teardown from clearing a newer editor's instance.
        if (instance == this) {
            instance = null;
        }
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        MediaManager manager = MediaManager.instance();
        // Nulling the field means the next E() creates its player without touching this released
        // one.
        if (manager.mediaPlayer != null) {
            manager.mediaPlayer.release();
            manager.mediaPlayer = null;
        }
        super.onDestroy();
    }
}
