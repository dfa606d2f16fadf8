package com.ixtavan.ei.common.http;

/** The backend's answer envelope without a payload: {code, msg}; code 0 is success. */
public class HttpNoDataResponse {
    public static final int SUCCESS = 0;

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }
}
