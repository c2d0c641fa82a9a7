/*
 * Checks four player views against the one MediaPlayer held by MediaManager.instance(), which
 * every view shares, so each assertion reads whatever the latest setUp bound there. Robolectric's
 * ShadowMediaPlayer plays the clip, and callbacks such as prepare and completion wait in the main
 * looper until idle() or idleFor runs it. Listener callbacks append to events in the order they
 * fire, and the tests compare that list.
 */
package com.valvoro.study.shortVideo.whole.jiaozivideo;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.valvoro.study.shortVideo.whole.jiaozivideo.cusomview.MyJZVideoPlayerStandard;
import com.valvoro.study.shortVideo.whole.jiaozivideo.cusomview.SelVideoPlayerStandard;
import com.valvoro.study.shortVideo.whole.jiaozivideo.cusomview.VideoInfoJZVideoPlayerStandard;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import media.MediaManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The four player views on the shared player, at density 3.0. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class PlayerViewsTest {
    private static final String URL = "http://video.test/clip.mp4";
    /**
     * This is the clip length in ms. playToTheEnd advances the clock just past it.
     */
    private static final int DURATION_MS = 2000;

    private Activity activity;
    /**
     * JUnit makes a new instance for each test, so the list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void start() {
        // ShadowMediaPlayer needs media info for a data source before setDataSource accepts it.
        // This clip lasts 2000 ms and has a preparation delay of 0, so it is prepared as soon as
        // the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void myPlayer() {
        MyJZVideoPlayerStandard view = new MyJZVideoPlayerStandard(activity);
        assertEquals(150, bottomMargin(view.X1));
        view.resetBottomMargin();
        assertEquals(0, bottomMargin(view.X1));
        // measure(0, 0) passes UNSPECIFIED specs of size 0, so the expected width can only come
        // from the display.
        view.measure(0, 0);
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), view.getMeasuredWidth());
        assertFalse(view.onTouch(view, touch(MotionEvent.ACTION_DOWN)));

        view.setUp(URL);
        view.mute();
        view.E();
        idle();
        // After idle the prepare callback has run. The player is then expected to loop and play,
        // and muted means a left volume of exactly 0.
        assertTrue(player().isLooping() && player().isPlaying());
        assertEquals(0f, shadowOf(player()).getLeftVolume(), 0);
        view.togglePlayPause();
        assertFalse(player().isPlaying());
        assertEquals(VISIBLE, view.g.getVisibility());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A stream volume of 5 gives unmuteAndStart a nonzero level to apply. The test only
        // requires the resulting volume to be above 0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        view.unmuteAndStart(audio);
        assertTrue(player().isPlaying() && shadowOf(player()).getLeftVolume() > 0);

        view.setHandlerClickVideoPauseListener(pauseListener());
        view.g.performClick();
        view.togglePlayPause();
        view.g.performClick();
        // The two clicks on view.g produce exactly pause and then resume. togglePlayPause between
        // them is expected to add no event.
        assertEquals(List.of("pause", "resume"), events);

        view.setLoop(false, () -> events.add("complete"));
        playToTheEnd();
        // Index 2 relies on the two listener events recorded above. setLoop(false) lets the clip
        // reach its end and fire the callback.
        assertEquals("complete", events.get(2));
        // After a second E(), the assertions expect completionListener to be null and the player
        // to be looping again.
        view.E();
        assertNull(view.completionListener);
        assertTrue(player().isLooping());
    }

    @Test
    public void publicPlayer() {
        PublicVideoJZVideo view = new PublicVideoJZVideo(activity);
        assertEquals(-30, bottomMargin(view.X1));
        assertTrue(view.onTouch(view, touch(MotionEvent.ACTION_UP)));

        view.setUp(URL);
        view.mute();
        view.setHandlerClickVideoPauseListener(pauseListener());
        view.setLoop(false, () -> events.add("complete"));
        idle();
        assertEquals(0f, shadowOf(player()).getLeftVolume(), 0);
        view.g.performClick();
        playToTheEnd();
        // Only the click's pause and then the completion are expected, with no resume in between.
        assertEquals(List.of("pause", "complete"), events);
    }

    @Test
    public void selPlayerTapTogglesPlayback() {
        SelVideoPlayerStandard view = new SelVideoPlayerStandard(activity);
        assertEquals(GONE, view.m.getVisibility());
        assertEquals(VISIBLE, view.X1.getVisibility());
        view.setUp(URL);
        view.E();
        idle();
        // Taps at (0, 0) toggle playback. The first pauses and shows view.g; the second resumes
        // and hides it as INVISIBLE, not GONE.
        view.onTouch(view, touch(MotionEvent.ACTION_UP));
        assertFalse(player().isPlaying());
        assertEquals(VISIBLE, view.g.getVisibility());
        view.onTouch(view, touch(MotionEvent.ACTION_UP));
        assertTrue(player().isPlaying());
        assertEquals(INVISIBLE, view.g.getVisibility());

        view.onTouch(view, touch(MotionEvent.ACTION_DOWN));
        // A drag from y 0 to y 300 between down and up must not toggle, so the player keeps
        // playing.
        view.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 300, 0));
        view.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 300, 0));
        assertTrue(player().isPlaying());
    }

    @Test
    public void infoPlayerHidesControlsAndPlaysWithSound() {
        VideoInfoJZVideoPlayerStandard view = new VideoInfoJZVideoPlayerStandard(activity);
        assertEquals(GONE, view.g.getVisibility());
        assertEquals(GONE, view.Y1.getVisibility());
        assertEquals(150, bottomMargin(view.X1));
        assertTrue(view.onTouch(view, touch(MotionEvent.ACTION_DOWN)));
        view.setUp(URL);
        view.setNeedVoice(false);
        view.E();
        // The test expects full volume right after E(), without idling, even though
        // setNeedVoice(false) was called.
        assertEquals(1f, shadowOf(player()).getLeftVolume(), 0);
    }

    @Test
    public void onPreparedHoldsThePlayerPaused() {
        SelVideoPlayerStandard view = new SelVideoPlayerStandard(activity);
        view.setUp(URL);
        // With setOnPrepared(true), the view is expected to land in STATE_PAUSE once prepared,
        // with the player not playing and view.g shown.
        view.setOnPrepared(true);
        view.E();
        idle();
        assertEquals(JZVideoPlayer.STATE_PAUSE, view.state);
        assertFalse(player().isPlaying());
        assertEquals(VISIBLE, view.g.getVisibility());
    }

    private MyJZVideoPlayerStandard.PauseListener pauseListener() {
        return new MyJZVideoPlayerStandard.PauseListener() {
            public void onPause() {
                events.add("pause");
            }

            public void onResume() {
                events.add("resume");
            }
        };
    }

    private static MediaPlayer player() {
        // The field is read on each call rather than cached, so an assertion sees the player as it
        // is at that moment.
        return MediaManager.instance().mediaPlayer;
    }

    private static int bottomMargin(View view) {
        // The view must sit in a RelativeLayout, or this cast throws ClassCastException.
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).bottomMargin;
    }

    private static MotionEvent touch(int action) {
        return MotionEvent.obtain(0, 0, action, 0, 0, 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void playToTheEnd() {
        idle();
        // idle() first delivers prepare and start. idleFor then moves the looper clock 2000 + 100
        // = 2100 ms, past the clip's end, so completion fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION_MS + 100));
    }
}
