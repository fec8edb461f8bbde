/*
 * A RecyclerView that always lays out a vertical linear list and swaps visibility with an optional
 * empty-state view according to the adapter's item count. The empty view is named by the
 * emptyViewId attribute and looked up when the list attaches, or it is passed in through
 * setEmptyView. setAdapter moves one shared observer to the new adapter, so change, insert and
 * remove notifications recompute the state. Only the XML inflation constructor is declared.
 */
package com.welratec.report.overview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class BaseRecyclerView : RecyclerView {
    private var emptyView: ViewGroup? = null
    private var emptyViewId: Int = 0

    // Keeps the empty view in step with the adapter's item count
    internal val observer: AdapterDataObserver = object : AdapterDataObserver() {
        override fun onChanged() {
            updateEmptyState()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            updateEmptyState()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            updateEmptyState()
        }
    }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }


    /**
     * Does nothing until an empty view exists. A null adapter counts as empty, which hides the
     * list and shows the empty view.
     */
    private fun updateEmptyState() {
        emptyView?.let {
            val hasItems = adapter?.run { itemCount != 0 } == true
            it.visibility = if (hasItems) View.GONE else View.VISIBLE
            visibility = if (hasItems) View.VISIBLE else View.GONE
        }
    }

    private fun readAttributes(attrs: AttributeSet?) {
        attrs?.let {
            val a = context.theme.obtainStyledAttributes(attrs, R.styleable.BaseRecyclerView, 0, 0)
            try {
                emptyViewId = a.getResourceId(
                    R.styleable.BaseRecyclerView_emptyViewId, 0
                )
            } finally {
                a.recycle()
            }
        }
        // Applied whether or not attributes were given.
        layoutManager = LinearLayoutManager(context)
        setHasFixedSize(true)
        overScrollMode = View.OVER_SCROLL_NEVER

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (emptyViewId != 0) {
            // Searched from the direct parent, so the empty view must sit inside the parent's
            // hierarchy.
            emptyView = (parent as ViewGroup).findViewById(emptyViewId)
            updateEmptyState()
        }
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        val oldAdapter = getAdapter()
        super.setAdapter(adapter)
        // Removing the observer from the old adapter stops its notifications from driving this
        // list's empty state.
        oldAdapter?.unregisterAdapterDataObserver(observer)
        adapter?.registerAdapterDataObserver(observer)
        updateEmptyState()
    }

    fun setEmptyView(view: ViewGroup) {
        this.emptyView = view
        updateEmptyState()
    }
}
