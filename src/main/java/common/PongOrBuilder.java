/*
 * Read-only access to both fields, shared by Pong and Builder.
 */
package common;

import com.google.protobuf.MessageOrBuilder;

public interface PongOrBuilder extends MessageOrBuilder {
    long getExpireTime();
    long getTimestamp();
}
