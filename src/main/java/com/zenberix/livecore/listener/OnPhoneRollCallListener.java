package com.zenberix.livecore.listener;

/**
 * Roll call: the room asks the user to answer within duration seconds; call() answers.
 */
public interface OnPhoneRollCallListener {
    void onRollCall(long duration, RollCall rollCall);

    void onRollCallTimeOut();

    interface RollCall {
        void call();
    }
}
