/*
 * Sits between the tests and one FlutterActivity's messenger. send calls a channel's native
 * handler and turns whichever reply callback runs into a string. listen puts a handler on the
 * three channels that records each call native code makes into received and answers according to
 * answer. Because Messenger runs handlers at once, send only sees replies given before
 * invokeNative returns, and awaitReceived covers calls that arrive later through the main looper.
 * exitStatus lets a test run code that calls System.exit.
 */
package com.valvoro.study;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import flutter.bridge.FlutterCodeEditorHandler;
import flutter.bridge.FlutterNativeHandler;
import flutter.bridge.FlutterUIPluginHandler;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import lh.FlutterActivity;

import org.robolectric.Robolectric;

import xh.k_2;
import xh.l_2;

/**
 * Plays Dart's part for the tests and the example: sends calls to the native handlers of an
 * engine, and records and answers the calls that native code makes to Dart.
 */
public class Dart {
    public static final String NATIVE = FlutterNativeHandler.channelName;
    public static final String UI = FlutterUIPluginHandler.channelName;
    public static final String EDITOR = FlutterCodeEditorHandler.channelName;

    public final MainActivity activity;
    /** The calls that reached Dart, oldest first. */
    public final List<k_2> received = new ArrayList<>();
    /** How Dart answers: "success", "error" or anything else for not implemented. */
    public String answer = "success";

    public Dart(MainActivity activity) {
        this.activity = activity;
        listen(activity);
    }

    /**
     * setup takes the activity through create, start and resume before the constructor calls
     * listen. Calls that native code makes to Dart during startup therefore find no Dart handler:
     * the messenger answers them not implemented and they are never recorded.
     */
    public static Dart start() {
        return new Dart(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Answers the calls that native code makes to Dart on engine's channels. */
    public void listen(FlutterActivity engine) {
        for (String channel : new String[]{NATIVE, UI, EDITOR}) {
            engine.getMessenger().setDartHandler(channel, (call, result) -> {
                received.add(call);
                // answer is read when each call arrives, so a test can switch it between calls and
                // affect only later ones. The success value is always true, whatever the call.
                if (answer.equals("success")) {
                    result.a(true);
                } else if (answer.equals("error")) {
                    result.a("failed", "Dart failed", null);
                } else {
                    result.a();
                }
            });
        }
    }

    public String send(String channel, String method, Object arguments) {
        return send(activity, channel, method, arguments);
    }

    /** Calls the native handler; the reply as "success VALUE", "error CODE", "notImplemented" or null. */
    public static String send(FlutterActivity engine, String channel, String method, Object arguments) {
        // This is a one-slot array so the anonymous callback can write into it. It stays null when
        // no callback runs before invokeNative returns, which is how an unanswered call shows up.
        String[] reply = {null};
        engine.getMessenger().invokeNative(channel, new k_2(method, arguments), new l_2.d_2() {
            public void a(Object result) {
                reply[0] = "success " + result;
            }

            public void a(String code, String message, Object details) {
                reply[0] = "error " + code;
            }

            public void a() {
                reply[0] = "notImplemented";
            }
        });
        return reply[0];
    }

    /** Runs the main looper until Dart has received count calls, for at most 5 s. */
    public void awaitReceived(int count) throws InterruptedException {
        awaitReceived(count, 5000);
    }

    /** Runs the main looper until Dart has received count calls, for at most millis. */
    public void awaitReceived(int count, int millis) throws InterruptedException {
        // Each round idles the main looper, then sleeps 10 ms. With millis 200 there are at most
        // 20 rounds. With millis under 10 there are none, so the looper is not run at all.
        for (int i = 0; i < millis / 10 && received.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs action; the status it exits the process with, or null when it does not exit. */
    public static Integer exitStatus(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission lets every other permission check pass. That includes the
            // check made when the finally block puts the previous manager back.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here stops System.exit before the JVM halts. Exit is a
                // SecurityException, which checkExit is allowed to throw, and it carries the
                // status up to the catch below.
                throw new Exit(status);
            }
        });
        try {
            action.run();
            return null;
        } catch (Exit exit) {
            return exit.status;
        } finally {
            System.setSecurityManager(before);
        }
    }

    private static class Exit extends SecurityException {
        final int status;

        Exit(int status) {
            this.status = status;
        }
    }
}
