/*
 * Maps an expression entry and exposes it through IExpressionModel; each getter returns its field
 * unchanged, with nameEn and text read from name_en and text.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.imodels.IExpressionModel;

public class LPExpressionModel implements IExpressionModel {

    /**
     * Has no SerializedName, so Gson fills it only from a JSON key spelled key.
     */
    public String key;

    @SerializedName("name_en")
    public String nameEn;

    @SerializedName("text")
    public String text;
    public String url;
    public String name;


    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNameEn() {
        return nameEn;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
