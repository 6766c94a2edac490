/*
 * Base of the main screen's tab fragments: the Rx subscriptions a tab holds (cleared with it), its
 * banner ad, whether it is in selection mode (MainActivity raises its button then), and the
 * search query the main screen hands on.
 */
package app.ui

import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment : Fragment() {

    open var adView: AdView? = null

    open val disposables: CompositeDisposable = CompositeDisposable()

    /** Whether this tab shows its banner ad (a bool resource in the tabs that have one). */
    open val isCallsAdEnabled: Boolean
        get() = false

    /** Whether the tab is in selection (action) mode. */
    open fun isSelectionActive(): Boolean = false

    /** Whether a long press may start the host's selection mode in this tab. */
    open fun enableActionMode(): Boolean = true

    /** Whether the host shows its app bar over this tab. */
    open fun shouldShowAppBar(): Boolean = true

    /** The main screen's search query; tabs that list something filter it. */
    open fun filterChats(query: String) {}

    /** Loads the banner when the tab enables it, else hides it. */
    fun loadAd(adView: AdView?) {
        if (adView == null) return
        if (isCallsAdEnabled) {
            adView.loadAd(AdRequest.Builder().build())
        } else {
            adView.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
