/*
 * Common contract for redirect card actions: each implementation reacts to one ActionMeta in
 * execute and returns nothing.
 */
package com.briviza.paxexperiencenavigation.ui.render.action.redirect

import com.briviza.paxexperiencenavigation.model.ActionMeta

interface RedirectCardAction {
    fun execute(actionMeta: ActionMeta)
}
