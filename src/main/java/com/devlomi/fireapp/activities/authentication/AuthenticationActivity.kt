/*
 * Hosts the phone sign-up navigation graph and acts as the AuthenticationCallbacks its fragments
 * call, forwarding numbers, codes and cancellation to AuthenticationViewModel. The view model
 * answers through LiveData observed here. A verification state starts the phone check through
 * PhoneAuthHelper, and a bundle moves to the code screen. A loading flag locks or unlocks the
 * current fragment, and errors appear as dialogs.
 */
package com.devlomi.fireapp.activities.authentication

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ProgressBar
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.town.chat.R.id as ViewIds
import app.data.PhoneAuthHelper
import authentication.AuthenticationCallbacks
import authentication.AuthenticationViewModel
import authentication.BaseFragment
import com.devlomi.fireapp.activities.SplashActivity
import com.google.firebase.FirebaseApp
import com.town.chat.R

class AuthenticationActivity : AppCompatActivity(), AuthenticationCallbacks {

    private val phoneAuthHelper = PhoneAuthHelper()
    /**
     * Scoped to the activity, so its state survives configuration changes and every fragment
     * calling these callbacks reaches the same instance.
     */
    private val viewModel: AuthenticationViewModel by viewModels {
        defaultViewModelProviderFactory
    }

    private lateinit var navigation: NavController
    lateinit var navHostFragment: NavHostFragment

    private fun observeViewModel() {
        // The emitted bundle becomes the verify screen's arguments, from which it reads the
        // "phone" entry.
        viewModel.getVerificationBundle().observe(this, Observer {
            navigation.navigate(
                R.id.action_enterPhoneNumberFragment_to_verifyPhoneFragment,
                it
            )
        })

        viewModel.isLoading().observe(this, Observer {
            updateProgress(it)
        })

        // Success opens a fresh instance of this activity, whose onStart moves on to the splash
        // screen once isReadyToLogin holds.
        viewModel.getLoginSuccess().observe(this, Observer {
            startActivity(Intent(this, AuthenticationActivity::class.java))
        })

        viewModel.getErrorMessage().observe(this, Observer {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(it)
            // The label is wrapped in a font tag carrying the primary colour. With no listener,
            // tapping it only closes the dialog.
            builder.setPositiveButton(
                Html.fromHtml(
                    "<font color=" + ContextCompat.getColor(
                        this,
                        R.color.colorPrimary
                    ) + ">" + resources.getString(
                        R.string.ok
                    ) + "</font>"
                ), null
            )
            builder.show()
        })

        viewModel.getVerificationState().observe(this, Observer {
            // Unpacks the emitted pair and starts verification with this activity as host.
            phoneAuthHelper.startPhoneNumberVerification(
                it.first,
                this,
                it.second
            )
        })
    }

    override fun requestVerificationCode(phoneNumber: String, countryCode: String) {
        viewModel.requestVerificationCode(phoneNumber, countryCode)
    }

    private fun updateProgress(isLoading: Boolean) {
        val progressBar = findViewById<ProgressBar>(ViewIds.progressbar)
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE

        // The nav host's first child fragment is the screen on show, and getOrNull yields null
        // when none is attached. Only BaseFragment screens are told to lock (onBeforeShow) or
        // unlock (onAfterShow) their inputs.
        val currentFragment = navHostFragment.childFragmentManager.fragments.getOrNull(0)
        if (currentFragment != null && currentFragment is BaseFragment) {
            if (isLoading) {
                currentFragment.onBeforeShow()
            } else {
                currentFragment.onAfterShow()
            }
        }
    }

    private fun navigateToSplash() {
        startActivity(Intent(this, SplashActivity::class.java))
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)

        FirebaseApp.initializeApp(this);

        // Must run before observeViewModel, since the observers use navigation and
        // navHostFragment, and reading an unset lateinit throws.
        navigation = Navigation.findNavController(this, R.id.nav_host_fragment)
        navigation.setGraph(R.navigation.nav_signup)

        navHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment) as NavHostFragment

        observeViewModel()
    }

    override fun onStart() {
        super.onStart()

        // Checked on every start, so once sign-in is ready this activity hands over to the splash
        // screen and closes.
        if (viewModel.isReadyToLogin()) {
            navigateToSplash()
        }
    }

    override fun verifyCode(code: String) {
        viewModel.verifyCode(code)
    }

    override fun cancelLogin() {
        viewModel.cancelLogin()
    }
}
