/*
 * Displays the activity_stripe_payment2 layout and does nothing else.
 */
package com.devlomi.fireapp.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.town.chat.R;

public class StripePaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stripe_payment2);
    }
}
