/*
 * Starts one-to-one and conference voice or video calls from an activity after local checks and a
 * yes/no confirmation. Both public entry points stop with a toast when the device is offline, when
 * a call is already active, or when the needed permissions are missing. A one-to-one call then
 * asks the session whether the callee is blocked, keeping a progress dialog up until the answer
 * arrives, and opens the calling screen only if the callee is not blocked. A conference call opens
 * the calling screen straight after confirmation. The blocked-check subscription is passed to the
 * disposables object given at construction.
 */
package app.util

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.widget.Toast
import calls.CallType
import app.status.UserSession
import com.devlomi.fireapp.activities.calling.CallingActivity
import com.devlomi.fireapp.utils.MyApp
import com.town.chat.R

class CallStarter(
    private val activity: Activity,
    private val fireManager: UserSession,
    private val disposables: io.reactivex.disposables.CompositeDisposable,
) {

    /**
     * Shows a progress dialog, then asks the session whether calls to uid are blocked; the result
     * handler and the error handler both dismiss the dialog.
     */
    private fun checkAndCall(isVideo: Boolean, uid: String?) {
        val progressDialog = ProgressDialog(activity)
        progressDialog.setMessage(activity.resources.getString(R.string.loading))
        progressDialog.show()
        // uid must be non-null by this point.
        disposables.add(
            fireManager.isCallBlocked(uid!!)
                .subscribe(
                    { isBlocked -> onCallCheckResult(progressDialog, isVideo, uid, isBlocked) },
                    { onCallCheckError(progressDialog, it) }
                )
        )
    }

    private fun onCallCheckResult(progressDialog: ProgressDialog, isVideo: Boolean, uid: String, isBlocked: Boolean) {
        progressDialog.dismiss()
        // A blocked callee gets an error message instead of a call.
        if (isBlocked) {
            TextUtils2.showToast(activity, activity.resources.getString(R.string.error_calling))
        } else {
            val callType = if (isVideo) CallType.VIDEO else CallType.VOICE
            //Start Call
            val intent = Intent(activity, CallingActivity::class.java)
            // The calling screen receives the call type value, direction 1, the callee uid, a
            // freshly generated call id and the start action.
            intent.putExtra("call-type", callType.value)
            intent.putExtra("call-direction", 1)
            intent.putExtra("uid", uid)
            intent.putExtra("call-id", UserSession.newCallId())
            intent.putExtra("call-action-type", CallActionType.START_CALL)
            activity.startActivity(intent)
        }
    }

    /**
     * Errors close the dialog and show an error message; no call starts.
     */
    private fun onCallCheckError(progressDialog: ProgressDialog, throwable: Throwable?) {
        progressDialog.dismiss()
        TextUtils2.showToast(activity, activity.resources.getString(R.string.error_calling))
    }

    fun confirmCall(isVideo: Boolean, uid: String?) {

        // The checks run in order, and the first one that fails shows its toast and returns before
        // any confirmation is built.
        if (!NetworkUtils.isOnline(activity)) {
            Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
            return
        }
        if (MyApp.isCallActive()) {
            Toast.makeText(activity, R.string.there_is_active_call_currently, Toast.LENGTH_SHORT).show()
            return
        }
        // Video calls need the video permission set and voice calls the voice set; both failures
        // show the same missing-permission toast.
        if (isVideo && !PermissionUtils.hasCameraPermissions(activity)) {
            Toast.makeText(activity, R.string.missing_permissions, Toast.LENGTH_SHORT).show()
            return
        }
        if (!isVideo && !PermissionUtils.hasMicPermission(activity)) {
            Toast.makeText(activity, R.string.missing_permissions, Toast.LENGTH_SHORT).show()
            return
        }

        val confirmationBuilder = androidx.appcompat.app.AlertDialog.Builder(activity)
        // The message string depends on isVideo, and the handler attached to the yes string is
        // where the blocked check begins.
        val message = if (isVideo) R.string.video_call_confirmation else R.string.voice_call_confirmation
        confirmationBuilder.setMessage(message)
        confirmationBuilder.setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes) { _, _ ->
            checkAndCall(isVideo, uid)
        }
        confirmationBuilder.show()
    }

    /**
     * Runs the same checks and confirmation as confirmCall, but the yes handler starts a
     * conference call without any blocked check.
     */
    fun confirmConferenceCall(isVideo: Boolean, uid: String?) {

        if (!NetworkUtils.isOnline(activity)) {
            Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
            return
        }
        if (MyApp.isCallActive()) {
            Toast.makeText(activity, R.string.there_is_active_call_currently, Toast.LENGTH_SHORT).show()
            return
        }
        if (isVideo && !PermissionUtils.hasCameraPermissions(activity)) {
            Toast.makeText(activity, R.string.missing_permissions, Toast.LENGTH_SHORT).show()
            return
        }
        if (!isVideo && !PermissionUtils.hasMicPermission(activity)) {
            Toast.makeText(activity, R.string.missing_permissions, Toast.LENGTH_SHORT).show()
            return
        }

        val confirmationBuilder = androidx.appcompat.app.AlertDialog.Builder(activity)
        val message = if (isVideo) R.string.video_call_confirmation else R.string.voice_call_confirmation
        confirmationBuilder.setMessage(message)
        confirmationBuilder.setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes) { _, _ ->
            startConferenceCall(isVideo, uid)
        }
        confirmationBuilder.show()
    }

    private fun startConferenceCall(isVideo: Boolean, uid: String?) {
        // Conference call types replace VIDEO and VOICE; the other extras match a one-to-one call,
        // and uid is passed on even when it is null.
        val callType = if (isVideo) CallType.CONFERENCE_VIDEO else CallType.CONFERENCE_VOICE

        val intent = Intent(activity, CallingActivity::class.java)
        intent.putExtra("call-type", callType.value)
        intent.putExtra("call-direction", 1)
        intent.putExtra("uid", uid)
        intent.putExtra("call-id", UserSession.newCallId())
        intent.putExtra("call-action-type", CallActionType.START_CALL)
        activity.startActivity(intent)

    }

}
