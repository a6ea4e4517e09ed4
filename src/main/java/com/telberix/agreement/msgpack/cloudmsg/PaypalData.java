package com.telberix.agreement.msgpack.cloudmsg;

import java.io.Serializable;

/**
 * A PayPal order as the V2 service answers it: the order id and the page where the user approves
 * the payment.
 */
public class PaypalData implements Serializable {
    public String orderId;
    public String approveUrl;

    public PaypalData() {

    }

    @Override
    public String toString() {
        return "PaypalData{" +
                "orderId=" + orderId +
                ", approveUrl=" + approveUrl +
                '}';
    }
}
