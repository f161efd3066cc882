/*
 * Holds a button's display type, an optional label and the action it describes.
 */
package com.briviza.paxexperiencenavigation.model

import com.briviza.core.network.listoapi.dto.ActionDescription

class ActionMeta(val type: ButtonType, val label: String?, val actionDescription: ActionDescription)
