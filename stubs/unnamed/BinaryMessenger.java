package unnamed;

import java.util.HashMap;

/**
 * Stand-in for the Flutter engine's binary messenger. It routes method calls by channel name
 * between the platform's handlers and the Dart side, which the README's start and the tests play.
 * A call to a channel with no handler answers notImplemented, as Flutter does.
 */
public final class BinaryMessenger {
    private final HashMap<String, MethodChannel.MethodCallHandler> platformHandlers = new HashMap<>();
    private final HashMap<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();

    void setPlatformHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    void invokeOnDart(String channel, MethodCall call, MethodChannelResult result) {
        deliver(dartHandlers.get(channel), call, result);
    }

    /**
     * The Dart side's call of a method on a channel. The reply is filled when the platform answers.
     */
    public Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        deliver(platformHandlers.get(channel), new MethodCall(method, arguments), reply);
        return reply;
    }

    /**
     * The Dart side's handler for what the platform invokes on a channel.
     */
    public void listen(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    private static void deliver(MethodChannel.MethodCallHandler handler, MethodCall call,
                                MethodChannelResult result) {
        if (handler != null) {
            handler.onMethodCall(call, result);
        } else if (result != null) {
            result.notImplemented();
        }
    }

    /**
     * What the Dart side gets back: "success" with its value, "error" with its code, or
     * "notImplemented"; outcome stays null until the platform answers.
     */
    public static final class Reply implements MethodChannelResult {
        public String outcome;
        public Object value;

        @Override
        public void success(Object value) {
            this.outcome = "success";
            this.value = value;
        }

        @Override
        public void error(String code, String message, Object details) {
            this.outcome = "error";
            this.value = code;
        }

        @Override
        public void notImplemented() {
            this.outcome = "notImplemented";
        }

        @Override
        public String toString() {
            return "notImplemented".equals(outcome) ? outcome : outcome + " " + value;
        }
    }
}
