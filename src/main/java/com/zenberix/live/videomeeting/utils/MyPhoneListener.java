/*
 * Turns the platform's call-state callbacks into three enum states and passes each one to the
 * PhoneStateListener given to the constructor. Idle maps to HANGUP, ringing to RING and off-hook
 * to CONNECT. Any other state value is ignored.
 */
package com.zenberix.live.videomeeting.utils;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

public class MyPhoneListener extends android.telephony.PhoneStateListener {

    /**
     * Must be non-null, because onCallStateChanged calls it without a null check.
     */
    private PhoneStateListener phonestateListener;

    public enum  PHONESTATE {
        PHONE_STATE_HANGUP,
        PHONE_STATE_RING,
        PHONE_STATE_CONNECT
    }

    public MyPhoneListener(PhoneStateListener listener) {
        super();
        phonestateListener = listener;
    }

    public interface PhoneStateListener {
        void onPhoneStateChanged(PHONESTATE state);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // The incoming number is not forwarded; listeners only get the mapped state.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                //挂断电话
                phonestateListener.onPhoneStateChanged(PHONESTATE.PHONE_STATE_HANGUP);
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                //响铃状态
                phonestateListener.onPhoneStateChanged(PHONESTATE.PHONE_STATE_RING);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //接通电话
                phonestateListener.onPhoneStateChanged(PHONESTATE.PHONE_STATE_CONNECT);
                break;
        }
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        // Only defers to the superclass; service-state changes are not reported to the listener.
        super.onServiceStateChanged(serviceState);
    }
}
