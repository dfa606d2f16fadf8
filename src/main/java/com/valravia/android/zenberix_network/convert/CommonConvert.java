/*
 * Parses the response body string as JSON into a raw BaseResponse through Convert.fromJson;
 * getClazz returns null, so no class token is supplied.
 */
package com.valravia.android.zenberix_network.convert;

import com.valravia.android.zenberix_network.model.BaseResponse;
import com.valravia.android.zenberix_network.response.IResponse;
import com.valravia.android.zenberix_network.utils.Convert;

public class CommonConvert<T> implements IConvert<T> {
    @Override
    public BaseResponse<T> convert(IResponse response) throws Throwable {
        return Convert.<BaseResponse>fromJson(response.getBodyString(), BaseResponse.class);
    }

    @Override
    public Class<T> getClazz() {
        return null;
    }
}
