/*
 * A generic RecyclerView adapter. Subclasses supply a row layout and a bind function, and the base
 * inflates rows, passes each position's item to populateItem and notifies the view when the list
 * is replaced.
 */
package com.taltator.flitrack.vts.widgets

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A list adapter that inflates [layoutRes] for each row and binds it through [populateItem]. */
abstract class BaseItemAdapter<T> : RecyclerView.Adapter<BaseItemAdapter.Holder>() {

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /** The Context of the list this adapter serves. */
    protected lateinit var context: Context

    var items: List<T> = emptyList()
        set(value) {
            field = value
            // Replacing the list redraws every row. Edits made in place to the same list need
            // refreshItem or a notify call instead.
            notifyDataSetChanged()
        }

    abstract val layoutRes: Int

    abstract fun populateItem(itemView: View, item: T, position: Int)

    fun refreshItem(position: Int) = notifyItemChanged(position)

    /**
     * context is set only here, so populateItem must not read it before the adapter is attached to
     * a RecyclerView.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        context = recyclerView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) =
        populateItem(holder.itemView, items[position], position)

    override fun getItemCount() = items.size
}
