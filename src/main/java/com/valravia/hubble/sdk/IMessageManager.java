/*
 * Declares the control surface of the upload service: one init with every reporting setting,
 * single setters, message enqueue and flush, and timer control. Stub supplies only the
 * local-binder plumbing, and implementations provide every method. asInterface accepts only a
 * binder living in the same process, so no marshalling code exists.
 */
package com.valravia.hubble.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.model.SystemInfo;

import java.util.Map;

/**
 * The binder interface of UploadService. The service runs in the app's process, so the binder
 * handed to onServiceConnected is the Stub itself.
 */
public interface IMessageManager extends IInterface {

    void init(boolean restrictNetwork, int reportNetwork, String reportMode, int delayCount, int reportCount,
              String logLevel, boolean enableCollectUserData, SystemInfo systemInfo, AppInfo defaultAppInfo) throws RemoteException;

    /**
     * The Map is raw, so key and value types are unchecked here; MessageManagerImpl passes a
     * HashMap<String, String>.
     */
    void singleSend(Map params) throws RemoteException;

    void setReportCount(int reportCount) throws RemoteException;

    void setRestrictNetwork(boolean restrictNetwork) throws RemoteException;

    void setReportNetwork(int reportNetwork) throws RemoteException;

    void addMessage(Message msg) throws RemoteException;

    void sendDBMessage() throws RemoteException;

    void setDebug(String logLevel) throws RemoteException;

    void setDelayCount(int delayCount) throws RemoteException;

    void setReportMode(String mode) throws RemoteException;

    void setDefaultAppInfo(AppInfo appInfo) throws RemoteException;

    void setSystemInfo(SystemInfo systemInfo) throws RemoteException;

    void setEnableCollectUserData(boolean enableCollectUserData) throws RemoteException;

    void stopTimerTask() throws RemoteException;

    void startTimerTask() throws RemoteException;

    void setTimeTaskInterval(int interval) throws RemoteException;

    void sendAppStartEvent() throws RemoteException;

    abstract class Stub extends Binder implements IMessageManager {
        private static final String DESCRIPTOR = "com.valravia.hubble.sdk.IMessageManager";

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it again.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMessageManager asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process yields no local interface, and with no proxy class to
            // fall back on, the next line fails fast.
            if (local instanceof IMessageManager) return (IMessageManager) local;
            throw new IllegalStateException("UploadService must run in the app's process");
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, which matches the local-only design.
            return this;
        }
    }
}
