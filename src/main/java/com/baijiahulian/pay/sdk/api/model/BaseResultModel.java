package com.baijiahulian.pay.sdk.api.model;

/**
 * The pay API's answer: code 0 is success; getResult gives the answer's data.
 */
public abstract class BaseResultModel {
    public int code;
    public String msg;

    public abstract Object getResult();
}
