/*
 * Bundles what rendering shares: the layout config, the action resolver, the controller register,
 * a thread-safe view-state event bus and a queue of deferred jobs. State changes go through
 * notifyViewStateChanged, which notifies listeners only when the state differs from the last one
 * sent.
 */
package com.briviza.paxexperiencenavigation.ui.render

import com.briviza.paxexperiencenavigation.ui.render.action.CardActionResolver
import com.briviza.paxexperiencenavigation.utils.EventBus
import java.util.ArrayDeque

class RenderContext(
    val layoutConfig: LayoutConfig,
    val actionResolver: CardActionResolver,
    val controllerRegister: ControllerRegister = ControllerRegister(),
    val viewStateEventBus: EventBus<ViewStateListener> = EventBus(
        threadSafe = true
    ),
    val delayedJobQueue: ArrayDeque<() -> Unit> = ArrayDeque()
) {
    /**
     * Starts as null, so the first state passed in is always broadcast.
     */
    private var lastViewState: ViewStateListener.State? = null
    fun addViewStateListener(listener: ViewStateListener) = viewStateEventBus.addListener(listener)
    fun removeViewStateListener(listener: ViewStateListener) =
        viewStateEventBus.removeListener(listener)

    fun notifyViewStateChanged(state: ViewStateListener.State) {
        if (state != lastViewState) {
            lastViewState = state
            viewStateEventBus.notify {
                it.onViewStateChanged(state)
            }
        }
    }
}
