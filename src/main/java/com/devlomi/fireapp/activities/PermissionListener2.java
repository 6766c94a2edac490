/*
 * Receives the result of the storage permission request made by AddAdvertisementActivity, then
 * opens the Matisse picker for a single image or video. The picker returns its result to that
 * activity under the activity's requestCode.
 */
package com.devlomi.fireapp.activities;

import android.widget.Toast;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.town.chat.R;

import java.util.List;

import com.zhihu.matisse.MimeType;

import com.zhihu.matisse.engine.impl.GlideEngine;

class PermissionListener2 implements MultiplePermissionsListener {
    final AddAdvertisementActivity activity;

    PermissionListener2(AddAdvertisementActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows a missing-permissions message and continues the request, so the system prompt still
     * appears.
     */
    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        Toast.makeText(activity, R.string.missing_permissions,
                Toast.LENGTH_SHORT).show();
        token.continuePermissionRequest();
    }

    /**
     * Opens the picker once the check completes, without reading which permissions the report
     * marks as granted. Only one item can be selected, and original-size selection is turned off.
     */
    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        com.zhihu.matisse.Matisse
                .from(activity)
                .choose(MimeType.of(MimeType.MP4, MimeType.THREEGPP, MimeType.THREEGPP2, MimeType.JPEG, MimeType.BMP, MimeType.PNG))
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(-1)
                .thumbnailScale(0.85f)
                .maxOriginalSize(10)
                .imageEngine(new GlideEngine())
                .originalEnable(false)
                .forResult(activity.requestCode);
    }


}
