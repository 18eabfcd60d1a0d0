package unnamed;

/**
 * Stand-in for Flutter's MethodChannel: a named channel on the engine's messenger.
 */
public final class MethodChannel {
    /**
     * Handles a call that arrives on a channel.
     */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, MethodChannelResult result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * Null removes the handler.
     */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setPlatformHandler(name, handler);
    }

    /**
     * Calls a method on the Dart side; result may be null.
     */
    public void invokeMethod(String method, Object arguments, MethodChannelResult result) {
        messenger.invokeOnDart(name, new MethodCall(method, arguments), result);
    }
}
