/*
 * Read-only accessors shared by an AudioResponse message and its builder: one repeated text field
 * with list, count and indexed getters, plus single text, int and boolean fields.
 */
package speech;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Protobuf interface {@code AudioResponse}
 */
public interface AudioResponseOrBuilder extends
        // @@protoc_insertion_point(interface_extends:AudioResponse)
        MessageOrBuilder {

    String getRequestId();

    ByteString getRequestIdBytes();

    List<String> getFixedSentencesList();

    int getFixedSentencesCount();

    /**
     * Valid indexes run from 0 to getFixedSentencesCount() minus one.
     */
    String getFixedSentences(int index);

    ByteString getFixedSentencesBytes(int index);

    String getPendingSentence();

    ByteString getPendingSentenceBytes();

    int getCode();

    boolean getCompleted();

    String getMsg();

    ByteString getMsgBytes();

    String getMsgId();

    ByteString getMsgIdBytes();
}
