package com.briviza.paxexperiencenavigation.ui.timeline

/**
 * class which incorporate card position inside timeLine
 */
data class TimelineCardPosition(
        val xIndex : Int,
        val yIndex : Int
)
