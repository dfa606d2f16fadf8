/*
 * Holds the Gson-decoded reply to an order-status query, mapping the JSON snake_case keys onto the
 * fields of the nested Data object.
 */
package com.baijiahulian.pay.sdk.api.model;

import com.google.gson.annotations.SerializedName;

public class PayOrderStatusModel extends BaseResultModel {

    public Data data;

    public static class Data {
        @SerializedName("purchase_id")
        public String purchaseId;
        @SerializedName("status")
        public int status;
        @SerializedName("need_pay_money")
        public String needPayMoney;
        @SerializedName("course_name")
        public String courseName;
        @SerializedName("course_type")
        public String courseType;
    }

    @Override
    public Object getResult() {
        // The decoded Data is exposed through the base class's generic result accessor.
        return data;
    }
}
