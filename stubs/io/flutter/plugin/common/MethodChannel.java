// Stand-in for the Flutter embedding (not served): the plugin API this app's plugin uses, written from its callers.
package io.flutter.plugin.common;

/** A named channel; {@link #invokeHandler} delivers a call to the registered handler. */
public class MethodChannel {
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;
    private MethodCallHandler handler;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
    }

    /** Hands a call to the handler, or answers notImplemented when none is set. */
    public void invokeHandler(MethodCall call, Result result) {
        if (handler == null) result.notImplemented(); else handler.onMethodCall(call, result);
    }

    public String getName() {
        return name;
    }
}
