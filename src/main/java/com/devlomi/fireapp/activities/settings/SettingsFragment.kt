/*
 * Shows the top-level settings list and routes each tapped row to a navigation action, an external
 * store page or an account-deletion dialog. onViewCreated registers the fragment as click listener
 * on every row, looking the rows up through a per-view cache that onDestroyView empties.
 * Confirming the dialog runs deleteAccount. It clears local preferences and storage, asks the chat
 * server to delete the user, calls the Google sign-in client and ends the session. It then
 * restarts the app at SplashActivity in a cleared task.
 */
package com.devlomi.fireapp.activities.settings

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.devlomi.fireapp.activities.SplashActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.town.chat.R
import io.realm.Realm
import chat.network.ApiClient
import chat.network.ChatApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import app.status.UserSession
import app.util.Preferences
import app.chat.support.ChatRepository as RealmRepository
import app.resources.ApiResponse
import com.town.chat.R.id as ResIds

class SettingsFragment : Fragment(), View.OnClickListener {

    /**
     * Maps view ids to views of the current hierarchy; entries are only valid between
     * onViewCreated and onDestroyView.
     */
    private val viewCache = mutableMapOf<Int, View>()

    private fun openPlayStore() {
        val appPackageName = "com.example.assistant"
        val webUrl =
            "https://play.google.com/store/apps/details?id=$appPackageName"
        val marketIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(webUrl)
        )
        startActivity(marketIntent)
    }

    private fun showDeleteDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Delete Profile")
        builder.setMessage("Do You want to Delete your Profile?\nAfter Delete Account you cant login from old Account.")
        // Button labels are HTML font tags built from resolved color ints, so the confirm action
        // is drawn in the red color resource and cancel in the primary color.
        builder.setPositiveButton(
            Html.fromHtml("<font color=" + ContextCompat.getColor(requireContext(), R.color.red) + ">" + resources.getString(
                R.string.delete
            ) + "</font>")
        ) { di: DialogInterface, i: Int ->

            deleteAccount(di, i)

        }

        builder.setNegativeButton(
            Html.fromHtml(
                "<font color=" + ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimary
                ) + ">" + resources.getString(R.string.cancel) + "</font>"
            )
        ) { di: DialogInterface, i: Int -> dismissDialog(di, i) }

        builder.show()
    }

    private fun dismissDialog(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    /**
     * The parameters match the dialog click signature; only di is used, to dismiss the dialog at
     * the very end.
     */
    private fun deleteAccount(di: DialogInterface, i: Int) {
        val currentUser = FirebaseAuth.getInstance().currentUser
        // Cleanup runs only when a user is signed in; with no current user, the method still falls
        // through to the restart below.
        currentUser?.let {
            // The completed task goes to checkTaskResult later; the cleanup steps below run right
            // away without waiting for it.
            currentUser.delete().addOnCompleteListener { task: Task<Void?> ->
                checkTaskResult(
                    task
                )
            }
            Preferences.clear()
            RealmRepository.getInstance().closeRealmAsync()
            //delete it from chat Server
            val retrofit: Retrofit = ApiClient.getClient()

            val api: ChatApi = retrofit.create(ChatApi::class.java)
            // The uid is read here, before UserSession.logout() runs further down.
            val token = UserSession.uid
            val call: Call<ApiResponse> = api.deleteUser(token)
            // The request is enqueued and not awaited, so the restart below goes ahead before any
            // server answer arrives.
            call.enqueue(object : Callback<ApiResponse> {
                override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                    if (!response.isSuccessful) {
                        showDeleteError("Profile could not be deleted from the chat server.")
                    }
                }

                override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                    showDeleteError("Profile could not be deleted from the chat server.")
                }
            })

            // Uses the application context held by Realm instead of the fragment's; the !! throws
            // if Realm has none.
            val context: Context = Realm.getApplicationContext()!!
            val mGoogleSignInClient: GoogleSignInClient = GoogleSignIn.getClient(
                context,
                GoogleSignInOptions.DEFAULT_SIGN_IN
            )
            mGoogleSignInClient.signOut()
            mGoogleSignInClient.revokeAccess()
            UserSession.logout()
        }

        val intent = Intent(requireContext(), SplashActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so back cannot
        // return to settings after deletion.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)

        // The host activity is finished and the dialog dismissed only after the splash screen has
        // been started.
        requireActivity().finish()
        di.dismiss()
    }

    private fun checkTaskResult(task: Task<Void?>) {
        if (!task.isSuccessful) {
            showDeleteError("Account could not be deleted. Please sign in again and retry.")
        }
    }

    private fun showDeleteError(message: String) {
        Realm.getApplicationContext()?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Every id must exist in fragment_settings as a TextView, since a null lookup fails the cast.
     * onClick matches on R.id values, so the ResIds constants used here must resolve to those same
     * ids.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (findCachedView(ResIds.tv_notifications) as TextView).setOnClickListener(this)
        (findCachedView(ResIds.tv_privacy_policy) as TextView).setOnClickListener(this)
        (findCachedView(ResIds.tv_about) as TextView).setOnClickListener(this)
        (findCachedView(ResIds.tv_delete) as TextView).setOnClickListener(this)
        (findCachedView(ResIds.tv_premium) as TextView).setOnClickListener(this)
        (findCachedView(ResIds.tv_language) as TextView).setOnClickListener(this)
        (findCachedView(ResIds.tv_security) as TextView).setOnClickListener(this)
        (findCachedView(ResIds.tv_chat) as TextView).setOnClickListener(this)
        (findCachedView(ResIds.tv_chatbot) as TextView).setOnClickListener(this)
        (findCachedView(ResIds.tv_profile) as TextView).setOnClickListener(this)
    }

    /**
     * Called from onDestroyView, so views from a recreated layout are looked up fresh instead of
     * served from the detached hierarchy.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    // looks a view up once and keeps it until the view is destroyed
    fun findCachedView(id: Int): View? {
        // A hit returns the stored view. On a miss, the view is searched once and stored. If the
        // fragment has no view or the id is absent, null is returned and nothing is cached, so a
        // later call tries again.
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }


    /**
     * Each navigation row fires an action defined from the settings fragment, so this fragment
     * must be the current destination. Ids not listed here are ignored.
     */
    override fun onClick(view: View) {
        when (view.id) {

            R.id.tv_profile -> {
                val navController = Navigation.findNavController(view)
                navController.navigate(R.id.action_settingsFragment_to_profilePreferenceFragment)
            }
            R.id.tv_chatbot -> {
                openPlayStore()
            }
            R.id.tv_chat -> {
                val navController = Navigation.findNavController(view)
                navController.navigate(R.id.action_settingsFragment_to_chatSettingsPreferenceFragment2)
            }
            R.id.tv_security -> {
                val navController = Navigation.findNavController(view)
                navController.navigate(R.id.action_settingsFragment_to_securityPreferencesFragment)
            }

            R.id.tv_notifications -> {
                val navController = Navigation.findNavController(view)
                navController.navigate(R.id.action_settingsFragment_to_notificationPreferenceFragment)
            }

            R.id.tv_privacy_policy -> {
                val navController = Navigation.findNavController(view)
                navController.navigate(R.id.action_settingsFragment_to_privacyPolicyFragment)
            }

            R.id.tv_about -> {
                val navController = Navigation.findNavController(view)
                navController.navigate(R.id.action_settingsFragment_to_aboutFragment2)
            }
            R.id.tv_delete -> {
                showDeleteDialog()
            }

            R.id.tv_premium -> {
                val navController = Navigation.findNavController(view)
                navController.navigate(R.id.action_settingsFragment_to_premiumPreferanceFragment)
            }
            R.id.tv_language -> {
                val navController = Navigation.findNavController(view)
                navController.navigate(R.id.action_settingsFragment_to_tranlateFragment)
            }
        }
    }

}
