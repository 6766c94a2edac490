/*
 * Shows three plan tiles; tapping one opens RazorPayActivity with that plan's price string and a
 * count limit equal to SplashActivity.statusLimit plus the plan's count.
 */
package com.devlomi.fireapp.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.devlomi.fireapp.activities.RazorPayActivity;
import com.devlomi.fireapp.activities.SplashActivity;
import com.town.chat.R;

public class premiumPreferanceFragment extends Fragment {

    private LinearLayout planOneLayout, planTwoLayout, planThreeLayout;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium_preferance, container, false);



        planOneLayout = view.findViewById(R.id.plan1);
        planTwoLayout = view.findViewById(R.id.plan2);

        planThreeLayout = view.findViewById(R.id.plan3);


        // Each tile passes a fixed price and count pair, and these listeners are the only place
        // the pairs are set.
        planOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                startPayment("100",75);

            }
        });

        planTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 startPayment("250",200);

            }
        });


        planThreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startPayment("500",700);

            }
        });

        return view;
    }

    /**
     * The amount goes in as a String and count_limit as an int. For the second tile with
     * statusLimit 10, the extras are "250" and 210. statusLimit is read at tap time, so any change
     * to it before the tap is used.
     */
    public void startPayment(String amount, int count) {

        Intent intent = new Intent(getContext(), RazorPayActivity.class);
        intent.putExtra("amount", amount);
        intent.putExtra("count_limit", SplashActivity.statusLimit + count);
        startActivity(intent);

    }
}
