// Stand-in for the Flutter embedding (not served): the plugin API this app's plugin uses, written from its callers.
package io.flutter.plugin.common;

/** The engine side of a channel; no Flutter engine runs in this build. */
public interface BinaryMessenger {}
