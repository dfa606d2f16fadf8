/*
 * Wraps a link card bean as a custom message payload and builds a one-line preview text from it.
 * fastjson serializes the whole bean in both directions.
 */
package com.netease.nim.demo.session.extension;

import android.text.TextUtils;

import com.ixtavan.ei.message.R;
import com.netease.nim.demo.DemoCache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
/**
 * link自定义消息
 */
public class LinkAttachment extends CustomAttachment {

    private ServiceNumMessageBean.PicturesMessageBean picturesMessageBean;

    public LinkAttachment() {
        super(27);
    }

    public LinkAttachment(ServiceNumMessageBean.PicturesMessageBean picturesMessageBean) {
        super(27);
        this.picturesMessageBean = picturesMessageBean;
    }

    /**
     * Appends the first non-empty value of the title and the post URL to the localized prefix, and
     * otherwise appends the original link; for example, an empty title with post URL "u" gives
     * prefix + "u". Without a bean, only the prefix is returned.
     */
    public String getContent() {
        String userName = DemoCache.getContext().getString(R.string.nim_status_bar_link_message);
        if(picturesMessageBean != null){
            String showCon = picturesMessageBean.getTitle();
            if(TextUtils.isEmpty(showCon)){
                showCon = picturesMessageBean.getPostUrl();
            }
            return userName + (TextUtils.isEmpty(showCon)?picturesMessageBean.getOriginalLink():showCon);
        }

        return userName;
    }

    public ServiceNumMessageBean.PicturesMessageBean getPicturesMessageBean() {
        return picturesMessageBean;
    }

    @Override
    protected JSONObject packData() {
        // The bean is turned into a JSON tree, printed to text and parsed back, which yields a
        // JSONObject; the bean must be set before this runs.
        return JSON.parseObject(JSON.toJSON(picturesMessageBean).toString());
    }

    @Override
    protected void parseData(JSONObject data) {
        picturesMessageBean = JSON.toJavaObject(data, ServiceNumMessageBean.PicturesMessageBean.class);
    }

}
