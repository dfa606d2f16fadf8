/*
 * Thin wrapper over one IMessageManager. Most calls become fire-and-forget, because a
 * RemoteException is printed and then dropped. init, sendPendingMessages and sendAppStartEvent
 * rethrow instead, so their callers must handle the failure. The wrapper keeps no state beyond the
 * manager reference and adds no threading or retries.
 */
package com.valravia.hubble.sdk;

import android.os.RemoteException;

import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.model.SystemInfo;

import java.util.HashMap;

/**
 * The SDK's side of the bound UploadService: each call goes to the service; a dead binder is
 * reported and the call dropped (the SDK rebinds on onServiceDisconnected).
 */
public class MessageManagerImpl {
    /**
     * Fixed at construction, so talking to a different manager instance requires a new wrapper.
     */
    private final IMessageManager manager;

    public MessageManagerImpl(IMessageManager manager) {
        this.manager = manager;
    }

    /**
     * Throws rather than swallowing, so the caller can tell when the initial configuration did not
     * reach the service.
     */
    public void init(boolean restrictNetwork, int reportNetwork, String reportMode, int delayCount, int reportCount,
                     String logLevel, boolean enableCollectUserData, SystemInfo systemInfo, AppInfo appInfo) throws RemoteException {
        manager.init(restrictNetwork, reportNetwork, reportMode, delayCount, reportCount, logLevel,
                enableCollectUserData, systemInfo, appInfo);
    }

    public void addMessage(Message message) {
        try {
            manager.addMessage(message);
        } catch (RemoteException e) {
            // On failure the message is lost, because nothing here retries or re-queues it.
            e.printStackTrace();
        }
    }

    public void singleSend(HashMap<String, String> params) {
        try {
            // The typed HashMap travels as the interface's raw Map parameter.
            manager.singleSend(params);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards to sendDBMessage; the only thing this method adds is the name.
     */
    public void sendPendingMessages() throws RemoteException {
        manager.sendDBMessage();
    }

    /**
     * Like init, this lets RemoteException reach the caller.
     */
    public void sendAppStartEvent() throws RemoteException {
        manager.sendAppStartEvent();
    }

    public void setTimeTaskInterval(int interval) {
        try {
            manager.setTimeTaskInterval(interval);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Timer control swallows failures, so a failed start or stop is visible only in the printed
     * stack trace.
     */
    public void startTimerTask() {
        try {
            manager.startTimerTask();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void stopTimerTask() {
        try {
            manager.stopTimerTask();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setReportCount(int reportCount) {
        try {
            manager.setReportCount(reportCount);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setReportNetwork(int network) {
        try {
            manager.setReportNetwork(network);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setRestrictNetwork(boolean restrict) {
        try {
            manager.setRestrictNetwork(restrict);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setDelayCount(int delayCount) {
        try {
            manager.setDelayCount(delayCount);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setDebug(String logLevel) {
        try {
            manager.setDebug(logLevel);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setDefaultAppInfo(AppInfo appInfo) {
        try {
            manager.setDefaultAppInfo(appInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setSystemInfo(SystemInfo systemInfo) {
        try {
            manager.setSystemInfo(systemInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setEnableCollectUserData(boolean enable) {
        try {
            manager.setEnableCollectUserData(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
