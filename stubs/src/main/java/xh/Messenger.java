package xh;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter engine: the messenger of one engine. It passes calls in-process
 * between the native handler and the Dart-side handler of each channel name; a side with no
 * handler answers not implemented, as Flutter does.
 */
public class Messenger {

    private static final l_2.d_2 NO_REPLY = new l_2.d_2() {
        public void a(Object result) {
        }

        public void a(String code, String message, Object details) {
        }

        public void a() {
        }
    };

    private final Map<String, l_2.c> nativeHandlers = new HashMap<>();
    private final Map<String, l_2.c> dartHandlers = new HashMap<>();

    public void setNativeHandler(String channel, l_2.c handler) {
        nativeHandlers.put(channel, handler);
    }

    /** Sets the handler that plays Dart's part on a channel. */
    public void setDartHandler(String channel, l_2.c handler) {
        dartHandlers.put(channel, handler);
    }

    /** A call from Dart to the native handler. */
    public void invokeNative(String channel, k_2 call, l_2.d_2 reply) {
        send(nativeHandlers.get(channel), call, reply);
    }

    /** A call from native code to Dart. */
    public void invokeDart(String channel, k_2 call, l_2.d_2 reply) {
        send(dartHandlers.get(channel), call, reply);
    }

    private static void send(l_2.c handler, k_2 call, l_2.d_2 reply) {
        l_2.d_2 to = reply != null ? reply : NO_REPLY;
        if (handler == null) {
            to.a();
        } else {
            // The handler runs at once on the caller's thread, so any reply is already in place
            // when the call returns. Flutter's channels deliver calls and replies asynchronously.
            handler.a(call, to);
        }
    }
}
