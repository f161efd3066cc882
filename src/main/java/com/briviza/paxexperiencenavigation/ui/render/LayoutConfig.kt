/*
 * Holds two flags that say whether a view fills its parent horizontally and vertically.
 */
package com.briviza.paxexperiencenavigation.ui.render

data class LayoutConfig(
    val isFillParentHorizontally: Boolean = false,
    val isFillParentVertically: Boolean = false
) {
    constructor(layoutConfig: LayoutConfig) : this(
        layoutConfig.isFillParentHorizontally,
        layoutConfig.isFillParentVertically
    )
}
