/*
 * Resolves a group invite code (as the install referrer carries it) to its group id; the lookup
 * itself is app.util.GroupInviteLinks.getGroupFromLink.
 */
package utils

import app.util.GroupInviteLinks

object GroupLinkUtil {

    interface OnGroupIdListener {
        fun onSuccess(groupId: String)
        fun onFailed()
    }

    @JvmStatic
    fun resolveGroupId(code: String, listener: OnGroupIdListener) {
        GroupInviteLinks.getGroupFromLink(code, object : GroupInviteLinks.InviteFetchCallback {
            override fun onSuccess(groupId: String) = listener.onSuccess(groupId)
            override fun onFailure() = listener.onFailed()
        })
    }
}
