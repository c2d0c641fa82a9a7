/*
 * Exercises the windows that Dart asks for. Each test starts MainActivity with Dart listening and
 * sends a channel call. It then takes the activity MainActivity started from its shadow queue and
 * builds it from that intent, so the screen runs with the extras MainActivity put in. PathProvider
 * answers media queries on the media.test authority, and filePathUri and the recorder rely on it
 * to turn content URIs into paths. Robolectric's media shadows need their data registered before a
 * path is used, and idle() delivers their callbacks.
 */
package flutter.bridge;

import static com.valvoro.study.Dart.NATIVE;
import static com.valvoro.study.Dart.UI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.valvoro.study.Dart;
import com.valvoro.study.MainActivity;
import com.valvoro.study.activity.LiveStreamActivity;
import com.valvoro.study.shortVideo.whole.record.RecorderActivity;
import com.valvoro.study.shortVideo.whole.videoPlayer.VideoPlayerActivity2;

import java.io.File;
import java.util.Map;

import media.MediaManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import window.FlutterWindowManager;

/** The native screens and windows that Dart opens and closes on MainActivity's channels. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Dart dart;

    /** Resolves content://media.test/video/N to /videos/N.mp4. */
    public static class PathProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            cursor.addRow(new Object[]{"/videos/" + uri.getLastPathSegment() + ".mp4"});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void start() {
        // It is registered under the media.test authority that every content URI below uses.
        Robolectric.setupContentProvider(PathProvider.class, "media.test");
        dart = Dart.start();
    }

    @Test
    public void recordWindowRecordsThroughTheCamera() throws Exception {
        // These are leftover files in the three private dirs. recordWindow is expected to delete
        // them and to clear audioPath.
        File[] old = new File[3];
        String[] dirs = {"tmpVideo", "mergeVideo", "resultVideo"};
        for (int i = 0; i < 3; i++) {
            old[i] = new File(dart.activity.getDir(dirs[i], Context.MODE_PRIVATE), "old.mp4");
            assertTrue(old[i].createNewFile());
        }
        FlutterCodeEditorHandler.audioPath = "a.mp3";
        dart.send(NATIVE, "recordWindow", null);
        for (File file : old) {
            assertFalse(file.exists());
        }
        assertEquals("", FlutterCodeEditorHandler.audioPath);

        RecorderActivity recorder = openStarted(RecorderActivity.class);
        // The recorder is expected to ask for video capture, for a result, as soon as it is set
        // up.
        Intent camera = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        // This registers a 4x4 frame at time 1 for the resolved path. Without it, the retriever
        // has no frame to give the recorder as a cover.
        ShadowMediaMetadataRetriever.addFrame("/videos/7.mp4", 1, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // receiveResult delivers the result at once. The data URI resolves through PathProvider to
        // /videos/7.mp4.
        shadowOf(recorder).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.test/video/7")));
        assertTrue(recorder.isFinishing());
        assertEquals("recordVideoFinish", dart.received.get(0).a);
        Map<?, ?> recorded = (Map<?, ?>) dart.received.get(0).b;
        assertEquals("/videos/7.mp4", recorded.get("videoPath"));
        File cover = new File((String) recorded.get("coverPath"));
        assertTrue(cover.getPath().endsWith(".jpg") && cover.length() > 0);
        // The cover must be a nonempty .jpg written into the private resultVideo dir.
        assertEquals(dart.activity.getDir("resultVideo", Context.MODE_PRIVATE), cover.getParentFile());

        // The second recorder is built directly. Cancelling finishes it and sends nothing to Dart,
        // so the count stays 1.
        RecorderActivity cancelled = Robolectric.buildActivity(RecorderActivity.class).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertEquals(1, dart.received.size());
    }

    @Test
    public void editVideoWindowPlaysThePath() {
        VideoPlayerActivity2 editor = openEditor("/videos/1.mp4");
        MediaPlayer player = MediaManager.instance().mediaPlayer;
        // After openEditor's idle, the shared player is expected to hold the path as its data
        // source and to be playing.
        assertEquals(DataSource.toDataSource("/videos/1.mp4"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        editor.findViewById(com.valvoro.study.R.id.video_player).performClick();
        assertFalse(player.isPlaying());
        editor.findViewById(com.valvoro.study.R.id.select_music).performClick();
        assertEquals("selectAudio", dart.received.get(0).a);
    }

    @Test
    public void closeAudioWindowClosesTheNewestWindowAndPlaysTheMusic() {
        VideoPlayerActivity2 editor = openEditor("/videos/1.mp4");
        MediaPlayer earlier = null;
        for (String channel : new String[]{NATIVE, UI}) {
            // The number in the URL is the length of the channel name, so the two rounds use
            // different URLs only if the names differ in length. Each URL gets media info before
            // the music player loads it.
            String url = "http://music.test/" + channel.length() + ".mp3";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
            // A live window is opened first so that closeAudioWindow has a window to finish.
            LiveStreamActivity window = openLiveWindow();
            assertEquals("success null", dart.send(channel, "closeAudioWindow", url));
            assertTrue(window.isFinishing());
            idle();
            assertEquals(url, FlutterCodeEditorHandler.audioPath);
            assertEquals(DataSource.toDataSource(url), shadowOf(editor.musicPlayer).getDataSource());
            assertTrue(editor.musicPlayer.isPlaying() && editor.musicPlayer.isLooping());
            // The music volume comes from the static FlutterCodeEditorHandler.volume.
            assertEquals(FlutterCodeEditorHandler.volume, shadowOf(editor.musicPlayer).getLeftVolume(), 0);
            if (earlier != null) {
                // The previous round's music player must be in state END once a new one takes its
                // place.
                assertEquals(ShadowMediaPlayer.State.END, shadowOf(earlier).getState());
            }
            earlier = editor.musicPlayer;
        }
        // An empty URL leaves the last music player in place.
        dart.send(NATIVE, "closeAudioWindow", "");
        assertEquals(earlier, editor.musicPlayer);
    }

    @Test
    public void closeLiveWindowOnBothChannels() {
        LiveStreamActivity first = openLiveWindow();
        dart.send(NATIVE, "closeLiveWindow", null);
        assertTrue(first.isFinishing());

        LiveStreamActivity second = openLiveWindow();
        // This close goes through the live window's own messenger on UI, so that engine must
        // register a UI handler as well.
        Dart.send(second, UI, "closeLiveWindow", null);
        assertTrue(second.isFinishing());
    }

    @Test
    public void filePathUriResolvesEachUri() {
        assertEquals("success /videos/1.mp4,/videos/2.mp4", dart.send(NATIVE, "filePathUri", "content://media.test/video/1,content://media.test/video/2"));
        // A URI on an authority with no provider gives an empty entry, yet its place in the list
        // is kept, giving ",/videos/3.mp4".
        assertEquals("success ,/videos/3.mp4", dart.send(NATIVE, "filePathUri", "content://nobody/1,content://media.test/video/3"));
    }

    @Test
    public void appRestartRestartsTheLauncherThenExits() {
        assertEquals(Integer.valueOf(0), Dart.exitStatus(() -> dart.send(NATIVE, "appRestart", null)));
        Intent restart = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Only NEW_TASK is required here; BridgeTest's restartApp test checks the exact flags.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void exitAppClosesAllWindowsThenExits() {
        LiveStreamActivity first = openLiveWindow();
        LiveStreamActivity second = openLiveWindow();
        // exitApp is expected to finish every open live window and to exit with status 0.
        assertEquals(Integer.valueOf(0), Dart.exitStatus(() -> dart.send(NATIVE, "exitApp", null)));
        assertTrue(first.isFinishing() && second.isFinishing());
    }

    @Test
    public void openLiveStreamOpensTheLivePageAsAWindow() {
        dart.send(NATIVE, "openLiveStream", null);
        LiveStreamActivity live = openStarted(LiveStreamActivity.class);
        // The route travels in the intent extra, which the activity reads back as its initial
        // route.
        assertEquals("LiveStream_Page", live.getInitialRoute());
        // closeWindow is static and takes no window, yet it must finish the live window opened
        // above.
        FlutterWindowManager.closeWindow();
        assertTrue(live.isFinishing());
    }

    /**
     * This must follow a call that started an activity. With the queue empty, the intent is null
     * and getComponent throws.
     */
    private <T extends Activity> T openStarted(Class<T> screen) {
        Intent intent = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private VideoPlayerActivity2 openEditor(String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        dart.send(NATIVE, "editVideoWindow", path);
        VideoPlayerActivity2 editor = openStarted(VideoPlayerActivity2.class);
        // idle() delivers the player's prepare, so playback has already begun when the editor is
        // returned.
        idle();
        return editor;
    }

    private LiveStreamActivity openLiveWindow() {
        // The window is built straight from its own intent, bypassing MainActivity's started
        // queue, so each call adds exactly one open window.
        Intent intent = LiveStreamActivity.intentBuilder(LiveStreamActivity.class).a("LiveStream_Page").a(dart.activity);
        return Robolectric.buildActivity(LiveStreamActivity.class, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
