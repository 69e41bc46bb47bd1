/*
 * Order reply holding an order number, amount, pay type and long-time flag. Alipay parameters come
 * as one string, while the nested OrderInfoNew carries the WeChat request fields such as noncestr,
 * prepayid, sign and timestamp, all as strings.
 */
package com.lorvevia.ergedd.data.pay;

public class OrderInfoNewBean {

    public String ali_pay_param;
    public String no;
    public String pay_type;
    public boolean is_long_time;
    public String amount;
    public OrderInfoNew wechat_pay_param;
    public String wechat_contract_pay_param;

    public static class OrderInfoNew {
        public String noncestr;
        public String package_name;
        public String partnerid;
        public String sign;
        public String prepayid;
        public String appid;
        public String timestamp;
    }
}
