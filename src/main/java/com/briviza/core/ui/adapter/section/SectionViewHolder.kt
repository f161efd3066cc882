/*
 * Shared holder base so header and item holders fit one adapter.
 */
package com.briviza.core.ui.adapter.section

import android.view.View

import com.briviza.core.ui.adapter.BindableViewHolder

abstract class SectionViewHolder<I>(itemView: View) : BindableViewHolder<I>(itemView)
