package com.devlomi.fireapp.activities;

import android.view.View;

import app.resources.ApiResponse;

import vj.b_2;
import vj.d_2;
import vj.t_2;

class RemoveAndAdvanceCallback implements d_2<ApiResponse> {
    final DiscoverStatusViewAll owner;

    RemoveAndAdvanceCallback(DiscoverStatusViewAll owner) {
        this.owner = owner;
    }

    @Override
    public void a(b_2<ApiResponse> call, t_2<ApiResponse> response) {
        owner.progressBar.setVisibility(View.GONE);
        owner.videoStatuses.remove(0);
        if (!response.d()) {
            owner.videoView.stopPlayback();
            owner.videoView.setOnPreparedListener(null);
            owner.videoView.setOnErrorListener(null);
            int next = owner.currentIndex + 1;
            if (!(next >= 0 && next < owner.statuses.size())) return;
            owner.currentIndex = next;
            owner.showStatus(owner.statuses.get(owner.currentIndex));
            return;
        }
        ApiResponse api = response.a();
        if (api != null && !api.getMessage().equals("already added")) {
            owner.walletBalance = String.valueOf(api.getPoints());
            owner.updateWalletText();
        }
        owner.videoView.stopPlayback();
        owner.videoView.setOnPreparedListener(null);
        owner.videoView.setOnErrorListener(null);
        int next = owner.currentIndex + 1;
        if (!(next >= 0 && next < owner.statuses.size())) return;
        owner.currentIndex = next;
        owner.showStatus(owner.statuses.get(owner.currentIndex));
    }

    @Override
    public void b(b_2<ApiResponse> call, Throwable t) {
        owner.progressBar.setVisibility(View.GONE);
        owner.videoStatuses.remove(0);
        owner.videoView.stopPlayback();
        owner.videoView.setOnPreparedListener(null);
        owner.videoView.setOnErrorListener(null);
        int next = owner.currentIndex + 1;
        if (!(next >= 0 && next < owner.statuses.size())) return;
        owner.currentIndex = next;
        owner.showStatus(owner.statuses.get(owner.currentIndex));
    }
}
