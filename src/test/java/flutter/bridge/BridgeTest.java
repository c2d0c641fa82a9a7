/*
 * Each test gets a fresh MainActivity with the Dart helper listening. It then either sends calls
 * to the native handlers and checks the reply strings, or calls FlutterCodeEditorHandler's static
 * methods and checks what reached Dart. The messenger runs handlers at once, so replies and
 * received calls are checked straight after each call without idling the looper. Recording state
 * lives in static fields of FlutterCodeEditorHandler, which recording() sets before each use so a
 * test does not depend on values left by another.
 */
package flutter.bridge;

import static com.valvoro.study.Dart.EDITOR;
import static com.valvoro.study.Dart.NATIVE;
import static com.valvoro.study.Dart.UI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valvoro.study.Dart;
import com.valvoro.study.MainActivity;
import com.valvoro.study.shortVideo.base.MyApplication;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xh.k_2;

/** The start, and the calls between Dart and MainActivity's channels. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private Dart dart;

    @Before
    public void start() {
        dart = Dart.start();
    }

    @Test
    public void startJoinsTheThreeChannels() {
        assertNotNull(MyApplication.appContext);
        assertSame(dart.activity, FlutterCodeEditorHandler.getMainActivity());
        // "success " with a trailing space is "success " plus an empty result. "success null"
        // below comes from a null result.
        assertEquals("success ", dart.send(NATIVE, "filePathUri", ""));
        assertEquals("success true", dart.send(EDITOR, "compile", "main() {}"));
        assertEquals("success null", dart.send(UI, "closeLiveWindow", ""));
    }

    @Test
    public void unknownMethods() {
        assertEquals("notImplemented", dart.send(NATIVE, "noSuchMethod", ""));
        // On UI an unknown method gets no reply at all, so send returns null, while NATIVE answers
        // notImplemented.
        assertNull(dart.send(UI, "noSuchMethod", ""));
    }

    @Test
    public void editorChannelCompilesOnly() {
        assertEquals("success true", dart.send(EDITOR, "compile", "main() {}"));
        assertEquals("notImplemented", dart.send(EDITOR, "run", "main() {}"));
    }

    @Test
    public void nativeEventsReachDart() {
        FlutterCodeEditorHandler.selectAudio();
        FlutterCodeEditorHandler.saveCode("main.dart", "main() {}", "1700000000");
        FlutterCodeEditorHandler.notifySoapkUpdate(3, 4, 1);
        // The count is checked without awaitReceived, so all three calls reach Dart before each
        // static call returns.
        assertEquals(3, dart.received.size());
        assertCall("selectAudio", "", dart.received.get(0));
        assertCall("saveCodeEvent", Map.of("fileName", "main.dart", "codeText", "main() {}", "fileTime", "1700000000"), dart.received.get(1));
        // The ints 3, 4 and 1 arrive as the strings "3", "4" and "1".
        assertCall("updateSOAPKFinish", Map.of("maxVer", "3", "minVer", "4", "state", "1"), dart.received.get(2));
    }

    @Test
    public void recordVideoFinishRepliesClearTheRecording() {
        recording();
        FlutterCodeEditorHandler.sendRecordVideoFinish();
        assertCall("recordVideoFinish", Map.of("videoPath", "v.mp4", "coverPath", "c.jpg"), dart.received.get(0));
        // Concatenating the three paths gives "" only when all of them are empty, so one check
        // covers all three.
        assertEquals("", FlutterCodeEditorHandler.videoPath + FlutterCodeEditorHandler.coverPath + FlutterCodeEditorHandler.audioPath);
        assertFalse(FlutterCodeEditorHandler.processing);

        recording();
        dart.answer = "error";
        FlutterCodeEditorHandler.sendRecordVideoFinish();
        // When Dart answers with an error, the paths stay as set ("v.mp4" + "c.jpg" + "a.mp3").
        // processing is cleared either way.
        assertEquals("v.mp4c.jpga.mp3", FlutterCodeEditorHandler.videoPath + FlutterCodeEditorHandler.coverPath + FlutterCodeEditorHandler.audioPath);
        assertFalse(FlutterCodeEditorHandler.processing);
    }

    @Test
    public void restartAppRestartsTheLauncherThenExits() {
        // exitStatus catches the exit, so the restart intent can still be read from the started
        // queue afterwards. The flags must be exactly NEW_TASK and CLEAR_TASK.
        assertEquals(Integer.valueOf(0), Dart.exitStatus(FlutterCodeEditorHandler::restartApp));
        Intent restart = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    private static void recording() {
        FlutterCodeEditorHandler.videoPath = "v.mp4";
        FlutterCodeEditorHandler.coverPath = "c.jpg";
        FlutterCodeEditorHandler.audioPath = "a.mp3";
        FlutterCodeEditorHandler.processing = true;
    }

    private static void assertCall(String method, Object arguments, k_2 call) {
        assertEquals(method, call.a);
        assertEquals(arguments, call.b);
    }
}
