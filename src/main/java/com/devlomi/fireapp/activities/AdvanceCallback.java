/*
 * Handles the server's reply to the reward request sent when a monetize video finishes, then moves
 * the status viewer on to the next status. A successful reply with a body whose message is not
 * "already added" copies the returned points into the owner's wallet balance and refreshes the
 * label. On every path, including a network failure, it stops the main video, detaches its
 * listeners and shows the following status if one exists. All state it reads and writes lives on
 * the owning DiscoverStatusViewAll.
 */
package com.devlomi.fireapp.activities;

import android.view.View;

import app.resources.ApiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AdvanceCallback implements Callback<ApiResponse> {
    /**
     * Activity whose package-private fields this callback reads and updates.
     */
    final DiscoverStatusViewAll owner;

    AdvanceCallback(DiscoverStatusViewAll owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
        // The spinner is hidden before anything else, so it clears on every path, including the
        // early returns below.
        owner.progressBar.setVisibility(View.GONE);
        if (!response.isSuccessful()) {
            owner.videoView.stopPlayback();
            owner.videoView.setOnPreparedListener(null);
            owner.videoView.setOnErrorListener(null);
            int next = owner.currentIndex + 1;
            // Bounds check on the next index: with 5 statuses and currentIndex 4, next is 5, so
            // the method returns and the index stays at 4.
            if (!(next >= 0 && next < owner.statuses.size())) return;
            owner.currentIndex = next;
            owner.showStatus(owner.statuses.get(owner.currentIndex));
            return;
        }
        ApiResponse api = response.body();
        // A null body is skipped, and an "already added" message leaves the balance untouched;
        // either way the viewer still advances below.
        if (api != null && !api.getMessage().equals("already added")) {
            owner.walletBalance = String.valueOf(api.getPoints());
            owner.updateWalletText();
        }
        // Playback is stopped and both listeners are cleared before showStatus, so a late prepared
        // or error event from the old source cannot start playback or raise a toast over the next
        // status.
        owner.videoView.stopPlayback();
        owner.videoView.setOnPreparedListener(null);
        owner.videoView.setOnErrorListener(null);
        int next = owner.currentIndex + 1;
        if (!(next >= 0 && next < owner.statuses.size())) return;
        owner.currentIndex = next;
        owner.showStatus(owner.statuses.get(owner.currentIndex));
    }

    @Override
    public void onFailure(Call<ApiResponse> call, Throwable t) {
        // A network failure advances exactly like a rejected reply, so the viewer does not stall
        // on the finished monetize video.
        owner.progressBar.setVisibility(View.GONE);
        owner.videoView.stopPlayback();
        owner.videoView.setOnPreparedListener(null);
        owner.videoView.setOnErrorListener(null);
        int next = owner.currentIndex + 1;
        if (!(next >= 0 && next < owner.statuses.size())) return;
        owner.currentIndex = next;
        owner.showStatus(owner.statuses.get(owner.currentIndex));
    }
}
