package xh;

import java.util.Map;

/**
 * Stand-in for the Flutter engine: one method call on a channel.
 */
public class k_2 {
    /** The method name. */
    public final String a;
    /** The arguments. */
    public final Object b;

    public k_2(String method, Object arguments) {
        a = method;
        b = arguments;
    }

    /**
     * One argument of a Map; null when the arguments are no Map or lack the key.
     */
    @SuppressWarnings("unchecked")
    public <T> T a(String key) {
        // Arguments that are not a Map give null; Flutter's MethodCall throws ClassCastException.
        return b instanceof Map ? (T) ((Map<?, ?>) b).get(key) : null;
    }
}
