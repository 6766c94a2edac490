/*
 * Stand-in for Razorpay's PaymentResultListener (com.razorpay; the payment SDK is not to be had here).
 */
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentId);

    void onPaymentError(int code, String description);
}
