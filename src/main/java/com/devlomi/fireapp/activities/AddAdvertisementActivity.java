/*
 * Lets a user pick one image or video, choose a radius with a seek bar, and pay through a UPI app
 * before an advertisement is posted to the server. Moving the seek bar filters the stored users
 * into nearbyUsers and updates the user count and budget. The add button then needs a file and at
 * least one nearby user before it starts payment. The payment screen returns to onActivityResult
 * with code 1002, which queries the payment status over HTTP; only a PAYMENT_SUCCESS reply leads
 * to the multipart upload, after which the screen closes.
 */
package com.devlomi.fireapp.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.devlomi.fireapp.model.realms.User;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.phonepe.intent.sdk.api.B2BPGRequest;
import com.phonepe.intent.sdk.api.B2BPGRequestBuilder;
import com.phonepe.intent.sdk.api.PhonePe;
import com.phonepe.intent.sdk.api.PhonePeInitException;
import com.phonepe.intent.sdk.api.UPIApplicationInfo;
import com.phonepe.intent.sdk.api.models.PhonePeEnvironment;
import com.town.chat.R;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import app.media.MediaUriChecker;
import app.util.ApiLevelChecks;
import app.util.FileUtils;
import app.chat.support.ChatRepository;
import app.util.UriStrings;

import app.status.UserSession;
import app.resources.ApiResponse;
import chat.network.ApiClient;
import chat.network.ChatApi;

import io.github.ackeecz.ui.textfield.TextInputEditText;
import io.github.ackeecz.ui.textfield.TextInputLayout;
import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;


import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddAdvertisementActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private CardView chooseFileCard;
    private ImageView selectedFileView;
    private MaterialButton addButton;
    private SeekBar distanceSeekBar;
    private TextView distanceText;
    private TextView totalUsersText;
    private TextView budgetText;
    private TextView hintText;
    private RadioGroup actionGroup;
    private TextInputLayout actionLayout;
    private TextInputEditText actionInput;
    Uri selectedFileUri;
    /**
     * Request code for the media picker: PermissionListener2 passes this value to forResult, and
     * onActivityResult matches it to accept the chosen file.
     */
    int requestCode = 120;
    private ProgressBar progressBar;
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * Users within the chosen radius. It stays null until the seek bar first moves, and it sets
     * both the payment amount and the uid list sent with the upload.
     */
    RealmResults<User> nearbyUsers;

    /**
     * These are set in startPhonePePayment and read back by checkPaymentStatus and its headers, so
     * they hold values only after a payment has been started.
     */
    private String merchantId;
    private String saltKey;
    private String merchantTransactionId;
    private String payApiPath;
    /**
     * Loaded once in onCreate; each seek bar change queries these results again rather than
     * reloading them.
     */
    private RealmResults<User> allUsers;

    /**
     * Sends the advertisement as a multipart request: user id, nearby user count, nearby uids as a
     * JSON array, distance, the action string and the file. It is called only after a successful
     * payment status, so nearbyUsers is already filled. The progress bar replaces the button while
     * the call runs, and both are restored on any reply or failure; only a successful HTTP reply
     * closes the screen.
     */
    private void uploadAdvertisement() {
        progressBar.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);
        ChatApi chatApi = ApiClient.getClient().create(ChatApi.class);
        RequestBody uid = RequestBody.create(MediaType.parse("text/plain"), UserSession.getUid());
        RequestBody totalUsers = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(nearbyUsers.size()));
        RequestBody userIds = RequestBody.create(MediaType.parse("text/plain"), getUserIdsJson());
        // This is the bar's raw progress, not the adjusted km shown on screen: progress 1005 sends
        // 1005 while the label reads 1045 Km.
        RequestBody distance = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(distanceSeekBar.getProgress()));
        // With no radio button checked the action stays empty. WhatsApp and call numbers get a
        // link prefix, while a URL is sent as typed.
        String action = "";
        if (actionGroup.getCheckedRadioButtonId() == R.id.rbUrl) {
            action = actionInput.getText().toString();
        } else if (actionGroup.getCheckedRadioButtonId() == R.id.rbWhatsapp) {
            action = "https://api.whatsapp.com/send?phone=" + actionInput.getText().toString();
        } else if (actionGroup.getCheckedRadioButtonId() == R.id.rbCall) {
            action = "tel:" + actionInput.getText().toString();
        }
        RequestBody urlPart = RequestBody.create(MediaType.parse("text/plain"), action);
        MultipartBody.Part filePart = null;
        if (selectedFileUri != null) {
            File file;
            try {
                // The chosen Uri is turned into a File for the request body; a failure here is
                // rethrown unchecked and the upload never starts.
                file = FileUtils.toFile(AddAdvertisementActivity.this, selectedFileUri);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            filePart = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        }
        Call<ApiResponse> call = chatApi.uploadAdvertisement(uid, totalUsers, userIds, distance, urlPart, filePart);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                progressBar.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
                if (!response.isSuccessful()) {
                    Toast.makeText(AddAdvertisementActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
                finish();
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
                Toast.makeText(AddAdvertisementActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Asks the payment API whether merchantTransactionId was paid. The X-VERIFY header is the
     * SHA-256 hex of the status path plus the salt key, followed by ###1, and the base URL comes
     * from the phonepe.api.url system property or its default. A reply with success true and code
     * PAYMENT_SUCCESS starts the upload, and any other reply shows its message. A reply missing
     * these fields throws, and a network error is only logged.
     */
    private void checkPaymentStatus() {
        String checksum = sha256Hex("/pg/v1/status/" + merchantId + "/" + merchantTransactionId + saltKey) + "###1";
        // 0 is the GET request method
        StringRequest jsonObjectRequest = new StringRequest(0, System.getProperty("phonepe.api.url", "http://127.0.0.1:8080/phonepe/") + "apis/hermes/pg/v1/status/" + merchantId + "/" + merchantTransactionId, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean success = object.getBoolean("success");
                    String code = object.getString("code");
                    String message = object.getString("message");
                    if (success && code.equalsIgnoreCase("PAYMENT_SUCCESS")) {
                        JSONObject data = object.getJSONObject("data");
                        String merchantId = data.getString("merchantId");
                        uploadAdvertisement();
                        Toast.makeText(AddAdvertisementActivity.this, "Payment Successfully", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AddAdvertisementActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }, error -> logVolleyError(error)) {

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("accept", "application/json");
                map.put("Content-Type", "application/json");
                map.put("X-VERIFY", checksum);
                map.put("X-MERCHANT-ID", merchantId);
                return map;
            }
        };
        // Each status check builds a new request queue just for this one request.
        Volley.newRequestQueue(AddAdvertisementActivity.this).add(jsonObjectRequest);
    }

    /**
     * Fetches all stored users from the shared chat repository; the results are filtered later by
     * distance.
     */
    private RealmResults<User> loadAllUsers() {
        ChatRepository repository = ChatRepository.getInstance();
        RealmResults<User> users = repository.getAllUsers();
        return users;
    }

    /**
     * Keeps users whose distance is above zero and at most maxDistance, stores them in nearbyUsers
     * and returns how many there are; a user at distance 0 is never counted.
     */
    private int filterUsersByDistance(double maxDistance) {
        nearbyUsers = allUsers.where().lessThanOrEqualTo("distance", maxDistance).greaterThan("distance", 0.0).findAll();
        return nearbyUsers.size();
    }

    /**
     * Serialises the uids of nearbyUsers as a JSON array of strings, for example ["a1","b2"]; an
     * empty result gives [].
     */
    private String getUserIdsJson() {
        List<String> userIds = new ArrayList<>();
        for (User user : nearbyUsers) {
            userIds.add(user.getUid());
        }
        Gson gson = new Gson();
        return gson.toJson(userIds);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that is read as
     * not installed.
     */
    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void logVolleyError(com.android.volley.VolleyError error) {
        Log.e("1236576832748", "onErrorResponse: " + error.getMessage());
    }

    /**
     * Clears the input and sets its hint, example and keyboard type to match the chosen action, so
     * text typed for one type is not sent under another.
     */
    private void onActionTypeChanged(RadioGroup radioGroup, int i) {
        if (i == R.id.rbUrl) {
            actionInput.setText("");
            actionInput.clearFocus();
            actionLayout.setHint("Enter Action Url");
            hintText.setText("Ex. https:www.google.com");
            actionInput.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (i == R.id.rbWhatsapp) {
            actionInput.setText("");
            actionInput.clearFocus();
            actionLayout.setHint("Enter Whatsapp Number");
            hintText.setText("Ex. +91123456789");
            actionInput.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (i == R.id.rbCall) {
            actionInput.setText("");
            actionInput.clearFocus();
            actionLayout.setHint("Enter Mobile Number");
            hintText.setText("Ex. +91123456789");
            actionInput.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    /**
     * Android 13 and above ask for the per-media read permissions plus external read; older
     * versions ask for the external storage read and write pair. The listener then opens the
     * picker once Dexter finishes.
     */
    private void checkStoragePermissions(View view) {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(android.Manifest.permission.READ_MEDIA_IMAGES);
            permissions.add(android.Manifest.permission.READ_MEDIA_VIDEO);
            permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Dexter.withContext(this)
                .withPermissions(
                        permissions
                ).withListener(new PermissionListener2(this)).check();
    }

    /**
     * Starts a sandbox UPI payment of 100 paise per nearby user, so 7 users cost 700 paise, which
     * matches the 7 rupee budget shown. The PhonePe app is preferred when installed, otherwise the
     * first UPI app the SDK lists is used; with none it stops with a message. The request JSON is
     * Base64 encoded and signed, and the payment screen is then opened with request code 1002.
     */
    private void startPhonePePayment() {
        merchantId = "YOUR_MERCHANT_ID";
        saltKey = "YOUR_SALT_KEY";
        // Takes up to five leading uid characters plus the current time in milliseconds: uid
        // abcdefg gives abcde followed by the millis, and a shorter uid is used whole.
        merchantTransactionId = UserSession.getUid().substring(0, Math.min(UserSession.getUid().length(), 5)) + System.currentTimeMillis();
        payApiPath = "/pg/v1/pay";
        PhonePe.init(AddAdvertisementActivity.this, PhonePeEnvironment.SANDBOX, merchantId, "");
        List<UPIApplicationInfo> upiApps = null;
        try {
            upiApps = PhonePe.getUpiApps();
        } catch (PhonePeInitException e) {
            throw new RuntimeException(e);
        }
        String selectedUpiApp = null;
        PackageManager packageManager = AddAdvertisementActivity.this.getPackageManager();
        if (isPackageInstalled("com.phonepe.app", packageManager)) {
            selectedUpiApp = "com.phonepe.app";
        } else {
            if (upiApps != null && !upiApps.isEmpty()) {
                selectedUpiApp = upiApps.get(0).getPackageName();
            }
        }
        if (selectedUpiApp == null) {
            Toast.makeText(AddAdvertisementActivity.this, "No Upi Apps Found", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Log.e("45648979789", "addAdvertisement: " + PhonePe.getPackageSignature());
        } catch (PhonePeInitException e) {
            Log.e("45648979789", "addAdvertisement: " + e.getMessage());
            throw new RuntimeException(e);
        }
        JSONObject requestBody = new JSONObject();
        try {
            // Populate requestBody fields
            requestBody.put("merchantTransactionId", merchantTransactionId);
            requestBody.put("merchantId", merchantId);
            requestBody.put("amount", Float.parseFloat(String.valueOf(nearbyUsers.size() * 100))); // Amount in paise (1 rupee = 100 paise)
            requestBody.put("callbackUrl", "https://callback.example"); // Replace with your callback URL
            requestBody.put("merchantUserId", "MU" + UserSession.getUid());

            JSONObject paymentInstrument = new JSONObject();
            paymentInstrument.put("type", "PAY_PAGE");
            paymentInstrument.put("targetApp", selectedUpiApp);
            requestBody.put("paymentInstrument", paymentInstrument);

            JSONObject deviceContext = new JSONObject();
            deviceContext.put("deviceOS", "ANDROID");
            requestBody.put("deviceContext", deviceContext);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        String payload = requestBody.toString();
        // NO_WRAP keeps the Base64 on one line, so the checksum covers exactly the string sent as
        // data: the SHA-256 hex of that text, the pay path and the salt key, followed by ###1.
        String finalPayloadBase64 = Base64.encodeToString(payload.getBytes(), Base64.NO_WRAP);
        String checksumStr = sha256Hex(finalPayloadBase64 + payApiPath + saltKey) + "###1";

        B2BPGRequest b2bPGRequest = new B2BPGRequestBuilder()
                .setData(finalPayloadBase64)  // Should be base64Encoding body
                .setChecksum(checksumStr)                 //Should be calculated above
                .setUrl(payApiPath)                  //Api endpoint
                .build();

        try {
            startActivityForResult(PhonePe.getImplicitIntent(AddAdvertisementActivity.this, b2bPGRequest, selectedUpiApp), 1002);
        } catch (PhonePeInitException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the SHA-256 digest of the UTF-8 bytes as 64 lowercase hex characters, two per byte;
     * for example, the byte -1 formats as ff.
     */
    public static String sha256Hex(String str) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Binds the views. It must run after setContentView and before onCreate sets up the toolbar
     * and listeners.
     */
    private void init() {
        toolbar = findViewById(R.id.toolbar);
        chooseFileCard = findViewById(R.id.cvChooseFile);
        selectedFileView = findViewById(R.id.ivSelectedFile);
        addButton = findViewById(R.id.addAdvertisement);
        distanceSeekBar = findViewById(R.id.skProgress);
        distanceText = findViewById(R.id.tvKm);
        totalUsersText = findViewById(R.id.totalUser);
        budgetText = findViewById(R.id.tvBudget);
        hintText = findViewById(R.id.tvHint);
        actionGroup = findViewById(R.id.rgAction);
        actionLayout = findViewById(R.id.tilAction);
        actionInput = findViewById(R.id.tietAction);
        progressBar = findViewById(R.id.pbProgress);
    }

    /**
     * Code 1002 comes back from the payment app and always triggers a status check, whatever the
     * result code, because the server reply decides success. A picker result under
     * this.requestCode keeps only the first item as selectedFileUri and previews it with Glide. An
     * empty pick, or on older devices any path that no longer exists, leaves the previous
     * selection in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            checkPaymentStatus();
        }
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            RequestBuilder<Drawable> requestBuilder;
            if (ApiLevelChecks.isPhotoPickerSupported()) {
                List<Uri> uriList = com.zhihu.matisse.Matisse.obtainResult(data);
                //if user return without picking a photo
                if (uriList.isEmpty())
                    return;
                List<String> mediaPaths = UriStrings.toStrings(uriList);
                selectedFileUri = uriList.get(0);
                MediaUriChecker.INSTANCE.check(this, uriList.get(0)).booleanValue();
                requestBuilder = Glide.with(this).load(mediaPaths.get(0));
            } else {
                List<String> mediaPaths = com.zhihu.matisse.Matisse.obtainPathResult(data);
                //check that all files exists
                for (String mediaPath : mediaPaths) {
                    if (!FileUtils.exists(mediaPath)) {
                        Toast.makeText(this, R.string.image_video_not_found, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                selectedFileUri = Uri.parse(mediaPaths.get(0));
                FileUtils.ensureReadable(mediaPaths.get(0));
                requestBuilder = Glide.with(this).load(mediaPaths.get(0));
            }
            requestBuilder.into(selectedFileView);
        }
    }

    /**
     * Sets a white status bar with dark icons, using the insets controller on Android 11 and above
     * and the older visibility flag below that. It then binds the views, sets up the toolbar and
     * loads all users before any listener can filter them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_advertisement);
        getWindow().setStatusBarColor(getColor(android.R.color.white));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().getInsetsController().setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            );
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        init();
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Advertisement");
        toolbar.setTitleTextColor(getColor(R.color.white));
        allUsers = loadAllUsers();


        // Set listener for RadioGroup selection changes
        actionGroup.setOnCheckedChangeListener(this::onActionTypeChanged);
        chooseFileCard.setOnClickListener(this::checkStoragePermissions);
        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 500 shows 500 Km, while progress 1010 shows 1000 + 10 × 9
                // = 1090 Km; this adjusted value is also the filter radius.
                int adjustedProgress = progress;

                // Beyond 1000, each step of the bar counts as 9 km
                if (adjustedProgress > 1000) {
                    adjustedProgress = 1000 + (adjustedProgress - 1000) * 9;
                }
                distanceText.setText(adjustedProgress + " Km");
                int totalUsers = filterUsersByDistance(adjustedProgress);
                totalUsersText.setText(totalUsers + " Users");
                // The budget is one rupee per user, the same sum later charged as 100 paise per
                // user.
                budgetText.setText("Budget : " + (totalUsers) + "\u20b9");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A file must be chosen first. nearbyUsers is null until the seek bar has moved,
                // so a radius must also be chosen before payment can start.
                if (selectedFileUri == null) {
                    Toast.makeText(AddAdvertisementActivity.this, "Please Select Image or Video File", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (nearbyUsers != null && nearbyUsers.size() > 0) {
                    startPhonePePayment();
                } else {
                    Toast.makeText(AddAdvertisementActivity.this, "No users in your distance", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
