/*
 * Hands a fixed list of fragments, supplied by the caller, to ViewPager2, hosted either by an
 * activity or by a parent fragment. The page count is the list's size, and each position maps
 * straight to the same index in the list. The list is kept as given, so its order sets the page
 * order.
 */
package app.ui.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class PageAdapter : FragmentStateAdapter {

    val fragments: List<Fragment>

    constructor(fragmentActivity: FragmentActivity, fragments: List<Fragment>) : super(
        fragmentActivity
    ) {
        this.fragments = fragments
    }

    constructor(fragment: Fragment, fragments: List<Fragment>) : super(fragment) {
        this.fragments = fragments
    }


    /**
     * The stored fragment at this index is returned, not a newly built one.
     */
    override fun createFragment(position: Int): Fragment {
        return this.fragments[position]
    }

    override fun getItemCount(): Int {
        return this.fragments.size
    }

}
