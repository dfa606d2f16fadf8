/*
 * Holds red packet status codes as int constants in a nested class. The values run from 1 to 4 and
 * then jump to 10.
 */
package com.netease.nim.demo.session.redpacket;

public class Constants {

    public class RedPacketStatus {
        public static final int NO_GET = 1;
        public static final int GET_IT = 2;
        public static final int GET_NOTHING = 3;
        public static final int ORDER_FAIL = 4;
        public static final int EXPIRED = 10;
    }
}
