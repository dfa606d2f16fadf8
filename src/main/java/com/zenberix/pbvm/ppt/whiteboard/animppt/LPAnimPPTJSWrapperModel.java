package com.zenberix.pbvm.ppt.whiteboard.animppt;

import com.google.gson.m_2;
import com.zenberix.pbvm.models.BaseDataModel;

/**
 * 包装的Model
 */

public class LPAnimPPTJSWrapperModel extends BaseDataModel {
    //消息体
    public m_2 data;
    //前端发来的消息标识
    public String name;
}
