package com.zenberix.wzzbvideoplayer.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One CDN of a play item: its name and its (encoded) URL.
 */
public class CDNInfo implements Serializable {
    @SerializedName("cdn")
    public String cdn;
    @SerializedName("enc_url")
    public String enc_url;
    @SerializedName("url")
    public String url;
    @SerializedName("size")
    public long size;
}
