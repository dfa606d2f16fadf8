/*
 * Read-only accessors shared by an AudioRequest message and its builder; each text field has a
 * String getter and a ByteString getter, and duration is an int.
 */
package speech;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Protobuf interface {@code AudioRequest}
 */
public interface AudioRequestOrBuilder extends
        // @@protoc_insertion_point(interface_extends:AudioRequest)
        MessageOrBuilder {

    String getRequestId();

    /**
     * Same value as getRequestId, as its raw UTF-8 bytes.
     */
    ByteString getRequestIdBytes();

    String getAudioUrl();

    ByteString getAudioUrlBytes();

    String getAudioFormat();

    ByteString getAudioFormatBytes();

    int getDuration();

    String getMsgId();

    ByteString getMsgIdBytes();

    String getToken();

    ByteString getTokenBytes();
}
