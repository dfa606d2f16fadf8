package com.netease.nim.demo.redpacket;

/**
 * How a red packet is paid (payType): through WeChat, or from the wallet balance.
 */
public enum RedPacketPayTypeEnum {
    WX(1),
    LINGXI(2);

    private final int id;

    RedPacketPayTypeEnum(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }
}
