/*
 * Replays a script of channel calls against a live MainActivity and prints what each one caused:
 * the reply from Dart.send, the calls that then reached Dart, and the activities started.
 * Dart.received and the activity's started-activity queue are both read incrementally, so each
 * printed block shows only what that one call produced.
 */
package com.valvoro.study;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import flutter.bridge.FlutterNativeHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import xh.k_2;

/**
 * The example: starts MainActivity and, doing Dart's part, sends the calls in the system property
 * "calls", separated by ';', each "CHANNEL METHOD [ARGUMENT]" (CHANNEL as flutterToNative,
 * flutterUIPluginCallBack or flutterNativeToDart; an ARGUMENT of key=value pairs joined by '&'
 * is sent as a Map). Prints each reply, each call that reaches Dart and each screen started.
 * Not run by a plain mvn test; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws InterruptedException {
        Dart dart = Dart.start();
        System.out.println("started " + dart.activity.getClass().getName());
        ShadowActivity screens = shadowOf(dart.activity);
        for (String line : System.getProperty("calls", "").split(";")) {
            // The split keeps at most three words, so an argument may contain spaces. An empty or
            // one-word entry is skipped, including the single "" left when the property is unset.
            String[] words = line.trim().split(" ", 3);
            if (words.length < 2) {
                continue;
            }
            String channel = FlutterNativeHandler.basePackage + "/" + words[0];
            Object argument = words.length > 2 ? argument(words[2]) : null;
            System.out.println("> " + words[0] + " " + words[1] + (argument != null ? " " + argument : ""));
            int seen = dart.received.size();
            String[] reply = {null};
            // The reply goes through a one-slot array because the lambda can only capture
            // effectively final variables. If the call exits the process, exitStatus catches it
            // and the slot stays null, so "none" is printed.
            Integer exit = Dart.exitStatus(() -> reply[0] = dart.send(channel, words[1], argument));
            // Waits up to 200 ms (20 rounds of 10 ms) for one more call to reach Dart. A call that
            // never reaches Dart costs the full wait.
            dart.awaitReceived(seen + 1, 200);
            System.out.println("  reply: " + (reply[0] != null ? reply[0] : "none"));
            for (k_2 call : dart.received.subList(seen, dart.received.size())) {
                System.out.println("  to Dart: " + call.a + " " + call.b);
            }
            // Drains every activity started during this call. Explicit intents are named by class
            // and implicit ones by action.
            for (Intent screen; (screen = screens.getNextStartedActivity()) != null; ) {
                System.out.println("  screen: " + (screen.getComponent() != null ? screen.getComponent().getClassName() : screen.getAction())
                        + (screen.getExtras() != null ? " " + screen.getExtras() : ""));
            }
            if (exit != null) {
                System.out.println("  exit(" + exit + ")");
                return;
            }
        }
    }

    /**
     * Text without '=' is sent as a plain string. Otherwise every pair needs an '=', because kv[1]
     * is read unchecked. Values made only of digits, with an optional minus, become Integer, so
     * "id=7&name=x" gives {id=7, name=x} with 7 an Integer. A digit string beyond int range makes
     * Integer.valueOf throw.
     */
    private static Object argument(String text) {
        if (!text.contains("=")) {
            return text;
        }
        Map<String, Object> map = new HashMap<>();
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], kv[1].matches("-?\\d+") ? (Object) Integer.valueOf(kv[1]) : kv[1]);
        }
        return map;
    }
}
