package com.valravia.hubble.sdk.mananger;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.service.UploadService;
import com.valravia.hubble.sdk.utils.Logger;

/**
 * Binds the UploadService. Before init there is nothing to bind: events wait in the SDK's cache
 * until initSDK binds the service, so restartHubbleProcess is then a no-op.
 */
public class ProcessManager {
    private static final String TAG = "ProcessManager";
    private Context context;
    private ServiceConnection connection;
    private boolean bound;

    public void init(Context context, ServiceConnection connection) {
        this.context = context.getApplicationContext();
        this.connection = connection;
    }

    public synchronized void startService() {
        if (context == null || connection == null || bound) return;
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra(UploadService.BUNDLE_DATA_DEPLOY_MODE, HubbleStatisticsSDK.hubbleDeployType.name());
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Logger.e(TAG, "bind UploadService failed: " + e.getMessage());
            bound = false;
        }
    }

    /**
     * Binds again when the service went away (or was never bound after init).
     */
    public synchronized void restartHubbleProcess() {
        if (context == null || connection == null) return;
        if (bound && HubbleStatisticsSDK.isInited()) return;
        if (bound) {
            try {
                context.unbindService(connection);
            } catch (Exception ignored) {
            }
            bound = false;
        }
        startService();
    }
}
