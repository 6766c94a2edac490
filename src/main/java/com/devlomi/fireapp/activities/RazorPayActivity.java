/*
 * Opens a Razorpay checkout as soon as it is created, charging the amount from the "amount" extra
 * in INR. A successful payment sends countLimit to the server through ChatApi.updateCountLimit.
 * Once the server answers, SplashActivity.statusLimit is set and the activity finishes. A failed
 * payment shows a toast and finishes.
 */
package com.devlomi.fireapp.activities;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.town.chat.R;

import app.util.Preferences;

import org.json.JSONObject;

import app.status.UserSession;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.resources.ApiResponse;

import chat.network.ApiClient;
import chat.network.ChatApi;

public class RazorPayActivity extends AppCompatActivity implements PaymentResultListener {
    private ProgressBar progressBar;
    private String amount = "";
    /**
     * Comes from the "count_limit" extra, defaulting to 50. It is sent to the server only after a
     * payment succeeds.
     */
    int countLimit;

    /**
     * Converts to paise by multiplying by 100, applying conversionRate first only for non-INR
     * codes. For example, "INR" with "10" gives 10.0 × 100, returned as "1000.0". The same string
     * is also stored in the amount field.
     */
    private String calculateAmountInPaise(String currencyCode, String paymentAmount, String conversionRate) {
        double conversionMultiplier;

        if (currencyCode.equalsIgnoreCase("INR")) {
            conversionMultiplier = Double.parseDouble(paymentAmount);
        } else {
            conversionMultiplier = Double.parseDouble(paymentAmount) * Double.parseDouble(conversionRate);
        }

        amount = String.valueOf(conversionMultiplier * 100);

        return String.valueOf(conversionMultiplier * 100);
    }

    private void submitPremiumRequest(int count) {
        ApiClient.getClient().create(ChatApi.class)
                .updateCountLimit(UserSession.getUid(), count)
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        // Retrofit calls onResponse for any HTTP reply, so the local limit is
                        // updated whenever the server answers, whatever the status code.
                        SplashActivity.statusLimit = count;

                        finish();
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        // On a network failure the activity closes without changing
                        // SplashActivity.statusLimit.
                        finish();
                    }
                });
    }

   public void openCheckout(String amount) {


        final Checkout checkout = new Checkout();

        // The key is read from a static on SplashActivity, so it must already be set when this
        // screen opens.
        checkout.setKeyID(SplashActivity.razorpayApiKey);
        checkout.setImage(R.drawable.app_icon);

        /**
         * Pass your payment options to the Razorpay Checkout as a JSONObject
         */
        try {
            JSONObject options = new JSONObject();

            options.put("name", getString(R.string.app_name));

            options.put("description", "Request Premium");

            options.put("currency", "INR");

            /**
             * Amount is passed in paise
             */
            options.put("amount", calculateAmountInPaise("INR", amount, "77"));

            JSONObject preFill = new JSONObject();
            preFill.put("phone", Preferences.getPhoneNumber());
            options.put("prefill", preFill);

          checkout.open(this, options);


        } catch (Exception e) {


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pactivity_razor_pay);


        progressBar = findViewById(R.id.progress_bar);
        countLimit = getIntent().getIntExtra("count_limit", 50);

        // This local variable hides the field of the same name. The field is set only inside
        // calculateAmountInPaise.
        String amount = getIntent().getStringExtra("amount");

        // If the extra is missing or not numeric, parseDouble throws inside openCheckout. Its
        // catch block swallows the exception, so no checkout opens and the activity stays on
        // screen.
        openCheckout(amount);

    }

    @Override
    public void onPaymentError(int i, String s) {
        // The error code and message passed in are not used; any failure gives the same toast.
        Toast.makeText(RazorPayActivity.this, "Payment Failed", Toast.LENGTH_SHORT).show();

        finish();
    }

    @Override
    public void onPaymentSuccess(String s) {

        submitPremiumRequest(countLimit);
    }
}
