/*
 * Reacts to a tap on a viewer in the seen-by grid. It first asks a StatusManager to stop download
 * tracking for each status returned by getMyStatuses. It then opens the status viewer when the
 * tapped user has statuses that are not all seen, or the info screen otherwise. Finally it
 * finishes the owner so the two screens do not stack.
 */
package com.devlomi.fireapp.activities;

import android.content.Intent;

import app.chat.ui.DiscoverStatusAdapter;

import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.UserStatuses;

import app.status.StatusManager;

import app.chat.support.ChatRepository;

class SeenUserClickHandler implements DiscoverStatusAdapter.OnUserClickListener {
    final DiscoverStatusViewAll owner;

    SeenUserClickHandler(DiscoverStatusViewAll owner) {
        this.owner = owner;
    }

    @Override
    public void onUserClick(User selectedUser, String userName) {
        for (Status status : ChatRepository.getInstance().getMyStatuses()) {
            // A new StatusManager is created for each status; cancellation is keyed only by status
            // id.
            StatusManager statusRepo = new StatusManager();
            statusRepo.cancelDownloadTracking(status.getStatusId());
        }
        UserStatuses statuses = ChatRepository.getInstance().getUserStatuses(selectedUser.getUid());
        Intent intent;
        // A user with no stored statuses, or with all of them seen, goes to the info screen
        // instead of the viewer.
        if (statuses != null && statuses.getMyStatuses() != null && !statuses.isAreAllSeen()) {
            intent = new Intent(owner, DiscoverStatusViewAll.class);
        } else {
            intent = new Intent(owner, DiscoverInfoActivity.class);
        }
        intent.putExtra(DiscoverStatusViewAll.EXTRA_USER_NAME, userName);
        intent.putExtra(DiscoverStatusViewAll.EXTRA_USER_ID, selectedUser.getUid());
        owner.startActivity(intent);
        owner.finish();
    }
}
