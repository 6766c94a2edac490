package support

import app.chat.support.ChatRepository
import calls.CallType
import com.devlomi.fireapp.model.realms.FireCall
import com.devlomi.fireapp.model.realms.User
import com.google.firebase.database.DataSnapshot

/**
 * Reads a call pushed to the user; null when the snapshot does not hold one. It is an incoming
 * call (type 4 until answered) with the caller, or for a conference the group, as its user, and a
 * video call when its call type is one.
 */
object FireCallMapper {
    @JvmStatic
    fun parse(snap: DataSnapshot): FireCall? =
        try {
            snap.getValue(FireCall::class.java)?.takeIf { it.callIdValue != null }?.also { call ->
                val uid = snap.child(if (call.isConference) "toId" else "callerId").value as? String
                call.user = ChatRepository.getInstance().getUserByUid(uid) ?: User().also { it.uid = uid }
                call.type = 4
                call.assignVideo(call.callType == CallType.VIDEO.value || call.callType == CallType.CONFERENCE_VIDEO.value)
            }
        } catch (e: RuntimeException) {
            null
        }
}
