/*
 * Plain Gson-mapped record: a numeric fid read into fileId, plus name, fext, size, width, height,
 * url, key and sn. Unlike the room models, it does not extend BaseDataModel.
 */
package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

public class LPUploadDocModel {
    @SerializedName(value = "fid")
    public long fileId;
    @SerializedName(value = "name")
    public String name;
    @SerializedName(value = "fext")
    public String fext;
    @SerializedName(value = "size")
    public long size;
    @SerializedName(value = "width")
    public int width;
    @SerializedName(value = "height")
    public int height;
    @SerializedName(value = "url")
    public String url;
    @SerializedName(value = "key")
    public String key;
    @SerializedName(value = "sn")
    public String sn;
}
