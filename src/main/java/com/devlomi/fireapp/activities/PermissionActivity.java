/*
 * Walks the user one step at a time through the runtime permissions the app still lacks, plus
 * turning on GPS. onCreate queues the required permissions not yet granted, adds a "GPS" marker
 * when the GPS provider is off, and shows the card for the first entry. Tapping next requests the
 * current permission, or advances if it is already held. Grants in onRequestPermissionsResult and
 * GPS being on in onActivityResult also advance, while refusals ask again. currentIndex is the
 * shared cursor, and reaching the list's end finishes the activity, first starting SplashActivity
 * when the "value" extra was 1.
 */
package com.devlomi.fireapp.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.town.chat.R;

import app.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends AppCompatActivity {

    Drawable locationBanner, locationIcon, contactBanner, contactIcon, storageBanner, storageIcon;
    Drawable gpsBanner, gpsIcon;
    Drawable notificationBanner, notificationIcon;
    /**
     * Card texts filled in onCreate and chosen by showPermissionInfo for the current step;
     * READ_MEDIA_IMAGES reuses the storage pair and the GPS step has its own.
     */
    String locationTitle, locationDescription, contactTitle, contactDescription;
    String storageTitle, storageDescription;
    String gpsTitle, gpsDescription;
    String notificationTitle, notificationDescription;
    /**
     * Ordered queue of pending steps: ungranted entries in the order getRequiredPermissions
     * returns them, then the "GPS" marker if needed. Its size is both the progress maximum and the
     * end condition for currentIndex.
     */
    List<String> permissionsToRequest = new ArrayList<>();
    boolean gpsEnabled = false;
    LocationManager locationManager;
    /**
     * Index of the step on screen. It only ever grows by one, and once it equals
     * permissionsToRequest.size() every step is done.
     */
    int currentIndex = 0;
    private ImageView bannerImage;
    private TextView titleText;
    private TextView subtitleText;
    private Animation fadeInAnimation;
    private ImageView nextButton;
    private RelativeLayout buttonLayout;
    /**
     * Taken from the "value" intent extra, 0 when absent; 1 makes completion start SplashActivity
     * before finishing.
     */
    private int fromSplash;
    private CircularProgressIndicator progressIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        getWindow().setStatusBarColor(Color.parseColor("#99000000"));

        bannerImage = findViewById(R.id.permissionImage);
        titleText = findViewById(R.id.txtPermissionTitle);
        subtitleText = findViewById(R.id.txtPermissionSubTitle);
        nextButton = findViewById(R.id.btnNext);
        buttonLayout = findViewById(R.id.rlBtn);
        progressIndicator = findViewById(R.id.countdownProgress);
        fromSplash = getIntent().getIntExtra("value", 0);
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);

        // Fades in the next-button area as the screen opens.
        buttonLayout.startAnimation(fadeInAnimation);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Read once here to decide whether a GPS step is queued; onActivityResult reads the
        // provider again after the settings screen returns.
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        locationBanner = ContextCompat.getDrawable(this, R.drawable.location_banner);
        locationIcon = ContextCompat.getDrawable(this, R.drawable.ic_permission_location);
        locationTitle = "Set Your location";
        locationDescription = "By providing access to your location you will be able to chat with people listed in your location";

        contactBanner = ContextCompat.getDrawable(this, R.drawable.contact_banner);
        contactIcon = ContextCompat.getDrawable(this, R.drawable.ic_permission_contact);
        contactTitle = "Set Your Contact";
        contactDescription = "By providing access to your contact you will be able to chat with your contacts";

        storageBanner = ContextCompat.getDrawable(this, R.drawable.storage_banner);
        storageIcon = ContextCompat.getDrawable(this, R.drawable.ic_permission_storage);
        storageTitle = "Set Your Storage";
        storageDescription = "By providing access to your storage you will be able to Send image, video and file from device and able to save received photo, video and file to your storage";

        gpsBanner = ContextCompat.getDrawable(this, R.drawable.gps_banner);
        gpsIcon = ContextCompat.getDrawable(this, R.drawable.ic_permission_gps);
        gpsTitle = "Set Your GPS";
        gpsDescription = "By providing access to your location you will be able to chat with people listed in your location";

        notificationBanner = ContextCompat.getDrawable(this, R.drawable.notification_banner);
        notificationIcon = ContextCompat.getDrawable(this, R.drawable.ic_permission_noti);
        notificationTitle = "Set Notification";
        notificationDescription = "By providing access to your notification permission you will be able to notification of chat from your contacts";

        // Only ungranted permissions are queued, so four required permissions with two already
        // granted give two steps.
        for(int i = 0; i < PermissionUtils.getRequiredPermissions().length; i++) {
            if(ContextCompat.checkSelfPermission(this, PermissionUtils.getRequiredPermissions()[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(PermissionUtils.getRequiredPermissions()[i]);
            }
        }
        if (!gpsEnabled) {
            // GPS is not a manifest permission. This marker string is matched later to open the
            // location settings screen instead of a permission dialog.
            permissionsToRequest.add("GPS");
        }

        // Progress counts completed steps out of this total: with three steps the indicator reads
        // 0, then 1, then 2, and the activity finishes on the third advance.
        progressIndicator.setMax(permissionsToRequest.size());

        // Nothing to ask, so the activity closes at once, going back to SplashActivity only when
        // launched with value 1.
        if(permissionsToRequest==null||permissionsToRequest.isEmpty()){
            if (fromSplash == 1) {
                Intent intent = new Intent(PermissionActivity.this, SplashActivity.class);
                startActivity(intent);
            }

            finish();
        }

        else {
            // Shows the card for the first step only. Later cards come from the advance logic, and
            // both storage permissions share one storage card.
            if(permissionsToRequest.get(0).equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                showPermissionInfo(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            else if(permissionsToRequest.get(0).equals(Manifest.permission.READ_CONTACTS)) {
                showPermissionInfo(Manifest.permission.READ_CONTACTS);
            }
            else if(permissionsToRequest.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE) || permissionsToRequest.get(0).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            else if(permissionsToRequest.get(0).equals(Manifest.permission.READ_MEDIA_IMAGES)) {
                showPermissionInfo(Manifest.permission.READ_MEDIA_IMAGES);
            }
            else if(permissionsToRequest.get(0).equals(Manifest.permission.POST_NOTIFICATIONS)) {
                showPermissionInfo(Manifest.permission.POST_NOTIFICATIONS);
            }
            else if(permissionsToRequest.get(0).equals("GPS")) {
                showPermissionInfo("GPS");
            }
        }

        // Every later step starts from this button; the result callbacks below continue the flow.
        nextButton.setOnClickListener(this::onNextClicked);
    }

    /**
     * Handles a tap for whichever entry currentIndex points at. These checks are separate ifs, so
     * once a block advances the index, the following blocks test the new current entry in the same
     * tap. For example, with [READ_CONTACTS, POST_NOTIFICATIONS] where contacts became granted
     * after the list was built, one tap moves to index 1 and then requests notifications.
     */
    private void onNextClicked(View view) {
        if(permissionsToRequest.get(currentIndex).equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // Request code 101 routes the answer to the location branch of
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
            } else {
                // Already held: step forward, then either complete the flow or show the next card
                // and move the progress to the new index.
                currentIndex = currentIndex + 1;
                if (currentIndex == permissionsToRequest.size()) {
                    if (fromSplash == 1) {
                        Intent intent = new Intent(PermissionActivity.this, SplashActivity.class);
                        startActivity(intent);
                    }

                    // finish runs whether or not SplashActivity was started.
                    finish();
                    return;

                } else {
                    // The card is updated before the progress, and both use the new index.
                    showPermissionInfo(permissionsToRequest.get(currentIndex));
                    progressIndicator.setProgress(currentIndex);
                }
            }
        }

        if(permissionsToRequest.get(currentIndex).equals(Manifest.permission.READ_CONTACTS)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                // Code 102 routes the answer to the contacts branch of onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 102);
            } else {
                currentIndex = currentIndex + 1;
                if (currentIndex == permissionsToRequest.size()) {
                    if (fromSplash == 1) {
                        Intent intent = new Intent(PermissionActivity.this, SplashActivity.class);
                        startActivity(intent);
                    }

                    finish();
                    return;

                } else {
                    showPermissionInfo(permissionsToRequest.get(currentIndex));
                    progressIndicator.setProgress(currentIndex);
                }
            }
        }

        // Either storage entry is handled by requesting WRITE_EXTERNAL_STORAGE alone, under code
        // 104.
        if(permissionsToRequest.get(currentIndex).equals(Manifest.permission.READ_EXTERNAL_STORAGE) || permissionsToRequest.get(currentIndex).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 104);
            } else {
                currentIndex = currentIndex + 1;
                if (currentIndex == permissionsToRequest.size()) {
                    if (fromSplash == 1) {
                        Intent intent = new Intent(PermissionActivity.this, SplashActivity.class);
                        startActivity(intent);
                    }

                    finish();
                    return;

                } else {
                    showPermissionInfo(permissionsToRequest.get(currentIndex));
                    progressIndicator.setProgress(currentIndex);
                }
            }
        }

        if(permissionsToRequest.get(currentIndex).equals(Manifest.permission.READ_MEDIA_IMAGES)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {

                // Code 106 routes the answer to the media-images branch of
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 106);
            } else {
                currentIndex = currentIndex + 1;
                if (currentIndex == permissionsToRequest.size()) {
                    if (fromSplash == 1) {
                        Intent intent = new Intent(PermissionActivity.this, SplashActivity.class);
                        startActivity(intent);
                    }

                    finish();
                    return;

                } else {
                    showPermissionInfo(permissionsToRequest.get(currentIndex));
                    progressIndicator.setProgress(currentIndex);
                }
            }
        }

        if(permissionsToRequest.get(currentIndex).equals(Manifest.permission.POST_NOTIFICATIONS)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

                // Code 109 routes the answer to the notification branch of
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 109);
            } else {
                currentIndex = currentIndex + 1;
                if (currentIndex == permissionsToRequest.size()) {
                    if (fromSplash == 1) {
                        Intent intent = new Intent(PermissionActivity.this, SplashActivity.class);
                        startActivity(intent);
                    }

                    finish();
                    return;

                } else {
                    showPermissionInfo(permissionsToRequest.get(currentIndex));
                    progressIndicator.setProgress(currentIndex);
                }
            }
        }

        // Being last, this block also runs when an earlier block in the same tap just advanced
        // onto the GPS marker.
        if (permissionsToRequest.get(currentIndex).equals("GPS")) {
            // The GPS step has no dialog: the system location settings screen opens, and
            // onActivityResult with code 1021 decides whether to advance.
            Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(gpsOptionsIntent, 1021);
        }
    }

    private void showPermissionInfo(String type) {
        String title = null;
        String description = null;
        String banner = null;
        String icon = null;

        if(Manifest.permission.ACCESS_COARSE_LOCATION.equals(type)) {
            banner = "@drawable/location_banner";
            title = locationTitle;
            description = locationDescription;
            icon = "@drawable/ic_permission_location";
        }
        else if(Manifest.permission.READ_CONTACTS.equals(type)) {
            banner = "@drawable/contact_banner";
            title = contactTitle;
            description = contactDescription;
            icon = "@drawable/ic_permission_contact";
        }
        else if(Manifest.permission.READ_EXTERNAL_STORAGE.equals(type) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(type)) {
            banner = "@drawable/storage_banner";
            title = storageTitle;
            description = storageDescription;
            icon = "@drawable/ic_permission_storage";
        }
        else if(Manifest.permission.READ_MEDIA_IMAGES.equals(type)) {
            // READ_MEDIA_IMAGES shows the storage banner and storage texts.
            banner = "@drawable/storage_banner";
            title = storageTitle;
            description = storageDescription;
            icon = "@drawable/ic_permission_storage";
        }
        else if(Manifest.permission.POST_NOTIFICATIONS.equals(type)) {
            banner = "@drawable/notification_banner";
            title = notificationTitle;
            description = notificationDescription;
            icon = "@drawable/ic_permission_noti";
        }
        else if(type.equals("GPS")) {
            banner = "@drawable/gps_banner";
            title = gpsTitle;
            description = gpsDescription;
            icon = "@drawable/ic_permission_gps";
        }

        // The "drawable/name" string is resolved against this app's package with no default type.
        // getIdentifier returns 0 for an unknown name, and getDrawable then throws
        // Resources.NotFoundException.
        // A resource name, not a reference: the "@" goes (the host finds no "@drawable/name").
        banner = banner.substring(1);
        icon = icon.substring(1);
        int imageResource = getResources().getIdentifier(banner, null, getPackageName());
        Drawable imageDrawable = getResources().getDrawable(imageResource);

        int btnGetResource = getResources().getIdentifier(icon, null, getPackageName());
        Drawable btnDrawable = getResources().getDrawable(btnGetResource);

        bannerImage.setImageDrawable(imageDrawable);
        nextButton.setImageDrawable(btnDrawable);
        titleText.setText(title);
        subtitleText.setText(description);
    }

    /**
     * Handles only the return from the GPS settings screen (1021). The result code is not read;
     * the provider is queried again instead. A user who comes back without enabling GPS sees a
     * toast and the settings screen opens again, until GPS is on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1021) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gpsEnabled) {
                // GPS now on: advance exactly as a granted permission does.
                currentIndex = currentIndex + 1;
                if (currentIndex == permissionsToRequest.size()) {
                    if (fromSplash == 1) {
                        Intent intent = new Intent(PermissionActivity.this, SplashActivity.class);
                        startActivity(intent);
                    }

                    finish();

                } else {
                    showPermissionInfo(permissionsToRequest.get(currentIndex));
                    progressIndicator.setProgress(currentIndex);
                }
            } else {
                Toast.makeText(this, "Please Enable GPS", Toast.LENGTH_SHORT).show();
                Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(gpsOptionsIntent, 1021);
            }
        }
    }

    /**
     * Each request code maps to one step. A grant advances just as an already-held permission does
     * in onNextClicked. A refusal shows a toast and, while the system still shows its dialog, asks
     * for the same permission again, so the flow never moves past a step until it is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            // grantResults[0] is the outcome of the first permission in the request.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                currentIndex = currentIndex + 1;
                if (currentIndex == permissionsToRequest.size()) {
                    if (fromSplash == 1) {
                        Intent intent = new Intent(PermissionActivity.this, SplashActivity.class);
                        startActivity(intent);
                    }

                    finish();

                } else {
                    showPermissionInfo(permissionsToRequest.get(currentIndex));
                    progressIndicator.setProgress(currentIndex);
                }
            } else {
                Toast.makeText(this, "This Permission is Requires", Toast.LENGTH_SHORT).show();
                // Asking again under the same code sends the next answer back into this branch.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
                }
            }
        }
        if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                currentIndex = currentIndex + 1;
                if (currentIndex == permissionsToRequest.size()) {
                    if (fromSplash == 1) {
                        Intent intent = new Intent(PermissionActivity.this, SplashActivity.class);
                        startActivity(intent);
                    }

                    finish();

                } else {
                    showPermissionInfo(permissionsToRequest.get(currentIndex));
                    progressIndicator.setProgress(currentIndex);
                }
            } else {
                // Re-asked before the toast is shown; code 102 brings the next answer back here.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 102);
                }
                Toast.makeText(this, "This Permission is Requires", Toast.LENGTH_SHORT).show();
            }
        }
        // Codes 103 and 104 share the storage branch; the re-request always uses 104.
        if (requestCode == 103 || requestCode == 104) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                currentIndex = currentIndex + 1;
                if (currentIndex == permissionsToRequest.size()) {
                    if (fromSplash == 1) {
                        Intent intent = new Intent(PermissionActivity.this, SplashActivity.class);
                        startActivity(intent);
                    }

                    finish();

                } else {
                    showPermissionInfo(permissionsToRequest.get(currentIndex));
                    progressIndicator.setProgress(currentIndex);
                }
            } else {
                // Only WRITE_EXTERNAL_STORAGE is asked again, matching the initial request in
                // onNextClicked.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 104);
                }
                Toast.makeText(this, "This Permission is Requires", Toast.LENGTH_SHORT).show();
            }
        }
        // Media-images step: the same advance-or-ask-again pattern under code 106.
        if (requestCode == 106) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                currentIndex = currentIndex + 1;
                if (currentIndex == permissionsToRequest.size()) {
                    if (fromSplash == 1) {
                        Intent intent = new Intent(PermissionActivity.this, SplashActivity.class);
                        startActivity(intent);
                    }

                    finish();

                } else {
                    showPermissionInfo(permissionsToRequest.get(currentIndex));
                    progressIndicator.setProgress(currentIndex);
                }
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 106);
                }
                Toast.makeText(this, "This Permission is Requires", Toast.LENGTH_SHORT).show();
            }
        }
        // Notification step: the same advance-or-ask-again pattern under code 109.
        if (requestCode == 109) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                currentIndex = currentIndex + 1;
                if (currentIndex == permissionsToRequest.size()) {
                    if (fromSplash == 1) {
                        Intent intent = new Intent(PermissionActivity.this, SplashActivity.class);
                        startActivity(intent);
                    }

                    finish();

                } else {
                    showPermissionInfo(permissionsToRequest.get(currentIndex));
                    progressIndicator.setProgress(currentIndex);
                }
            } else {
                // Asking again keeps the user on the notification card until the permission is
                // granted.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 109);
                }
                Toast.makeText(this, "This Permission is Requires", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
