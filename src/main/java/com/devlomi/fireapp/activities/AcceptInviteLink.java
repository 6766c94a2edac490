/*
 * Handles an opened group invite link. It resolves the link's last path segment to a group id and
 * stops early if the group is already joined locally or the current user is banned. Otherwise it
 * loads the group's details into an InviteDialog. Joining happens only when the dialog reports a
 * join click, after which the group chat opens. Every error or dead end shows a toast and finishes
 * the activity, and each Rx subscription is added to the base activity's disposables.
 */
package com.devlomi.fireapp.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import app.base.BaseActivity;

import com.devlomi.fireapp.activities.main.messaging.ChatActivity;
import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;

import dialogs.InviteDialog;

import app.util.ApiLevelChecks;
import app.util.GroupInviteLinks;
import app.chat.support.ChatRepository;

import app.status.GroupManager;
import app.status.UserSession;

import kotlin.Pair;

public class AcceptInviteLink extends BaseActivity implements InviteDialog.Listener {

    private InviteDialog inviteDialog;
    private GroupManager inviteRepository = new GroupManager();
    /**
     * Stays null until getGroupFromLink reports a group, which is what onJoinClick checks before
     * joining.
     */
    String groupId;

    private void onAlreadyJoined() {
        Toast.makeText(AcceptInviteLink.this, R.string.you_are_already_joined_the_group, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * The group id is passed as the "uid" extra, so ChatActivity opens that group's chat.
     */
    private void openChat() throws Exception {
        Intent intent = new Intent(AcceptInviteLink.this, ChatActivity.class);
        intent.putExtra("uid", groupId);
        startActivity(intent);
        finish();
    }

    private void onJoinError(Throwable t) throws Exception {
        Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onJoinClick() {

        // Ignores clicks made before the link has resolved to a group.
        if (groupId == null) return;

        if (inviteDialog != null) {
            inviteDialog.showProgress();
        }

        getDisposables().add(inviteRepository.joinGroup(groupId)
                .subscribe(this::openChat, this::onJoinError)
        );

    }

    @Override
    public boolean isSyncEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate; portrait is forced only when ApiLevelChecks.isOreo() returns
        // false.
        if (!ApiLevelChecks.isOreo())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Created before the link is resolved, so onJoinClick and onUserLoaded can reach it while
        // the lookup is still running.
        inviteDialog = new InviteDialog();
        inviteDialog.show(getSupportFragmentManager(), "");


        // Both the data URI and its last path segment must exist; a link with no path goes
        // straight to the invalid-link message.
        if (intent.getData() != null && intent.getData().getLastPathSegment() != null) {

            GroupInviteLinks.getGroupFromLink(intent.getData().getLastPathSegment(), new GroupInviteLinks.InviteFetchCallback() {
                @Override
                public void onFailure() {
                    showInvalidLink();
                }

                @Override
                public void onSuccess(String groupId) {
                    // Stored on the activity so that a later join click knows which group to join.
                    AcceptInviteLink.this.groupId = groupId;

                    User group = ChatRepository.getInstance().getUserByUid(groupId);
                    // A local record that exists, has a group and is active means the user is
                    // already a member, so no network check runs. A missing, group-less or
                    // inactive record goes on to the ban check.
                    if (group != null && group.getGroup() != null && group.getGroup().isActive()) {
                        onAlreadyJoined();
                        return;
                    }

                    getDisposables().add(inviteRepository.isUserBanned(groupId, UserSession.getUid())
                            .subscribe(banned -> onBanCheck(groupId, banned), this::onVerifyError)
                    );
                }

                private void onBanCheck(String groupId, Boolean aBoolean) throws Exception {

                    // aBoolean is the ban result; a banned user gets a toast and the activity
                    // closes without fetching group info.
                    if (aBoolean) {
                        Toast.makeText(AcceptInviteLink.this, R.string.banned_from_group, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        getDisposables().add(inviteRepository.fetchGroupInfo(groupId)
                                .subscribe(this::onUserLoaded, this::onLoadError)
                        );
                    }
                }

                private void onVerifyError(Throwable throwable) throws Exception {
                    Toast.makeText(AcceptInviteLink.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    finish();
                }

                // result pairs the group's User record with its member count, and both are handed
                // to the dialog for display.
                private void onUserLoaded(Pair<User, Integer> result) throws Exception {

                    User user = result.getFirst();
                    int memberCount = result.getSecond();
                    inviteDialog.bindGroup(user, memberCount);
                }

                private void onLoadError(Throwable throwable) throws Exception {
                    Toast.makeText(AcceptInviteLink.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else {
            showInvalidLink();
        }

    }

    /**
     * Closing the dialog without joining ends the activity.
     */
    @Override
    public void onDismiss() {
        finish();
    }

    private void showInvalidLink() {
        Toast.makeText(this, getString(R.string.invalid_group_link), Toast.LENGTH_SHORT).show();
        finish();
    }
}
