package xh;

/**
 * Stand-in for the Flutter engine: a method channel, named on a messenger, between the native
 * handler set with a(c) and the Dart side.
 */
public class l_2 {

    /** Handles the calls that arrive on a channel. */
    public interface c {
        void a(k_2 call, d_2 result);
    }

    /** The reply to one call. */
    public interface d_2 {
        /** Success. */
        void a(Object result);

        /** Error. */
        void a(String code, String message, Object details);

        /** Not implemented. */
        void a();
    }

    private final Messenger messenger;
    private final String name;

    public l_2(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the native handler of this channel. */
    public void a(c handler) {
        messenger.setNativeHandler(name, handler);
    }

    /** Calls Dart; the reply may be null. */
    public void a(String method, Object arguments, d_2 reply) {
        // Hands the call object over as is, whereas Flutter's MethodChannel first encodes it to
        // bytes with a codec.
        messenger.invokeDart(name, new k_2(method, arguments), reply);
    }
}
