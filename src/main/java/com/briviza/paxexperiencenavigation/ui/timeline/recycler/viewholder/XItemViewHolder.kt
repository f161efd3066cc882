/*
 * Binds an XScrollItem and adds an overridable visibility hook, which does nothing unless a
 * subclass overrides it.
 */
package com.briviza.paxexperiencenavigation.ui.timeline.recycler.viewholder

import android.view.View
import com.briviza.core.ui.adapter.BindableViewHolder
import com.briviza.paxexperiencenavigation.ui.render.ViewStateListener.State
import com.briviza.paxexperiencenavigation.ui.timeline.recycler.XScrollItem

/**
 * Base class for timeline X scroll item view holder
 */
abstract class XItemViewHolder(itemView: View) : BindableViewHolder<XScrollItem>(itemView) {

    open fun onXViewStateChanged(newState: State) {

    }
}
