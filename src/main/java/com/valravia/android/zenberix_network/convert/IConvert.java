package com.valravia.android.zenberix_network.convert;

import com.valravia.android.zenberix_network.model.BaseResponse;
import com.valravia.android.zenberix_network.response.IResponse;
import com.valravia.android.zenberix_network.response.Response;

/**
 * Turns a raw response into code/msg/data. getClazz names the type the data is read as (null: as it is).
 * Converters read either the whole response or only its body string.
 */
public interface IConvert<T> {

    default BaseResponse<T> convert(Response<T> response) throws Throwable {
        return convert((IResponse) response);
    }

    default BaseResponse<T> convert(IResponse response) throws Throwable {
        throw new UnsupportedOperationException("convert");
    }

    Class<T> getClazz();
}
