/*
 * The crop screen the profile photo screen opens (util.ImageCropper): the served cropper's
 * CropImageActivity, where the source is picked and cropped; the crop comes back to
 * onActivityResult under request 203 with CropImage.CROP_IMAGE_EXTRA_RESULT.
 */
package util

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageActivity
import com.canhub.cropper.CropImageOptions

object ImageCropper {
    const val REQUEST_CODE = 203

    @JvmStatic
    fun builder() = Builder()

    class Builder {
        private val options = CropImageOptions()

        fun start(activity: Activity) {
            val bundle = Bundle()
            bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS, options)
            val intent = Intent(activity, CropImageActivity::class.java).putExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE, bundle)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
