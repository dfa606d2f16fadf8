/*
 * Maps one graffiti shape: its points as a single string, stroke and fill styles, line width, a
 * smoothing flag, a numeric type and the author's name and number.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPGraffitiShapeModel extends LPDataModel{
    @SerializedName("smooth")
    public boolean smooth;

    @SerializedName("points")
    public String points;

    @SerializedName("number")
    public String number;

    @SerializedName("line_width")
    public float lineWidth;

    @SerializedName("fill_style")
    public String fillStyle;

    @SerializedName("stroke_style")
    public String strokeStyle;

    @SerializedName("user_name")
    public String userName;

    @SerializedName("user_number")
    public String userNumber;

    @SerializedName("type")
    public int type;
}
