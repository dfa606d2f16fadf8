package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Custom attachment of type 26 whose payload is parsed into SysCardMessageBean.
 */
public class SysCardAttachment extends CustomAttachment {
   private SysCardMessageBean sysCardMessageBean;


    SysCardAttachment() {
        super(26);
    }

    @Override
    protected JSONObject packData() {
        String bean = JSON.toJSONString(sysCardMessageBean);
        return JSON.parseObject(bean);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.sysCardMessageBean = JSON.toJavaObject(data, SysCardMessageBean.class);
    }

    public String getContent() {
        // The preview is the card title's text. It is the empty string when nothing has been
        // parsed or the title has no text.
        if (sysCardMessageBean == null || sysCardMessageBean.getTitle() == null) {
            return "";
        }
        String text = sysCardMessageBean.getTitle().getText();
        return text != null ? text : "";
    }


    public SysCardMessageBean getSysCardMessageBean() {
        return sysCardMessageBean;
    }
}
