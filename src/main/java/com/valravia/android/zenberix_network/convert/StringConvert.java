/*
 * Parses the whole body as a BaseResponse whose data is a String.
 */
package com.valravia.android.zenberix_network.convert;

import com.valravia.android.zenberix_network.model.BaseResponse;
import com.valravia.android.zenberix_network.response.Response;
import com.valravia.android.zenberix_network.utils.Convert;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class StringConvert implements IConvert<String> {
    @Override
    public BaseResponse<String> convert(Response<String> response) throws Throwable {
            // The anonymous TypeToken subclass captures BaseResponse<String>, so the String type
            // argument survives erasure when passed to Convert.fromJson.
            Type type=new TypeToken<BaseResponse<String>>(){
            }.getType();
        BaseResponse<String> baseResponse=Convert.fromJson(response.getBodyString(),type);
        return baseResponse;
    }

    @Override public Class<String> getClazz() {
        return String.class;
    }
}
