/*
 * Takes the one-time code sent to the phone, submits it automatically once six characters are
 * entered, and asks for confirmation before backing out of verification. Input goes through the
 * host's AuthenticationCallbacks. While the host reports loading, onBeforeShow disables the code
 * field and onAfterShow enables it again.
 */
package com.devlomi.fireapp.activities.authentication

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.navigation.Navigation
import com.town.chat.R.id as ViewIds
import authentication.BaseFragment
import com.devlomi.fireapp.OTPReceiver
import com.devlomi.fireapp.views.OTPEditText
import com.town.chat.R

class VerifyPhoneFragment : BaseFragment() {
    private fun submitCode() {
        // Sends the field's full text as the code; when no callbacks host is available nothing
        // happens.
        getAuthCallbacks()?.verifyCode(requireView().findViewById<OTPEditText>(ViewIds.et_otp).text.toString())
    }

    override fun onBeforeShow() {
        super.onBeforeShow()
        requireView().findViewById<OTPEditText>(ViewIds.et_otp).isEnabled = false
    }

    override fun onAfterShow() {
        super.onAfterShow()
        requireView().findViewById<OTPEditText>(ViewIds.et_otp).isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_verify_phone, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val otpReceiver = OTPReceiver()
        otpReceiver.setOtpView(requireView().findViewById<OTPEditText>(ViewIds.et_otp))
        // The "phone" argument comes from the bundle the host navigated with. If it is absent, the
        // prompt keeps its layout text.
        val phoneNumber = arguments?.getString("phone")
        phoneNumber?.let {
            requireView().findViewById<TextView>(ViewIds.tv_otp_sent_to).text =
                requireActivity().getString(R.string.enter_the_otp_sent_to, phoneNumber)
        }

        requireView().findViewById<OTPEditText>(ViewIds.et_otp).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Fires only when the length is exactly 6. Typing "12345" then a sixth digit, or
                // pasting six at once, submits, while a seventh character gives length 7 and does
                // not submit again.
                if (s != null && s.length == 6) {
                    // Dispatches done to the field before submitting, as the keyboard's done key
                    // would.
                    requireView().findViewById<OTPEditText>(ViewIds.et_otp).onEditorAction(EditorInfo.IME_ACTION_DONE)
                    this@VerifyPhoneFragment.submitCode()
                }
            }
        })

        // Enabled from the start, so every back press on this screen opens the confirmation
        // instead of leaving.
        val backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                AlertDialog.Builder(requireActivity()).apply {
                    setMessage(R.string.cancel_verification_confirmation_message)
                    // "No" has no listener, so it only closes the dialog and verification goes on.
                    setNegativeButton(
                        Html.fromHtml(
                            "<font color=" + ContextCompat.getColor(
                                this.context,
                                R.color.colorPrimary
                            ) + ">" + this@VerifyPhoneFragment.resources.getString(
                                R.string.no
                            ) + "</font>"
                        ), null
                    )
                    setPositiveButton(Html.fromHtml(
                            "<font color=" + ContextCompat.getColor(
                                this.context,
                                R.color.colorPrimary
                            ) + ">" + this@VerifyPhoneFragment.resources.getString(
                                R.string.yes
                            ) + "</font>"
                        )
                    ) { di, i ->
                        getAuthCallbacks()?.cancelLogin()
                        // Runs after cancelLogin has reached the host. Any view inside the nav
                        // host finds its controller, and navigateUp returns to the previous screen
                        // in the graph.
                        Navigation.findNavController(requireView().findViewById<View>(ViewIds.et_otp))
                            .navigateUp()
                    }
                }.show()
            }
        }

        // Tied to the view lifecycle, so the callback is removed when this fragment's view is
        // destroyed and back presses elsewhere act normally.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
    }
}
