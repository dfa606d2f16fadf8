package com.baijiahulian.pay.sdk.api.model;

/**
 * Answer of auth/login: the pay token, its life in seconds, and the user's mobile.
 */
public class LoginModel extends BaseResultModel {
    public Data data;

    public static class Data {
        public String token;
        public long expire_time;
        public String mobile;
    }

    @Override
    public Object getResult() {
        return data;
    }
}
