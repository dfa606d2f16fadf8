package com.netease.nim.demo.redpacket;

/**
 * Where a red packet is sent (giftFrom): to a team or to one person.
 */
public enum RedPacketTypeP2PEnum {
    TEAM(1),
    P2P(2);

    private final int id;

    RedPacketTypeP2PEnum(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }
}
