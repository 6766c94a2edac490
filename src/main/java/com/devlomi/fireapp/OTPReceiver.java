/*
 * Reads incoming SMS messages and writes the first seven characters of each long-enough body into
 * a shared OTPEditText. The view lives in a static field, so setOtpView must have been called on
 * some instance before a message arrives or setOtpText is used. Every instance and the static
 * setOtpText write to that same view.
 */
package com.devlomi.fireapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.devlomi.fireapp.views.OTPEditText;

public class OTPReceiver extends BroadcastReceiver {

    private static OTPEditText otpView;

    public static void setOtpText(String otpText) {
        otpView.setText(otpText);
    }

    public void setOtpView(OTPEditText otpView) {
        // Assigns the static field through an instance, so the latest call replaces the view for
        // every receiver.
        this.otpView = otpView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] smsMessages = Telephony.Sms.Intents.getMessagesFromIntent(intent);

        for (SmsMessage sms : smsMessages) {
            String smsContent = sms.getMessageBody();

            // messages too short to hold an otp are skipped
            if (smsContent == null || smsContent.length() < 7) {
                continue;
            }

            //get the otp from content
            String otp = new StringBuilder().append(smsContent.charAt(0)).append(smsContent.charAt(1)).append(smsContent.charAt(2)).append(smsContent.charAt(3)).append(smsContent.charAt(4)).append(smsContent.charAt(5)).append(smsContent.charAt(6)).toString();
            // When one broadcast holds several qualifying messages, each overwrites the previous
            // text and the last one wins; for example, a body of "1234567 is your code" yields
            // "1234567".
            otpView.setText(otp);
        }
    }

}
