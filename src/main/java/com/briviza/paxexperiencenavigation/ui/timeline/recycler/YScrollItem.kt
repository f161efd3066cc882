/*
 * Pairs one card with the render context that draws and notifies it.
 */
package com.briviza.paxexperiencenavigation.ui.timeline.recycler

import com.briviza.core.network.listoapi.dto.Card
import com.briviza.paxexperiencenavigation.ui.render.RenderContext

data class YScrollItem(val card: Card, val renderContext: RenderContext)
