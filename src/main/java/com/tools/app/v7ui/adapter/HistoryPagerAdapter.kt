/*
 * Pages are the stored fragment instances, in the order addFragment received them. The page count
 * is the list's size.
 */
package com.tools.app.v7ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/** Pages of the fragments added, in the order added. */
class HistoryPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {
    private val fragments = mutableListOf<Fragment>()

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
    }

    override fun getItemCount() = fragments.size

    /**
     * Returns the stored instance, not a new fragment.
     */
    override fun createFragment(position: Int) = fragments[position]
}
