package com.baijiahulian.pay.sdk.api.model;

/**
 * Answer of order/getDaifuPayUrl: the page where someone else can pay the order.
 */
public class DaifuModel extends BaseResultModel {
    public Data data;

    public static class Data {
        public String url;
    }

    @Override
    public Object getResult() {
        return data;
    }
}
