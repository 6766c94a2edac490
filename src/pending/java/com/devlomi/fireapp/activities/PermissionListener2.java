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

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        Toast.makeText(activity, R.string.missing_permissions,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        com.zhihu.matisse.Matisse
                .c(activity)
                .a(MimeType.h(MimeType.MP4, MimeType.THREEGPP, MimeType.THREEGPP2, MimeType.JPEG, MimeType.BMP, MimeType.PNG))
                .c(true)
                .g(1)
                .j(-1)
                .l(0.85f)
                .f(10)
                .e(new GlideEngine())
                .i(false)
                .d(activity.requestCode);
    }


}
