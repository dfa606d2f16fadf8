// Stand-in for the Flutter embedding (not served): the plugin API this app's plugin uses, written from its callers.
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
