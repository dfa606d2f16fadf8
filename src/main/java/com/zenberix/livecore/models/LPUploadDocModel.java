/*
 * Result of a document upload: the file id and extension, name, sn and key strings, size, width
 * and height, and url.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPUploadDocModel {

    /**
     * fid : 5693352857201
     * fext : pptx
     * sn : 96f618d83e284c84f4ba83c3d665c6c1
     * key : f8894a40e0864976826b6eb3df7e7f01
     */

    @SerializedName("fid")
    public long fileId;
    @SerializedName("fext")
    public String fext;
    @SerializedName("name")
    public String name;
    @SerializedName("sn")
    public String sn;
    @SerializedName("key")
    public String key;

    @SerializedName("size")
    public long size; // bytes

    @SerializedName("height")
    public int height;

    @SerializedName("width")
    public int width;

    @SerializedName("url")
    public String url;
}
