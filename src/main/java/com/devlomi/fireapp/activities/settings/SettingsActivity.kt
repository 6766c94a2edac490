/*
 * Hosts the settings navigation graph in one activity, keeps the action bar in step with the
 * current destination, and provides a shared helper that shows a preference's stored value as its
 * summary. onCreate wires the nav controller only when the launching intent does not carry "View"
 * under the "View" extra. After that, every destination change hides the bar for the destination
 * labelled "Profile", or shows it with the destination's label as title. Preference screens call
 * bindPreference once per preference, so the summary is filled at once and refreshed on every
 * later change.
 */
package com.devlomi.fireapp.activities.settings

import android.os.Bundle
import android.view.MenuItem
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.Navigation
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import app.base.BaseActivity
import com.town.chat.R

class SettingsActivity : BaseActivity() {

    private fun setupActionBar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.arrow_back)

    }

    override val isSyncEnabled: Boolean
        get() {
            return false
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setupActionBar()
        val intent = intent
        // A missing extra turns into the string "null" through toString, so only an explicit
        // "View" value skips the graph setup.
        val hostCheck = (intent.getStringExtra("View") as String?).toString()
        if (hostCheck != "View") {
            val navController: NavController =
                Navigation.findNavController(this, R.id.nav_host_fragment)
            navController.setGraph(R.navigation.nav_settings)
            navController.addOnDestinationChangedListener(
                NavController.OnDestinationChangedListener { controller, destination, arguments ->
                    updateActionBar(this, controller, destination, arguments)
                })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // treat the up button like back
            this.onBackPressed()
            return true
        } else
            return super.onOptionsItemSelected(item)
    }

    private fun updateActionBar(
        activity: SettingsActivity,
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        // The match is on the label text, so renaming the Profile destination's label means the
        // bar is no longer hidden there.
        if (destination.label == "Profile") {
            activity.supportActionBar?.hide()
        } else {
            activity.supportActionBar?.title = destination.label
            activity.supportActionBar?.show()
        }
    }

    companion object {
        /**
         * One listener instance serves every bound preference; returning true lets each new value
         * be persisted.
         */
        private val summaryChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                updateSummary(preference, newValue)
                true
            }


        //set summary to it's value
        private fun updateSummary(preference: Preference, newValue: Any) {
            val stringVal = newValue.toString()
            var summary: CharSequence? = stringVal
            // A ListPreference shows the readable entry instead of the stored value: a stored "2"
            // at index 1 shows entries[1], and a value not in the list clears the summary.
            if (preference is ListPreference) {
                val index = preference.findIndexOfValue(stringVal)
                summary = if (index >= 0) preference.entries[index] else null
            }
            preference.summary = summary
        }

        fun bindPreference(preference: Preference?) {
            preference?.setOnPreferenceChangeListener(summaryChangeListener)

            // Calls the listener directly with the currently stored string, or empty if unset, so
            // the summary is set before any change happens. The !! means a null preference throws
            // here, after the safe call above did nothing.
            summaryChangeListener.onPreferenceChange(
                preference!!,
                PreferenceManager.getDefaultSharedPreferences(preference.context)
                    .getString(preference.key, "")
            )
        }

    }
}
