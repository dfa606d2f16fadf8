/*
 * Serializable holder for one definition: its VideoDefinition, a CDNInfo array read from the
 * cdn_list key, and a size.
 */
package com.zenberix.wzzbvideoplayer.bean;

import com.google.gson.annotations.SerializedName;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;

import java.io.Serializable;

public class PlayItem implements Serializable {

    public VideoDefinition definition;

    @SerializedName("cdn_list")
    public CDNInfo[] cdnList;

    public long size;

}
