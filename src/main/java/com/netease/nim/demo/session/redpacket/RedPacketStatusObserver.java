/*
 * Single-method callback that receives a changed red packet status as a plain int.
 */
package com.netease.nim.demo.session.redpacket;

public interface RedPacketStatusObserver {

    void onRedPacketStatusChange(int status);

}
