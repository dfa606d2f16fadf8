/*
 * Parses a JSON response body into a BaseResponse by reading the top-level code, msg and data
 * fields.
 */
package com.valravia.android.zenberix_network.convert;

import com.valravia.android.zenberix_network.model.BaseResponse;
import com.valravia.android.zenberix_network.response.Response;
import com.valravia.android.zenberix_network.utils.Convert;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class JsonConvert<T> implements IConvert<T> {
    private Class<T> clazz;
    private Type     type;

    public JsonConvert(Class<T> type) {
        this.clazz = type;
    }

    @Override public BaseResponse<T> convert(Response<T> response) throws Throwable {
        JsonElement jsonElement=Convert.fromJson(response.getBodyString(),JsonElement.class);
        BaseResponse<T> baseResponse=new BaseResponse<>();

        // Arrays and primitives skip this block, leaving a BaseResponse with default fields.
        if (jsonElement.isJsonObject()){
            JsonObject jsonObject=jsonElement.getAsJsonObject();
            JsonElement code=jsonObject.get("code");
            // A missing or JSON-null code or msg keeps its default value.
            if (code!=null&&!code.isJsonNull()) baseResponse.code=code.getAsInt();
            JsonElement msg=jsonObject.get("msg");
            if (msg!=null&&!msg.isJsonNull()) baseResponse.msg=msg.getAsString();
            JsonElement data=jsonObject.get("data");

            // The cast is unchecked, so data holds the raw JsonElement. For example,
            // {"code":0,"msg":"ok","data":{"id":1}} gives code 0, msg "ok" and the JsonObject
            // {"id":1}.
            baseResponse.data=(T)data;

        }


        return baseResponse;
    }

    @Override public Class<T> getClazz() {
        return clazz;
    }


}
