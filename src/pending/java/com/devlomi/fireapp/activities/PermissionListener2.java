package com.devlomi.fireapp.activities;

import android.widget.Toast;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.town.chat.R;

import java.util.List;

import ta.b_2;

import va.a_2;

class PermissionListener2 implements MultiplePermissionsListener {
    final AddAdvertisementActivity activity;

    PermissionListener2(AddAdvertisementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        Toast.makeText(activity, R.string.missing_permissions,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        ta.a_2
                .c(activity)
                .a(b_2.h(b_2.MP4, b_2.THREEGPP, b_2.THREEGPP2, b_2.JPEG, b_2.BMP, b_2.PNG))
                .c(true)
                .g(1)
                .j(-1)
                .l(0.85f)
                .f(10)
                .e(new a_2())
                .i(false)
                .d(activity.requestCode);
    }


}
