package com.zenberix.livecore.launch;

import com.google.gson.annotations.SerializedName;

/**
 * Features the room turns on or off (room/featureConfig, and feature_config of enterinfo).
 */
public class LPFeatureConfig {
    @SerializedName("enable_chat_image")
    public boolean enableChatImage;
    @SerializedName("enable_share")
    public boolean enableShare;
}
