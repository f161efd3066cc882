/*
 * Backs a RecyclerView with an in-memory item list and forwards binding and recycling to
 * BindableViewHolder's bind and unbind.
 */
package com.briviza.core.ui.adapter

import androidx.recyclerview.widget.RecyclerView

abstract class BindableRecyclerAdapter<I : Any, VH : BindableViewHolder<I>> : RecyclerView.Adapter<VH>() {

    val items = arrayListOf<I>()

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Replaces all items and refreshes every row; newItems' elements are copied, not the list
     * itself.
     */
    fun setItems(newItems: List<I>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    open fun getItem(position: Int): I {
        return items[position]
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onViewRecycled(holder: VH) {
        holder.unbind()
        super.onViewRecycled(holder)
    }

}
