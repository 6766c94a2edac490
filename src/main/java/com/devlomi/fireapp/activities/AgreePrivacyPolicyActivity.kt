/*
 * Gates entry to the app behind agreement to the privacy policy and terms, and behind the location
 * permission. onCreate styles the intro text and two agreement checkboxes with spans, then wires
 * the buttons. "Agree and continue" needs both boxes ticked, then asks for location through
 * Dexter. Once permission is held, it saves the agreement flag and routes to email authentication
 * if no session exists, or to the splash screen otherwise. A separate agreement dialog enables its
 * AGREE button only while its own checkbox is ticked. The system permission request started from
 * the retry dialog reports back through onRequestPermissionsResult.
 */
package com.devlomi.fireapp.activities

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.devlomi.fireapp.EmailAuthenticationActivity
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.town.chat.R
import app.util.DialogButtonListener
import app.util.PermissionUtils
import app.util.Preferences
import app.status.UserSession

class AgreePrivacyPolicyActivity : AppCompatActivity() {
    /**
     * Request code sent with ActivityCompat.requestPermissions; inside onRequestPermissionsResult
     * the parameter of the same name shadows this field.
     */
    private val requestCode = 451

    /**
     * If location is already granted it saves the agreement flag and routes by login state at
     * once; otherwise the Dexter request runs and routes on grant.
     */
    private fun agreeOnceLocationIsGranted() {
        //some permissions like location permission are REQUIRED
        //there is no way for the use to use the app without granting them
        if (PermissionUtils.hasLocationPermission(this)) {
            //save that user agreed to the privacy policy
            Preferences.setAgreedToPrivacyPolicy(true)
            if (!UserSession.isLoggedIn()) {
                openEmailAuthentication()
            } else {
                openSplashScreen()
            }
        } else {
            requestLocationPermission() //request the required permission
        }
    }

    /**
     * On grant it saves the agreement flag and routes by login state. On denial it shows the
     * permission-required dialog, and when a rationale should be shown it continues the pending
     * request through the PermissionToken.
     */
    private fun requestLocationPermission() {
        Dexter.withContext(this)
            .withPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
            .withListener(
                object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                        Preferences.setAgreedToPrivacyPolicy(true)
                        if (!UserSession.isLoggedIn()) {
                            openEmailAuthentication()
                        } else {
                            openSplashScreen()
                        }
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse) {
                        showPermissionRequiredDialog()
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permission: PermissionRequest,
                        token: PermissionToken
                    ) {
                        token.continuePermissionRequest()
                    }
                }
            ).check()
    }

    /**
     * Turns the privacy_policy_html string resource into styled text. API 24 and above uses
     * FROM_HTML_MODE_COMPACT, and older versions use the single-argument fromHtml.
     */
    private fun setPolicyHtml(textView: TextView) {
        val text = resources.getString(R.string.privacy_policy_html)
        val spanged: Spanned

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanged =
                Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT) // for 24 api and more
        } else {
            spanged = Html.fromHtml(text) // or for older api
        }

        textView.text = spanged
    }

    /**
     * Asks for the whole set from PermissionUtils.getRequiredPermissions; the answer arrives in
     * onRequestPermissionsResult.
     */
    private fun requestPermissionsAgain() {
        //request Permissions again
        ActivityCompat.requestPermissions(
            this,
            PermissionUtils.getRequiredPermissions(),
            requestCode
        )
    }

    /**
     * Retry asks for the permissions again, while deny finishes the activity; together with
     * onRequestPermissionsResult this forms a loop that ends only on full grant or on closing.
     */
    private fun showPermissionRequiredDialog() {
        val retryBtnListener = DialogButtonListener.create(
            { dialog, which ->

                requestPermissionsAgain()

            }
        )

        val denyBtnListener = DialogButtonListener.create(
            { dialog, which ->
                finish()
            }
        )

        // The positive label is coloured by wrapping it in a font tag whose colour is the integer
        // returned by ContextCompat.getColor.
        val dialog = AlertDialog.Builder(this).setTitle(R.string.missing_permissions)
            .setMessage(R.string.you_have_to_grant_permissions)
            .setPositiveButton(
                Html.fromHtml(
                    "<font color=" + ContextCompat.getColor(
                        this,
                        R.color.colorPrimary
                    ) + ">" + resources.getString(R.string.ok) + "</font>"
                ),
                retryBtnListener
            )
            .setNegativeButton(R.string.no_close_the_app, denyBtnListener).create()

        // The dialog instance exists only after create(), so the listeners are bound here, before
        // show().
        retryBtnListener.bind(dialog)
        denyBtnListener.bind(dialog)
        dialog.show()
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap; DECLINE has a null listener and so
     * only closes the dialog. AGREE saves the flag and routes by login state if location is
     * granted, and otherwise requests the location permission.
     */
    private fun showAgreementDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("Agreement")
        dialogBuilder.setCancelable(false)
        val view = LayoutInflater.from(this)
            .inflate(R.layout.privacy_policy_dialog, null, false)
        dialogBuilder.setView(view)
        val privacyPolicy = view.findViewById<TextView>(R.id.tv_privacy_policy_dialog)
        val checkBox = view.findViewById<CheckBox>(R.id.chb_agree)
        checkBox.setText("By Checking this, You agree to the collection and use of information in accordance with this Privacy Policy")
        setPolicyHtml(privacyPolicy)

        dialogBuilder.setNegativeButton(
            Html.fromHtml(
                "<font color=" + ContextCompat.getColor(
                    this,
                    R.color.colorPrimary
                ) + ">DECLINE</font>"
            ),
            null
        )
        dialogBuilder.setPositiveButton(
            Html.fromHtml(
                "<font color=" + ContextCompat.getColor(
                    this,
                    R.color.colorPrimary
                ) + ">AGREE</font>"
            )
        ) { _, _ ->

            agreeOnceLocationIsGranted()

        }

        // getButton returns the button only once the dialog is shown, so AGREE is disabled after
        // show() and then tracks the checkbox state.
        val dialog = dialogBuilder.show()
        val positiveButton: Button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.isEnabled = false
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->

            positiveButton.isEnabled = isChecked

        }

    }

    /**
     * Opens email authentication with FLAG_ACTIVITY_CLEAR_TASK and finishes this activity, so back
     * does not return here.
     */
    private fun openEmailAuthentication() {
        val intent = Intent(this, EmailAuthenticationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * Finishes after starting the splash screen so this screen leaves the back stack.
     */
    private fun openSplashScreen() {
        val intent = Intent(this, SplashActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agree_privacy_policy)
        val txt = findViewById<TextView>(R.id.txtPolicy)
        val limeColor = ForegroundColorSpan(Color.WHITE)
        // The span range covers "Privacy Policy " including its trailing space, which is 15
        // characters. "Read our " is 9 characters, so start = 9 and end = 24.
        val mystring = "Read our Privacy Policy . Tap “Agree and continue” to accept the Terms of Use";
        val span = SpannableString(mystring);
        val start = span.indexOf("Privacy Policy ");
        var end = start + 15;
        span.setSpan(limeColor, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(AbsoluteSizeSpan(13, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Tapping the styled phrase opens the agreement dialog.
        span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                showAgreementDialog()
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpan.
        txt.setMovementMethod(LinkMovementMethod.getInstance());
        txt.setText(span);
        val chb_agree = findViewById<CheckBox>(R.id.chb_agree)
        val limeColor2 = ForegroundColorSpan(Color.WHITE)
        var stringdesc = "I agree and accept  Privacy Policy";
        var spandesc = SpannableString(stringdesc);
        val startdesc = spandesc.indexOf("I agree and accept");
        val enddesc = startdesc + 18;
        spandesc.setSpan(limeColor2, startdesc, enddesc, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spandesc.setSpan(
            AbsoluteSizeSpan(16, true),
            startdesc,
            enddesc,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // "  Privacy Policy" starts at 18, so the grey colour, bold and 17sp all use
        // enddesc2 + 2 = 34, the end of the string.
        val startdesc2 = spandesc.indexOf("  Privacy Policy");
        val enddesc2 = startdesc2 + 14;
        spandesc.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorGreyText)),
            startdesc2,
            enddesc2 + 2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spandesc.setSpan(
            StyleSpan(Typeface.BOLD),
            startdesc2,
            enddesc2 + 2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spandesc.setSpan(
            AbsoluteSizeSpan(17, true),
            startdesc2,
            enddesc2 + 2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        chb_agree.setText(spandesc);

        val chb_agree2 = findViewById<CheckBox>(R.id.chb_policy)
        val limeColor3 = ForegroundColorSpan(Color.WHITE)
        var stringdesc2 = "I agree and accept  Terms of Use";
        var spandesc3 = SpannableString(stringdesc2);
        val startdesc3 = spandesc3.indexOf("I agree and accept");
        val enddesc3 = startdesc3 + 18;
        spandesc3.setSpan(limeColor3, startdesc3, enddesc3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spandesc3.setSpan(
            AbsoluteSizeSpan(16, true),
            startdesc3,
            enddesc3,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // "  Terms of Use" is exactly 14 characters, so 18–32 reaches the end of the string, and
        // grey, 17sp and bold all cover it.
        val startdesc4 = spandesc3.indexOf("  Terms of Use");
        val enddesc4 =
            startdesc4 + 14;
        spandesc3.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorGreyText)),
            startdesc4,
            enddesc4,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spandesc3.setSpan(
            AbsoluteSizeSpan(17, true),
            startdesc4,
            enddesc4,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spandesc3.setSpan(
            StyleSpan(Typeface.BOLD),
            startdesc4,
            enddesc4,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        chb_agree2.setText(spandesc3);
        // Only the first checkbox recolours the continue button, with primary colour when ticked
        // and colorTextDesc otherwise. The button stays clickable either way, and the real check
        // happens in its click handler.
        chb_agree.setOnCheckedChangeListener { buttonView, isChecked ->
            val agree_continue = findViewById<Button>(R.id.agree_continue)
            agree_continue.setTextColor(
                if (isChecked) ContextCompat.getColor(this,
                                                      R.color.colorPrimary
                )else
                ContextCompat.getColor(this, R.color.colorTextDesc)
            )
        }
        // Both checkboxes must be ticked; then agreeOnceLocationIsGranted saves the flag and routes.
        findViewById<Button>(R.id.agree_continue).setOnClickListener {
            if (chb_agree.isChecked && chb_agree2.isChecked) {
                agreeOnceLocationIsGranted()
            } else {
                // Shown whenever either checkbox is unticked.
                Toast.makeText(this, "Please Accept Privancy Policy Or Terms Url", Toast.LENGTH_SHORT).show()

            }
        }
        // This view only shows a reminder toast and never advances.
        findViewById<TextView>(R.id.btnAgree).setOnClickListener {

            Toast.makeText(this, "Please Accept Agreement", Toast.LENGTH_SHORT).show()

        }
        // Sign in and sign up both lead to the same agreement dialog rather than to separate
        // flows.
        findViewById<Button>(R.id.signin).setOnClickListener {

            showAgreementDialog()
        }
        findViewById<TextView>(R.id.signup).setOnClickListener {

            showAgreementDialog()
        }

    }

    /**
     * Handles the system request made by requestPermissionsAgain. When every result is granted it
     * routes by login state, and any denial reopens the permission-required dialog.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)


        if (PermissionUtils.allGranted(grantResults)) {

            //user granted all permissions
            if (!UserSession.isLoggedIn()) {
                openEmailAuthentication()
            } else {
                openSplashScreen()
            }
        } else {

            showPermissionRequiredDialog()

        }
    }


}
