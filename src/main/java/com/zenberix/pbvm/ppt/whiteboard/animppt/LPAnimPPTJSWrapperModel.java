package com.zenberix.pbvm.ppt.whiteboard.animppt;

import com.google.gson.JsonObject;
import com.zenberix.pbvm.models.BaseDataModel;

/**
 * 包装的Model
 */

public class LPAnimPPTJSWrapperModel extends BaseDataModel {
    //消息体
    public JsonObject data;
    //前端发来的消息标识
    public String name;
}
