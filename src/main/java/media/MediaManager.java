/*
 * A lazily created singleton; instance() is synchronized, so concurrent first calls still get the
 * same manager.
 */
package media;

import android.media.MediaPlayer;

/**
 * Holds the one MediaPlayer that the player views play through.
 */
public class MediaManager {
    private static MediaManager instance;

    /** The shared player; null until a view plays. */
    public MediaPlayer mediaPlayer;

    public static synchronized MediaManager instance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }
}
