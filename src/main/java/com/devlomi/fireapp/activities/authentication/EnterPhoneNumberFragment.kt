/*
 * Collects a phone number and country, then asks the user to confirm the full dialable number in a
 * dialog. On confirmation it checks connectivity and the digits before handing the number and the
 * country name code to the host's AuthenticationCallbacks. While the host reports loading,
 * onBeforeShow disables the field and button so a second request can't be sent, and onAfterShow
 * re-enables them.
 */
package com.devlomi.fireapp.activities.authentication

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.town.chat.R.id as ViewIds
import app.util.NetworkUtils
import app.util.TextUtils2
import authentication.BaseFragment
import com.devlomi.fireapp.utils.MyApp
import com.hbb20.CountryCodePicker
import com.town.chat.R

class EnterPhoneNumberFragment : BaseFragment() {

    private fun onNextClick(view: View) {
        // Example: the picker's prefix "+1" and typed "5551234" give "+15551234" for the
        // confirmation message. Only the typed part is submitted.
        val phoneNumber = requireView().findViewById<EditText>(ViewIds.et_number).text.toString().trim()
        val countryCode = requireView().findViewById<CountryCodePicker>(ViewIds.cp).selectedCountryCodeWithPlus
        val fullNumber = countryCode + phoneNumber
        // Sends the done action to the number field, as if the keyboard's done key were pressed.
        requireView().findViewById<EditText>(ViewIds.et_number).onEditorAction(EditorInfo.IME_ACTION_DONE)

        AlertDialog.Builder(requireContext()).apply {
            setMessage(requireActivity().getString(R.string.enter_phone_confirmation_message, fullNumber))
            // The edit button has no listener, so it just closes the dialog and leaves the number
            // editable.
            setNegativeButton(Html.fromHtml(
                    "<font color=" + ContextCompat.getColor(
                        requireContext(),
                        R.color.colorPrimary
                    ) + ">" + resources.getString(
                        R.string.edit
                    ) + "</font>"
                ), null
            )
            setPositiveButton(Html.fromHtml(
                "<font color=" + ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimary
                ) + ">" + resources.getString(
                    R.string.ok
                ) + "</font>"
            )) { di, i ->
                submitPhoneNumber(phoneNumber, di, i)
            }
        }.show()
    }

    private fun submitPhoneNumber(phoneNumber: String, di: DialogInterface, i: Int) {
        // Connectivity is checked first, so an offline user gets that toast even if the number is
        // also malformed.
        if (!NetworkUtils.isOnline(MyApp.getInstance())) {
            //no internet connection
            val activity = requireActivity()
            val message = activity.getString(R.string.no_internet_connection)
            TextUtils2.showToast(activity, message)
            return
        }

        // Rejects an empty field and any text with a non-digit character, such as a plus sign,
        // space or dash. The prefix comes from the picker, not the field.
        if (TextUtils.isEmpty(requireView().findViewById<EditText>(ViewIds.et_number).text) || !TextUtils.isDigitsOnly(requireView().findViewById<EditText>(ViewIds.et_number).text)) {
            //enter correct number
            val activity = requireActivity()
            val message = activity.getString(R.string.enter_correct_number)
            TextUtils2.showToast(activity, message)
            return
        }

        // Returns quietly when no callbacks host is available.
        val authActivity = getAuthCallbacks() ?: return
        // The country's name code, for example "US", goes on with the number, not the dialing
        // prefix.
        val selectedCountryCode = requireView().findViewById<CountryCodePicker>(ViewIds.cp).selectedCountryNameCode
        authActivity.requestVerificationCode(phoneNumber, selectedCountryCode)
    }

    override fun onBeforeShow() {
        super.onBeforeShow()
        requireView().findViewById<EditText>(ViewIds.et_number).isEnabled = false
        requireView().findViewById<Button>(ViewIds.btn_next).isEnabled = false
    }

    override fun onAfterShow() {
        super.onAfterShow()
        requireView().findViewById<EditText>(ViewIds.et_number).isEnabled = true
        requireView().findViewById<Button>(ViewIds.btn_next).isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_enter_phone_number, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sets the picker's starting country by name code; the user can change it before pressing
        // next.
        requireView().findViewById<CountryCodePicker>(ViewIds.cp)
            .setDefaultCountryUsingNameCode(
                "US"
            )
        requireView().findViewById<CountryCodePicker>(ViewIds.cp).setAutoDetectedCountry(true)
        requireView().findViewById<Button>(ViewIds.btn_next).setOnClickListener {
            onNextClick(it)
        }
    }
}
