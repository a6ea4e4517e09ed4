package com.telberix.agreement.msgpack.cloudmsg;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The order a WeChat Pay payment is started with, as the V2 service answers it.
 */
public class PayWxPay implements Serializable {
    public String appid;
    public String partnerid;
    public String prepayid;
    /**
     * "package" is a Java keyword, so the field is named packageValue.
     */
    @SerializedName("package")
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String sign;
    /**
     * The service's own order number, passed to waitForPaid.
     */
    public String orderNo;

    public PayWxPay() {

    }

    @Override
    public String toString() {
        return "PayWxPay{" +
                "appid=" + appid +
                ", prepayid=" + prepayid +
                ", orderNo=" + orderNo +
                '}';
    }
}
