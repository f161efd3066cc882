/*
 * Flattens sections into one list of headers, each followed by its own items, then picks each
 * position's view type by asking the subclass whether that entry is a header. Headers and items
 * share one Any list, so isHeader alone must tell them apart.
 */
package com.briviza.core.ui.adapter.section

import android.view.ViewGroup

import com.briviza.core.ui.adapter.BindableRecyclerAdapter

abstract class SectionedRecyclerAdapter<H : Any, I : Any> :
    BindableRecyclerAdapter<Any, SectionViewHolder<Any>>() {

    companion object {
        private const val VIEW_TYPE_HEADER = 1
        private const val VIEW_TYPE_ITEM = 2
    }

    abstract fun isHeader(item: Any): Boolean
    abstract fun createHeaderViewHolder(parent: ViewGroup): SectionViewHolder<H>
    abstract fun createItemViewHolder(parent: ViewGroup): SectionViewHolder<I>

    fun setSections(sections: List<RecyclerSection<H, I>>, showEmptySections: Boolean = false) {
        val items = mutableListOf<Any>()
        for ((header, sectionItems) in sections) {
            // Empty sections are dropped along with their header unless showEmptySections is true,
            // e.g. sections A with items a1 and a2, plus an empty B, give [A, a1, a2].
            if (!showEmptySections && sectionItems.isEmpty()) {
                continue
            }
            items.add(header)
            items.addAll(sectionItems)
        }
        setItems(items)
    }

    /**
     * Reads the current item each time, so view types follow whatever setItems last stored.
     */
    override fun getItemViewType(position: Int) = when {
        isHeaderOn(position) -> VIEW_TYPE_HEADER
        else -> VIEW_TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        VIEW_TYPE_HEADER -> createHeaderViewHolder(parent)
        VIEW_TYPE_ITEM -> createItemViewHolder(parent)
        else -> throw IllegalStateException("Unknown view type `$viewType`!")
    } as SectionViewHolder<Any>

    override fun onBindViewHolder(holder: SectionViewHolder<Any>, position: Int) {
        // The holder's type came from isHeader on this same entry, so headers reach header
        // holders.
        holder.bind(getItem(position))
    }

    private fun isHeaderOn(position: Int): Boolean = isHeader(getItem(position))
}
