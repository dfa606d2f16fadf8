package com.netease.nim.demo.redpacket;

/**
 * The kind of a red packet as the gift API numbers it (giftType): random shares of a total, or
 * equal shares of a typed amount each.
 */
public enum RedPacketTypeEnum {
    RANDOM(1),
    NORMAL(2);

    private final int id;

    RedPacketTypeEnum(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }
}
