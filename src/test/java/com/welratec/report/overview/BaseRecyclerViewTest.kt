/*
 * Checks that BaseRecyclerView shows exactly one of its list and its empty view: the empty view
 * when the adapter has no items, the list otherwise. It covers insert and remove notifications,
 * adapter swaps, and an empty view named by the emptyViewId attribute that is found in the parent
 * once attached. Every assertion follows a change directly, with no looper idling, so visibility
 * is expected to update synchronously.
 */
package com.welratec.report.overview

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.taltator.flitrack.vts.adapters.DashboardListAdapter
import com.taltator.flitrack.vts.models.DashboardDetailItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseRecyclerViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val item = DashboardDetailItem("KA01")

    /**
     * Exactly one of the two is VISIBLE: the empty view when shown is true, the list otherwise.
     */
    private fun assertEmptyShown(shown: Boolean, list: View, empty: View) =
        assertEquals(listOf(shown, !shown), listOf(empty, list).map { it.visibility == View.VISIBLE })

    @Test
    fun emptyViewFollowsItems() {
        // From setEmptyView, as items are inserted and removed
        val data = mutableListOf<DashboardDetailItem>()
        val list = BaseRecyclerView(activity, null)
        // The adapter holds a reference to data itself, so adding to data changes the count the
        // next notification reads.
        val adapter = DashboardListAdapter(activity, false).apply { items = data }
        list.adapter = adapter
        val empty = FrameLayout(activity)
        list.setEmptyView(empty)
        assertEmptyShown(true, list, empty)
        data.add(item)
        adapter.notifyItemInserted(0)
        assertEmptyShown(false, list, empty)
        data.clear()
        adapter.notifyItemRemoved(0)
        assertEmptyShown(true, list, empty)
        // Swapping in an adapter that already has an item hides the empty view without any
        // notification.
        list.adapter = DashboardListAdapter(activity, false).apply { items = listOf(item) }
        assertEmptyShown(false, list, empty)

        // From the emptyViewId attribute, found in the parent once attached
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.emptyViewId, "@android:id/empty").build()
        val attrList = BaseRecyclerView(activity, attrs)
        val attrEmpty = FrameLayout(activity).apply { id = android.R.id.empty }
        attrList.adapter = DashboardListAdapter(activity, false).apply { items = listOf(item) }
        // The attribute alone names the view. It is expected to be found once the list is attached
        // to a parent holding an android.R.id.empty child.
        activity.setContentView(FrameLayout(activity).apply { addView(attrEmpty); addView(attrList) })
        assertEmptyShown(false, attrList, attrEmpty)
        val first = DashboardListAdapter(activity, false)
        // Items are set after the adapter is installed, so the visibility here has to come from
        // the notifyDataSetChanged in the items setter.
        attrList.adapter = first
        first.items = listOf(item)
        assertEmptyShown(false, attrList, attrEmpty)

        // A new adapter takes the observer over
        val second = DashboardListAdapter(activity, false)
        attrList.adapter = second
        // The replaced adapter must keep no observers, so its later changes cannot move the empty
        // view.
        assertFalse(first.hasObservers())
        second.items = emptyList()
        assertEmptyShown(true, attrList, attrEmpty)
    }
}
