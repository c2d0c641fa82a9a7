package lh;

import xh.Messenger;

/**
 * Stand-in for the Flutter engine: the plugin binding of one engine.
 */
public class a {
    private final Messenger messenger;

    public a(Messenger messenger) {
        this.messenger = messenger;
    }

    /** The engine's messenger. */
    public Messenger f() {
        return messenger;
    }
}
