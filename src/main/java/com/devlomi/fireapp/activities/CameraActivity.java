/*
 * Runs a full-screen camera that takes a photo, records a video or opens a gallery picker, and
 * returns the chosen media to the calling activity through a result code and a path_result extra.
 * When launched with an isStatus extra, each capture or pick first shows a confirmation dialog.
 * One button of that dialog returns a free MyContact status. The other returns a Public status
 * that costs 5000 reward points and finishes only after the server confirms the deduction. The
 * rewardPoints field is shared by all these paths: it is loaded asynchronously in onCreate,
 * refreshed after each deduction and read by every dialog.
 */
package com.devlomi.fireapp.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cjt2325.cameralibrary.JCameraView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.town.chat.R;

import callback.ResultCallback;

import com.cjt2325.cameralibrary.util.DeviceUtil;

import com.zhihu.matisse.engine.impl.GlideEngine;

import ui.UiHelper;

import app.util.BitmapUtils;
import app.util.FileGenerator;

import app.status.UserSession;

import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.network.PagedUserResponse;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.listener.RecordStartListener;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;


public class CameraActivity extends AppCompatActivity {

    /**
     * Created in onCreate, which always runs before onStart calls cameraHelper.onStart, so it is
     * never null there.
     */
    UiHelper cameraHelper;

    private Chronometer recordTimer;
    /**
     * True whenever the launching intent carries an isStatus extra, whatever its value; it sends
     * every result path through the confirmation dialog and selects the FileGenerator arguments
     * used for photos and videos.
     */
    private boolean isStatus = false;
    /**
     * Reward balance as the server's string; null until fetchRewardPoints succeeds, and while null
     * every Public path refuses with the not-enough-points toast.
     */
    private String rewardPoints = null;

    /**
     * Asks the server for the user's points without blocking; only a successful response updates
     * rewardPoints, and a failure is ignored, so the field keeps its previous value, possibly
     * null.
     */
    private void fetchRewardPoints() {
        ApiClient.getClient()
                .create(ChatApi.class)
                .getReward(UserSession.getUid())
                .enqueue(new Callback<PagedUserResponse>() {
                    @Override
                    public void onResponse(Call<PagedUserResponse> call, Response<PagedUserResponse> response) {
                        if (response.isSuccessful()) {
                            PagedUserResponse result = response.body();
                            rewardPoints = result.getPoints();
                        }
                    }

                    @Override
                    public void onFailure(Call<PagedUserResponse> call, Throwable t) {

                    }
                });

    }

    /**
     * Returns the picker's own data intent tagged as a MyContact status with result code 104, the
     * same code used for non-status picks; the clicked view is not used.
     */
    private void finishWithMyContactStatus(Intent data, View view) {
        data.putExtra("statusType", "MyContact");
        setResult(104, data);
        finish();
    }

    /**
     * On success tags the picker data as Public and returns 104; on failure the activity stays
     * open with a toast, and the dialog is already gone, so the user must pick again.
     */
    private void finishWithPublicStatus(Intent data, boolean success) {
        if (success) {
            data.putExtra("statusType", "Public");
            setResult(104, data);
            finish();
        } else {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The balance must be strictly above 5000: "5000" is refused, while "6200.5" parses to 6200.5
     * and triggers a deduction of "5000". The dialog is dismissed at once, before the asynchronous
     * deduction answers.
     */
    private void onRewardConfirmed(Intent data, Dialog dialog, View v) {
        if (rewardPoints != null && Float.parseFloat(rewardPoints) > 5000) {
            deductRewardPoints(String.valueOf(5000), (success) -> finishWithPublicStatus(data, success));
        } else {
            Toast.makeText(this, "You dont have enough reward point to take this action", Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }

    /**
     * Requests storage access suited to the API level before opening the picker; the pick comes
     * back to onActivityResult under request code 2323, so both uses of that constant must stay
     * equal.
     */
    private void requestMediaPermissions() {
        // From Android 13 the granular image and video permissions are requested, with
        // READ_EXTERNAL_STORAGE alongside them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Dexter.withContext(this)
                    .withPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_VIDEO)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // Opens the picker once Dexter reports the check; accepted types are
                            // MP4, 3GP, 3G2, JPEG, BMP and PNG.
                            Matisse.from(CameraActivity.this)
                                    .choose(MimeType.of(MimeType.MP4, MimeType.THREEGPP, MimeType.THREEGPP2, MimeType.JPEG, MimeType.BMP, MimeType.PNG))
                                    .countable(true)
                                    .maxSelectable(5, 1)
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .thumbnailScale(0.85f)
                                    .imageEngine(new GlideEngine())
                                    .forResult(2323);
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // When a rationale is due, a toast is shown and the request goes on.
                            Toast.makeText(CameraActivity.this, R.string.missing_permissions, Toast.LENGTH_SHORT).show();
                            token.continuePermissionRequest();
                        }
                    })
                    .check();
        } else {
            // Before Android 13 the legacy read and write storage permissions are requested; the
            // picker setup matches the branch above.
            Dexter.withContext(this)
                    .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            Matisse.from(CameraActivity.this)
                                    .choose(MimeType.of(MimeType.MP4, MimeType.THREEGPP, MimeType.THREEGPP2, MimeType.JPEG, MimeType.BMP, MimeType.PNG))
                                    .countable(true)
                                    .maxSelectable(5, 1)
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .thumbnailScale(0.85f)
                                    .imageEngine(new GlideEngine())
                                    .forResult(2323);
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            Toast.makeText(CameraActivity.this, R.string.missing_permissions, Toast.LENGTH_SHORT).show();
                            token.continuePermissionRequest();
                        }
                    }).check();

        }

    }

    private void deductRewardPoints(String points, ResultCallback callback) {
        ApiClient.getClient()
                .create(ChatApi.class)
                .removeRewardPoint(UserSession.getUid(), points)
                .enqueue(new Callback<app.resources.ApiResponse>() {
                    @Override
                    public void onResponse(Call<app.resources.ApiResponse> call, Response<app.resources.ApiResponse> response) {
                        // A missing status, or a status equal to error in any letter case, counts
                        // as failure. Any other status is success, and rewardPoints is refreshed
                        // from the response before the callback runs, so later checks see the new
                        // balance.
                        if (response.body().getStatus() == null || response.body().getStatus().equalsIgnoreCase("error")) {
                            callback.onResult(false);
                        } else {
                            rewardPoints = String.valueOf(response.body().getPoints());
                            callback.onResult(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<app.resources.ApiResponse> call, Throwable t) {
                        // Transport failures also report false and leave rewardPoints unchanged.
                        callback.onResult(false);
                    }
                });

    }

    /**
     * Writes the captured bitmap to a FileGenerator file, passing 4 in status mode and 2
     * otherwise, and returns that file's path with result code 102's sibling, 101; statusType is
     * empty, MyContact or Public.
     */
    private void finishWithPhotoResult(String statusType, Bitmap bitmap) {
        File file = FileGenerator.getFileForType(isStatus ? 4 : 2);
        BitmapUtils.saveToFile(bitmap, file);

        String path = file.getPath();

        Intent data = new Intent();

        data.putExtra("path_result", path);
        data.putExtra("statusType", statusType);
        setResult(101, data);
        finish();
    }

    /**
     * Returns the path received from recordSuccess unchanged, with result code 102.
     */
    private void finishWithVideoResult(String statusType, String path) {
        Intent data = new Intent();

        data.putExtra("path_result", path);
        data.putExtra("statusType", statusType);
        setResult(102, data);
        finish();
    }

    private JCameraView cameraView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code together with RESULT_OK is handled; a cancelled pick
        // leaves the camera open.
        if (requestCode == 2323 && resultCode == Activity.RESULT_OK) {

            // In status mode the picker's intent is captured by the button lambdas and returned
            // later, by whichever button the user taps.
            if (isStatus) {
                final Dialog dialog = new Dialog(CameraActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_confirm_status);
                TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialog_message);

                TextView rewardPointTitle = (TextView) dialog.findViewById(R.id.rewardTitle);
                final TextView txtBtnOk = (TextView) dialog.findViewById(R.id.txtBtnOk);
                final LinearLayout btnOk = (LinearLayout) dialog.findViewById(R.id.button_ok);
                final LinearLayout btnCancel = (LinearLayout) dialog.findViewById(R.id.button_cancel);
                // Shows rewardPoints as it stands when the dialog opens; a later fetch does not
                // update an open dialog.
                rewardPointTitle.setText(rewardPoints);

                // The OK button returns a free MyContact status; the cancel button below starts
                // the paid Public path.
                btnOk.setOnClickListener((v) -> {
                    dialog.dismiss();
                    finishWithMyContactStatus(data, v);
                });

                btnCancel.setOnClickListener((v) -> onRewardConfirmed(data, dialog, v));

                dialog.show();
            } else {
                // Outside status mode the picker's intent is passed through untouched with 104.
                setResult(104, data);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        recordTimer = findViewById(R.id.chronometer);

        cameraHelper = new UiHelper(this, 3, 2);
        // hasExtra checks presence only, so an isStatus extra set to false still turns status mode
        // on.
        isStatus = getIntent().hasExtra("isStatus");

        // Started early so the balance can arrive before any dialog needs it; nothing waits for
        // the reply.
        fetchRewardPoints();


        //noinspection ConstantConditions
        cameraView = findViewById(R.id.jcameraview);
        //设置视频保存路径
        cameraView.setSaveVideoPath(FileGenerator.getFileForType(isStatus ? 6 : 5).getPath());

        cameraView.setFeatures(259);
        cameraView.setTip(getString(R.string.camera_tip));
        // Only the presence of this extra matters, not its value.
        if (getIntent().hasExtra("camera-view-show-pick-image"))
            cameraView.showPickImageButton();

        cameraView.setMediaQuality(1600000);
        //错误监听
        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                // A camera failure ends the activity with result code 103 and an empty intent, so
                // the caller receives no path.
                Log.i("CJT", "camera error");
                Intent intent = new Intent();
                setResult(103, intent);
                finish();
            }

            @Override
            public void onAudioPermissionError() {
                // A missing audio permission only shows a toast and keeps the camera open.
                Toast.makeText(CameraActivity.this, R.string.audio_permission_error, Toast.LENGTH_SHORT).show();
            }
        });
        //JCameraView监听
        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(final Bitmap bitmap) {
                Log.e("134658978799", "captureSuccess: ");
                // In status mode the bitmap stays in the dialog lambdas until a button is pressed;
                // otherwise it is saved at once with an empty statusType.
                if (isStatus) {

                    final Dialog dialog = new Dialog(CameraActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_confirm_status);
                    TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialog_message);

                    TextView rewardPointTitle = (TextView) dialog.findViewById(R.id.rewardTitle);
                    final TextView txtBtnOk = (TextView) dialog.findViewById(R.id.txtBtnOk);
                    final LinearLayout btnOk = (LinearLayout) dialog.findViewById(R.id.button_ok);
                    final LinearLayout btnCancel = (LinearLayout) dialog.findViewById(R.id.button_cancel);
                    rewardPointTitle.setText(rewardPoints);

                    btnOk.setOnClickListener((v) -> onMyContactPhotoConfirmed(bitmap, dialog, v));

                    btnCancel.setOnClickListener((v) -> onPhotoRewardConfirmed(bitmap, dialog, v));

                    dialog.show();

                } else
                    finishWithPhotoResult("", bitmap);

            }


            private void onMyContactPhotoConfirmed(Bitmap bitmap, Dialog dialog, View v) {
                finishWithPhotoResult("MyContact", bitmap);
                Toast.makeText(CameraActivity.this, R.string.uploading_status, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            // Same strict above-5000 rule as onRewardConfirmed; the photo is written to disk only
            // after the deduction succeeds.
            private void onPhotoRewardConfirmed(Bitmap bitmap, Dialog dialog, View v) {
                if (rewardPoints != null && Float.parseFloat(rewardPoints) > 5000)
                    deductRewardPoints(String.valueOf(5000), (success) -> onPublicPhotoResult(bitmap, success));
                else
                    Toast.makeText(CameraActivity.this, "You dont have enough reward point to take this action", Toast.LENGTH_SHORT).show();

                dialog.dismiss();
            }

            // On failure the activity stays open and no file is written.
            private void onPublicPhotoResult(Bitmap bitmap, boolean success) {
                if (success) {
                    Toast.makeText(CameraActivity.this, R.string.uploading_status, Toast.LENGTH_SHORT).show();
                    finishWithPhotoResult("Public", bitmap);
                } else
                    Toast.makeText(CameraActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void recordSuccess(final String url, final Bitmap firstFrame) {
                Log.e("134658978799", "captureSuccess: ");
                if (isStatus) {

                    final Dialog dialog = new Dialog(CameraActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_confirm_status);
                    TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialog_message);
                    TextView rewardPointTitle = (TextView) dialog.findViewById(R.id.rewardTitle);
                    final TextView txtBtnOk = (TextView) dialog.findViewById(R.id.txtBtnOk);
                    final LinearLayout btnOk = (LinearLayout) dialog.findViewById(R.id.button_ok);
                    final LinearLayout btnCancel = (LinearLayout) dialog.findViewById(R.id.button_cancel);
                    rewardPointTitle.setText(rewardPoints);

                    btnOk.setOnClickListener((v) -> onMyContactVideoConfirmed(url, dialog, v));

                    btnCancel.setOnClickListener((v) -> onVideoRewardConfirmed(url, dialog, v));

                    dialog.show();
                } else finishWithVideoResult("", url);
            }

            private void onMyContactVideoConfirmed(String url, Dialog dialog, View v) {
                finishWithVideoResult("MyContact", url);
                Toast.makeText(CameraActivity.this, R.string.uploading_status, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            // Deducts 5000 only when the balance is strictly above 5000, and dismisses the dialog
            // before the server replies.
            private void onVideoRewardConfirmed(String url, Dialog dialog, View v) {
                if (rewardPoints != null && Float.parseFloat(rewardPoints) > 5000)
                    deductRewardPoints(String.valueOf(5000), (success) -> onPublicVideoResult(url, success));
                else
                    Toast.makeText(CameraActivity.this, "You dont have enough reward point to take this action", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            // Only a confirmed deduction returns the video as Public with result 102.
            private void onPublicVideoResult(String url, boolean success) {
                if (success) {
                    Toast.makeText(CameraActivity.this, R.string.uploading_status, Toast.LENGTH_SHORT).show();
                    finishWithVideoResult("Public", url);
                } else
                    Toast.makeText(CameraActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });

        cameraView.setRecordStartListener(new RecordStartListener() {
            @Override
            public void onStop() {
                // Stops the chronometer whenever the camera view reports that recording stopped.
                recordTimer.stop();
            }
        });

        //左边按钮点击事件
        cameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                Log.e("134658978799", "captureSuccess: closse");
                // Closing through the left button sets no result, so the caller receives the
                // default RESULT_CANCELED.
                CameraActivity.this.finish();
            }
        });

        cameraView.setPickImageListener(new ClickListener() {
            @Override
            public void onClick() {
                // Picking goes through the permission request first, which opens the picker and
                // leads to onActivityResult.
                requestMediaPermissions();
            }
        });

        Log.i("CJT", DeviceUtil.getDeviceModel());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // J and K are called from onPause and onResume, so they alternate each time the activity
        // leaves and returns to the foreground.
        cameraView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        cameraHelper.setup();
    }

}
