/*
 * Serializable holder for an envelope's message, name, type code, id and cover, with plain getters
 * and setters and a toString for logging.
 */
package com.ixtavan.ei.message.data.vo;

import androidx.annotation.Keep;

import com.ixtavan.ei.common.data.vo.RedPacketCover;

import java.io.Serializable;

@Keep
public class EnvelopeBean implements Serializable {
    private String envelopeMessage;
    private String envelopeName;
    /**
     * Defaults to 0 when never set.
     */
    private int envelopeType;
    /**
     * A boxed Long, so it is null until set, and toString then prints null.
     */
    private Long envelopesID;
    private RedPacketCover redPacketCover;

    public String getEnvelopeMessage() {
        return envelopeMessage;
    }

    public String getEnvelopeName() {
        return envelopeName;
    }

    public int getEnvelopeType() {
        return envelopeType;
    }

    public Long getEnvelopesID() {
        return envelopesID;
    }

    public RedPacketCover getRedPacketCover() {
        return redPacketCover;
    }

    public void setEnvelopeMessage(String s) {
        envelopeMessage = s;
    }

    public void setEnvelopeName(String s) {
        envelopeName = s;
    }

    public void setEnvelopeType(int num) {
        envelopeType = num;
    }

    public void setEnvelopesID(Long l) {
        envelopesID = l;
    }

    public void setRedPacketCover(RedPacketCover redPacketCover) {
        this.redPacketCover = redPacketCover;
    }

    @Override
    public String toString() {
        return "EnvelopeBean{" +
                "envelopesID=" + envelopesID +
                ", envelopeMessage='" + envelopeMessage + '\'' +
                ", envelopeName='" + envelopeName + '\'' +
                ", envelopeType=" + envelopeType +
                ", redPacketCover=" + redPacketCover +
                '}';
    }
}
