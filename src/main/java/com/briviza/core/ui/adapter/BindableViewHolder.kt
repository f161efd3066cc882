/*
 * Declares the bind and unbind contract; unbind defaults to doing nothing.
 */
package com.briviza.core.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BindableViewHolder<I>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(item: I)

    open fun unbind() {}

}
