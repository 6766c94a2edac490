/*
 * Base fragment that keeps its host context as a BaseFragmentHost when the context is one, caches
 * views by integer key, and empties that cache whenever its view is destroyed.
 */
package authentication

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment

/*
 * A `BaseFragment` that keeps the context it is attached to as a [BaseFragmentHost].
 */
open class BaseFragment : Fragment() {

    val views: MutableMap<Int, View> = mutableMapOf()
    private var callbackHost: BaseFragmentHost? = null

    /**
     * Returns the [BaseFragmentHost] this `BaseFragment` was attached to,
     * or `null` if the attached context is not one.
     */
    fun getAuthCallbacks(): BaseFragmentHost? = callbackHost

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // as? gives null for any other context instead of throwing.
        callbackHost = context as? BaseFragmentHost
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    open fun onBeforeShow() {}

    open fun onAfterShow() {}

    open fun clearViews() = views.clear()
}
