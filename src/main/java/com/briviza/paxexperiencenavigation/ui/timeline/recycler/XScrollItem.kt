/*
 * Holds the cards that one horizontal timeline entry displays.
 */
package com.briviza.paxexperiencenavigation.ui.timeline.recycler

import com.briviza.core.network.listoapi.dto.Card

data class XScrollItem(val cards: List<Card>)
