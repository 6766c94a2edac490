package util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageOptions;

/**
 * Lets the user pick an image and crop it: opens the cropper's screen, which offers the gallery
 * and the camera first, for the given fragment. The cropped image comes back to the fragment's
 * onActivityResult under REQUEST_CODE with CropImage.CROP_IMAGE_EXTRA_RESULT.
 */
public class ImagePicker {
    public static final int REQUEST_CODE = 203;

    private static final ImagePicker INSTANCE = new ImagePicker();

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public void pick(Activity activity, Fragment fragment) {
        fragment.startActivityForResult(cropIntent(activity), REQUEST_CODE);
    }

    /** The same picker for an activity, whose onActivityResult receives the crop. */
    public void pickImage(Activity activity) {
        activity.startActivityForResult(cropIntent(activity), REQUEST_CODE);
    }

    private static Intent cropIntent(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS, new CropImageOptions());
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE, bundle);
        return intent;
    }
}
