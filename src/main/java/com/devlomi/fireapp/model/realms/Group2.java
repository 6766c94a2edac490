package com.devlomi.fireapp.model.realms;

import app.util.TimeFormatter;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

public class Group2 extends RealmObject {


    @PrimaryKey


    private String groupId;
    /**
     * Starts false, so a new group reads as inactive until setActive(true) is called.
     */
    private boolean active;
    private RealmList<User> users;
    private RealmList<String> adminIds;
    /**
     * Starts at 0; getFormattedTimestamp passes the raw long to TimeFormatter.formatTimestamp.
     */
    private long timestamp;
    private boolean adminsCanApprovePost;
    private boolean isPostCategoryEnable;
    /**
     * Category ids and category names are kept as two separate lists, and nothing here keeps their
     * sizes or order in step.
     */
    private RealmList<String> postCategoryIds;
    private RealmList<String> postCategoryNames;
    private boolean approvalRequired;

    private boolean payPostEnabled;
    private String postCurrency;
    /**
     * Held as a String, like postCurrency; nothing here parses or checks it.
     */
    private String postRate;
    private String adminUpiId;
    private String name;
    /** The group's current invite code (GroupInviteLinks), as the migration's currentGroupLink. */
    private String currentGroupLink;


    /**
     * Gives each list field its own new empty RealmList, so two new groups never share a list.
     * Only groupId is left null, until setGroupId is called.
     */
    public Group2() {
        assignActive(false);
        assignName("");
        realmSet$timestamp(0);
        assignUsers(new RealmList<>());
        assignAdminIds(new RealmList<>());
        assignPostCategoryIds(new RealmList<>());
        assignPostCategoryNames(new RealmList<>());
        assignApprovalRequired(false);
        assignAdminsCanApprovePost(false);
        assignPostCategoryEnable(false);
        assignPayPostEnabled(false);
        assignPostCurrency("");
        assignPostRate("");
        assignAdminUpiId("");
    }

    public String getAdminUpiId() {
        return getAdminUpiIdValue();
    }

    public RealmList<String> getAdminIds() {
        return getAdminIdsValue();
    }

    public RealmList<String> getPostCategoryIds() {
        return getPostCategoryIdsValue();
    }

    public String getName() {
        return getNameValue();
    }

    public String getPostCurrency() {
        return getPostCurrencyValue();
    }

    public String getGroupId() {
        return getGroupIdValue();
    }

    public RealmList<String> getPostCategoryNames() {
        return getPostCategoryNamesValue();
    }

    public String getPostRate() {
        return getPostRateValue();
    }

    public boolean isActive() {
        return isActiveValue();
    }

    public boolean isAdminsCanApprovePost() {
        return isAdminsCanApprovePostValue();
    }

    public boolean isPostCategoryEnable() {
        return isPostCategoryEnableValue();
    }

    /**
     * Returns the live list, so adding to it changes this group's members directly.
     */
    public RealmList<User> getUsers() {
        return getUsersValue();
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }


    /**
     * False unless setApprovalRequired(true) has been called, because of the constructor default.
     */
    public boolean isApprovalRequired() {
        return isApprovalRequiredValue();
    }

    /** The admin-only setting: members' posts wait for an admin's approval. */
    public boolean isAdminOnly() {
        return isApprovalRequiredValue();
    }

    public boolean isPayPostEnabled() {
        return isPayPostEnabledValue();
    }

    /** The paid-post switch under the names the message rows read: a row shows "Pay" when set. */
    public boolean isPay() {
        return isPayPostEnabled();
    }

    public boolean getNeedsPayment() {
        return isPayPostEnabled();
    }

    public boolean canInitiatePayment() {
        return isPayPostEnabled();
    }

    /** The post rate under the names the message rows read for the "Pay" label. */
    public String getPayAmount() {
        return getPostRate();
    }

    public String getPrice() {
        return getPostRate();
    }

    public String getAmount() {
        return getPostRate();
    }

    public void setApprovalRequired(boolean approvalRequired) {
        assignApprovalRequired(approvalRequired);
    }

    public void setPayPostEnabled(boolean payPostEnabled) {
        assignPayPostEnabled(payPostEnabled);
    }

    public String getFormattedTimestamp() {
        return TimeFormatter.formatTimestamp(realmGet$timestamp());
    }

    public void setPostRate(String postRate) {
        assignPostRate(postRate);
    }

    public void setPostCategoryEnable(boolean postCategoryEnable) {
        assignPostCategoryEnable(postCategoryEnable);
    }

    public void setAdminsCanApprovePost(boolean adminsCanApprovePost) {
        assignAdminsCanApprovePost(adminsCanApprovePost);
    }

    /**
     * Replaces the current list with a fresh RealmList and copies the given users into it, so
     * later changes to the caller's list do not reach this group. Unlike the other list setters,
     * it accepts any List.
     */
    public void setUsers(List<User> users) {
        assignUsers(new RealmList<>());
        getUsersValue().addAll(users);
    }

    public void setAdminUpiId(String adminUpiId) {
        assignAdminUpiId(adminUpiId);
    }

    /**
     * Stores the caller's RealmList itself, so changes made to it afterwards show up here; passing
     * null replaces the constructor's empty default.
     */
    public void setAdminIds(RealmList<String> adminIds) {
        assignAdminIds(adminIds);
    }

    public void setGroupId(String groupId) {
        assignGroupId(groupId);
    }

    public long realmGet$timestamp() {
        return timestamp;
    }

    /**
     * Stores the reference as given, the same way setAdminIds does.
     */
    public void setPostCategoryIds(RealmList<String> postCategoryIds) {
        assignPostCategoryIds(postCategoryIds);
    }

    public void setPostCurrency(String postCurrency) {
        assignPostCurrency(postCurrency);
    }

    public void setActive(boolean active) {
        assignActive(active);
    }

    public void setName(String name) {
        assignName(name);
    }

    public void setPostCategoryNames(RealmList<String> postCategoryNames) {
        assignPostCategoryNames(postCategoryNames);
    }

    public String getCurrentGroupLink() {
        return currentGroupLink;
    }

    public void setCurrentGroupLink(String currentGroupLink) {
        this.currentGroupLink = currentGroupLink;
    }

    public void assignActive(boolean active) {
        this.active = active;
    }

    public void assignGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void assignAdminIds(RealmList<String> adminIds) {
        this.adminIds = adminIds;
    }

    public void assignName(String name) {
        this.name = name;
    }

    public void assignAdminsCanApprovePost(boolean adminsCanApprovePost) {
        this.adminsCanApprovePost = adminsCanApprovePost;
    }

    public void assignPostCategoryEnable(boolean postCategoryEnable) {
        isPostCategoryEnable = postCategoryEnable;
    }

    public void assignApprovalRequired(boolean approvalRequired) {
        this.approvalRequired = approvalRequired;
    }

    public void assignPayPostEnabled(boolean payPostEnabled) {
        this.payPostEnabled = payPostEnabled;
    }

    public void assignPostCurrency(String postCurrency) {
        this.postCurrency = postCurrency;
    }

    public void assignPostRate(String postRate) {
        this.postRate = postRate;
    }

    public void assignAdminUpiId(String adminUpiId) {
        this.adminUpiId = adminUpiId;
    }

    /**
     * Stores the given list reference as is; setUsers calls this with a new list before copying
     * into it.
     */
    public void assignUsers(RealmList<User> users) {
        this.users = users;
    }

    public boolean isActiveValue() {
        return active;
    }

    public String getGroupIdValue() {
        return groupId;
    }

    public RealmList<String> getAdminIdsValue() {
        return adminIds;
    }

    public String getNameValue() {
        return name;
    }

    public boolean isAdminsCanApprovePostValue() {
        return adminsCanApprovePost;
    }

    public boolean isPostCategoryEnableValue() {
        return isPostCategoryEnable;
    }

    public boolean isApprovalRequiredValue() {
        return approvalRequired;
    }

    public boolean isPayPostEnabledValue() {
        return payPostEnabled;
    }

    public String getPostRateValue() {
        return postRate;
    }

    public String getAdminUpiIdValue() {
        return adminUpiId;
    }

    public RealmList<User> getUsersValue() {
        return users;
    }

    public String getPostCurrencyValue() {
        return postCurrency;
    }

    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public RealmList<String> getPostCategoryIdsValue() {
        return postCategoryIds;
    }

    public void assignPostCategoryIds(RealmList<String> postCategoryIds) {
        this.postCategoryIds = postCategoryIds;
    }

    /**
     * Prints the label Group rather than the class name, and leaves out name, timestamp, adminIds,
     * approvalRequired, postCurrency and the category lists.
     */
    @Override
    public String toString() {
        return "Group{" +
                "groupId='" + getGroupIdValue() + '\'' +
                ", isActive=" + isActiveValue() +
                ", users=" + getUsersValue() +
                ", adminsCanApprovePost=" + isAdminsCanApprovePostValue() +
                ", isPostCategoryEnable=" + isPostCategoryEnableValue() +
                ", payPostEnable=" + isPayPostEnabledValue() +
                ", postRate=" + getPostRateValue() +
                ", adminUpiId=" + getAdminUpiIdValue() +
                '}';
    }

    public RealmList<String> getPostCategoryNamesValue() {
        return postCategoryNames;
    }

    public void assignPostCategoryNames(RealmList<String> postCategoryNames) {
        this.postCategoryNames = postCategoryNames;
    }

    /**
     * The admins' switch groups/<id>/info/onlyAdminsCanPost, kept as approvalRequired: while it is
     * on, members cannot post (ChatActivity.updateGroupEvent) and a post needs approval (MessageSender).
     */
    public boolean isLockedValue() {
        return isApprovalRequiredValue();
    }

    public void setLockedValue(boolean locked) {
        assignApprovalRequired(locked);
    }

    /** The group rows' name for the admin uids. */
    public RealmList<String> getAdminsUids() {
        return getAdminIds();
    }

    /**
     * The current user's own post categories in this group (groups/<gid>/userCategory/<uid>),
     * kept locally by the chat screen; the category picker pre-checks these.
     */
    private RealmList<String> userCategories = new RealmList<>();

    public RealmList<String> getUserCategories() {
        return userCategories;
    }

    public RealmList<String> getCategories() {
        return userCategories;
    }

    /** The uids of the group's members. */
    public List<String> getMemberIds() {
        List<String> ids = new java.util.ArrayList<>();
        for (User member : getUsers()) {
            ids.add(member.getUid());
        }
        return ids;
    }

    /** Whether the signed-in user still belongs to the group (it turns inactive when they leave). */
    public boolean isMember() {
        return isActiveValue();
    }

    /** Whether the signed-in user is one of the group's admins. */
    public boolean isAdmin() {
        return app.status.UserSession.isAdmin(getAdminIds());
    }

    /** The group's members (the chat screen's name for getUsers). */
    public RealmList<User> getMembers() {
        return getUsers();
    }
}
