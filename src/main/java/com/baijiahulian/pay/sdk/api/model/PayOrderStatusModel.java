package com.baijiahulian.pay.sdk.api.model;

import com.google.gson.v.c_2;

public class PayOrderStatusModel extends BaseResultModel {

    public Data data;

    /**
     * Fields bind to the snake_case keys named in the annotations; status is numeric, while money
     * and names stay strings.
     */
    public static class Data {
        @c_2("purchase_id")
        public String purchaseId;
        @c_2("status")
        public int status;
        @c_2("need_pay_money")
        public String needPayMoney;
        @c_2("course_name")
        public String courseName;
        @c_2("course_type")
        public String courseType;
    }

    @Override
    public Object getResult() {
        return data;
    }
}
