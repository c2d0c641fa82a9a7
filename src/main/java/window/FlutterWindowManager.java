/*
 * A static stack of activities: closeWindow pops the newest and finishes it, and closeAll repeats
 * that until the stack is empty.
 */
package window;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open Flutter windows, the newest last. A window joins when it is created and leaves
 * when it is destroyed or closed here.
 */
public class FlutterWindowManager {
    private static final List<Activity> windows = new ArrayList<>();

    public static void addWindow(Activity window) {
        windows.add(window);
    }

    public static void removeWindow(Activity window) {
        windows.remove(window);
    }

    /** Closes the newest window; nothing when none is open. */
    public static void closeWindow() {
        if (!windows.isEmpty()) {
            // The window is removed before finish, so its own later onDestroy removal finds
            // nothing; without the removal, closeAll would loop forever on a window still in the
            // list.
            windows.remove(windows.size() - 1).finish();
        }
    }

    public static void closeAll() {
        while (!windows.isEmpty()) {
            closeWindow();
        }
    }
}
