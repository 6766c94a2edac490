/*
 * Displays the activity_payment_package layout and does nothing else.
 */
package com.devlomi.fireapp.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.town.chat.R;

public class PaymentPAckageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_package);
    }
}
