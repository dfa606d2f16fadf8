package jalnedex;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * <pre>
 * 消息已读回执请求数据
 * </pre>
 *
 * Protobuf interface {@code jalnedex.TeamMessageReceiptSaveRequest}
 */
public interface TeamMessageReceiptSaveRequestOrBuilder extends
        // @@protoc_insertion_point(interface_extends:jalnedex.TeamMessageReceiptSaveRequest)
        MessageOrBuilder {

    /**
     * <pre>
     * 接收消息群ID:im_id
     * </pre>
     *
     * @return The teamImId.
     */
    String getTeamImId();
    /**
     * <pre>
     * 接收消息群ID:im_id
     * </pre>
     *
     * @return The bytes for teamImId.
     */
    ByteString
    getTeamImIdBytes();

    /**
     * <pre>
     * 消息ID，IM消息ID
     * </pre>
     *
     * @return The messageId.
     */
    String getMessageId();
    /**
     * <pre>
     * 消息ID，IM消息ID
     * </pre>
     *
     * @return The bytes for messageId.
     */
    ByteString
    getMessageIdBytes();

    /**
     * <pre>
     * 发送消息用户ID
     * </pre>
     *
     * @return The fromImCode.
     */
    String getFromImCode();
    /**
     * <pre>
     * 发送消息用户ID
     * </pre>
     *
     * @return The bytes for fromImCode.
     */
    ByteString
    getFromImCodeBytes();

    /**
     * <pre>
     * 已读时间
     * </pre>
     *
     * @return The receiptTime.
     */
    long getReceiptTime();
}
