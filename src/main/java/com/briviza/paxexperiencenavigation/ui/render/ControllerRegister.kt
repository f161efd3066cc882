/*
 * Keeps view controllers in a map keyed by string id, which preserves insertion order.
 */
package com.briviza.paxexperiencenavigation.ui.render

import com.briviza.paxexperiencenavigation.ui.render.view.ViewController

/**
 * Register classes of class [ViewController] according to view's id.
 */
class ControllerRegister {
    private val controllers: MutableMap<String, ViewController> = linkedMapOf()

    fun addViewController(id: String, viewController: ViewController) {
        // Registering an id that is already present replaces the earlier controller.
        controllers[id] = viewController
    }

    fun findViewControllerById(id: String): ViewController? {
        return controllers[id]
    }
}
