/*
 * Finds the fragment a FragmentPagerAdapter has added for a page. The adapter tags each page's
 * fragment "android:switcher:<pager id>:<position>", so the page is found by the tag's last part.
 */
package pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentUtils {

    /** The fragment at [position], or, when that page was never created, the one at [currentItem]. */
    @JvmStatic
    fun findFragment(fragmentManager: FragmentManager, position: Int, currentItem: Int): Fragment? =
        pageAt(fragmentManager, position) ?: pageAt(fragmentManager, currentItem)

    private fun pageAt(fragmentManager: FragmentManager, position: Int): Fragment? =
        fragmentManager.fragments.firstOrNull { it.tag?.substringAfterLast(':') == position.toString() }
}
