/*
 * Stand-in for Razorpay's Checkout (com.razorpay; the payment SDK is not to be had here). No
 * payment can be made: open() answers unpaid, reporting a payment error to the activity.
 */
package com.razorpay;

import android.app.Activity;

import org.json.JSONObject;

public class Checkout {
    public static final int PAYMENT_CANCELED = 0;

    private String keyId;
    private int image;

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void open(Activity activity, JSONObject options) {
        if (activity instanceof PaymentResultListener) {
            ((PaymentResultListener) activity).onPaymentError(PAYMENT_CANCELED, "payments are not available");
        }
    }
}
