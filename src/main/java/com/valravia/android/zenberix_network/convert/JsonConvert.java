package com.valravia.android.zenberix_network.convert;

import com.valravia.android.zenberix_network.model.BaseResponse;
import com.valravia.android.zenberix_network.response.Response;
import com.valravia.android.zenberix_network.utils.Convert;
import com.google.gson.j_2;
import com.google.gson.m_2;

import java.lang.reflect.Type;

/**
 * Reads code, msg and data from a top-level JSON object. clazz is only reported through getClazz
 * and is not used for parsing.
 */
public class JsonConvert<T> implements IConvert<T> {
    private Class<T> clazz;
    private Type     type;

    public JsonConvert(Class<T> type) {
        this.clazz = type;
    }

    @Override public BaseResponse<T> convert(Response<T> response) throws Throwable {
        j_2 jsonElement=Convert.fromJson(response.getBodyString(),j_2.class);
        BaseResponse<T> baseResponse=new BaseResponse<>();

        // Any other top-level JSON value yields a response with default fields.
        if (jsonElement.l()){
            m_2 jsonObject=jsonElement.f();
            baseResponse.code=jsonObject.t("code").d();
            baseResponse.msg=jsonObject.t("msg").i();
            j_2 data=jsonObject.t("data");

            // Unchecked cast: data stays a JSON element rather than a T, and callers get that
            // element at runtime.
            baseResponse.data=(T)data;

        }


        return baseResponse;
    }

    @Override public Class<T> getClazz() {
        return clazz;
    }


}
