/*
 * Chooses whether an action is shown as a button or as a text hyperlink.
 */
package com.briviza.paxexperiencenavigation.model

enum class ButtonType {
    BUTTON,
    TEXT_HYPERLINK
}
