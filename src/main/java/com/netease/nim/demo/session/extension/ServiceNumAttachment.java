/*
 * Holds one message bean that moves whole through fastjson. parseData maps the data onto
 * ServiceNumMessageBean, and packData turns the bean into a JSON string and parses it back into an
 * object. getContent previews the message by the title of its first entry.
 */
package com.netease.nim.demo.session.extension;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class ServiceNumAttachment extends CustomAttachment {
   private ServiceNumMessageBean serviceNumMessageBean;

    /**
     * Package-private, so only classes in this package can create one. It passes 20 to the
     * superclass.
     */
    ServiceNumAttachment() {
        super(20);
    }

    @Override
    protected JSONObject packData() {
        String bean = JSON.toJSONString(serviceNumMessageBean);
        return JSON.parseObject(bean);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.serviceNumMessageBean = JSON.toJavaObject(data, ServiceNumMessageBean.class);
    }

    public String getContent() {
        String content = "";
        if(serviceNumMessageBean == null){
            return content;
        }
        // Returns an empty string when there is no bean, no entries, or an empty first title.
        // Entries after the first are never read.
        ArrayList<ServiceNumMessageBean.PicturesMessageBean> list = serviceNumMessageBean.getEntryList();
        if(null != list && !list.isEmpty() && !TextUtils.isEmpty(list.get(0).getTitle())){
            content = list.get(0).getTitle();
        }

        return content;
    }


    public ServiceNumMessageBean getServiceNumMessageBean() {
        return serviceNumMessageBean;
    }
}
