package com.valravia.hubble;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.valravia.hubble.listener.DidListener;
import com.valravia.hubble.listener.IDListener;
import com.valravia.hubble.listener.OAIDListener;
import com.valravia.hubble.sdk.utils.MD5;

import java.util.UUID;

/**
 * The device ids the SDK reports. No OAID provider is present here, so the OAID is never supported;
 * the IMEI needs a permission the app does not ask for and stays empty. The did is derived from the
 * Android id and a UUID kept for this install.
 */
public class HubbleIDHelper {
    private static volatile HubbleIDHelper instance;
    private final Context context;
    private final SharedPreferences sp;

    private HubbleIDHelper(Context context) {
        this.context = context.getApplicationContext();
        this.sp = this.context.getSharedPreferences("hubble_id", Context.MODE_PRIVATE);
    }

    public static HubbleIDHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (HubbleIDHelper.class) {
                if (instance == null) instance = new HubbleIDHelper(context);
            }
        }
        return instance;
    }

    public String getImei() {
        return "";
    }

    public synchronized String getUUIDStr() {
        String uuid = sp.getString("uuid", null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    @SuppressLint("HardwareIds")
    public String getAid() {
        String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return aid == null ? "" : aid;
    }

    public void getOaid(OAIDListener listener) {
        if (listener != null) listener.onResult(false, "");
    }

    /**
     * The did; with the OAID SDK off or unsupported it rests on the Android id and install UUID only.
     */
    public void getDid(DidListener listener, boolean openOaidSdk) {
        if (listener != null) listener.onResult(did());
    }

    public void getHubbleId(IDListener listener) {
        if (listener != null) listener.onResult(did(), "", false);
    }

    public String getDeviceId(Context context) {
        String aid = getAid();
        return TextUtils.isEmpty(aid) ? getUUIDStr() : aid;
    }

    private String did() {
        String did = sp.getString("did", null);
        if (TextUtils.isEmpty(did)) {
            try {
                did = MD5.bytesToHex(MD5.getMD5Bytes(getAid() + getUUIDStr()));
            } catch (Exception e) {
                did = getUUIDStr().replace("-", "");
            }
            sp.edit().putString("did", did).apply();
        }
        return did;
    }
}
