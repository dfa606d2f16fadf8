package com.baijiahulian.pay.sdk.api.model;

/**
 * Answer of zhifu/cashier: what is paid for and how it may be paid.
 */
public class CashierDeskModel extends BaseResultModel {
    public Data data;

    public static class Data {
        public String order_number;
        public String purchase_id;
        public String course_name;
        public String need_pay_money;
        public java.util.List<String> pay_types;
    }

    @Override
    public Object getResult() {
        return data;
    }
}
