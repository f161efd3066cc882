/*
 * Renders the first card of an XScrollItem into a container that fills the item. Each bind builds
 * a fresh render context and body view controller, swaps the controller's view into the container
 * and starts a UI job executor over the context's delayed job queue. Unbind stops that executor
 * and destroys the view. Visibility changes are forwarded to the render context, and a visible
 * state also logs the card to analytics. bind must run before unbind or onXViewStateChanged, since
 * both read lateinit fields it sets.
 */
package com.briviza.paxexperiencenavigation.ui.timeline.recycler.viewholder

import android.view.ViewGroup
import com.briviza.core.network.listoapi.dto.Card
import com.briviza.core.network.listoapi.dto.style.CardBodyStyleSet
import com.briviza.core.utils.inflate
import com.briviza.paxexperiencenavigation.R
import com.briviza.paxexperiencenavigation.ui.render.ControllerRegister
import com.briviza.paxexperiencenavigation.ui.render.LayoutConfig
import com.briviza.paxexperiencenavigation.ui.render.RenderContext
import com.briviza.paxexperiencenavigation.ui.render.RenderViewUtils
import com.briviza.paxexperiencenavigation.ui.render.ViewStateListener.State
import com.briviza.paxexperiencenavigation.ui.render.action.CardActionResolver
import com.briviza.paxexperiencenavigation.ui.render.jobexecutor.JobExecutor
import com.briviza.paxexperiencenavigation.ui.render.jobexecutor.UIChunkJobExecutor
import com.briviza.paxexperiencenavigation.ui.render.view.ViewController
import com.briviza.paxexperiencenavigation.ui.render.view.ViewControllerFactoryProvider
import com.briviza.paxexperiencenavigation.ui.timeline.recycler.XScrollItem
import com.briviza.paxexperiencenavigation.utils.FirebaseAnalytics
import org.koin.java.KoinJavaComponent

/**
 * Item view holder used to display a single card on X scroll
 */
class XSingleCardViewHolder(
    root: ViewGroup,
    private val styles: CardBodyStyleSet
) : XItemViewHolder(
    root.inflate(R.layout.x_timeline_item_single_card)
) {

    /**
     * Resolved through Koin on first access rather than at construction.
     */
    private val controllerFactoryProvider: ViewControllerFactoryProvider by KoinJavaComponent.inject(ViewControllerFactoryProvider::class.java)
    private val actionResolver: CardActionResolver by KoinJavaComponent.inject(CardActionResolver::class.java)
    private val viewContainer: ViewGroup by lazy {
        itemView.findViewById<ViewGroup>(R.id.container)
    }

    private lateinit var card: Card
    private lateinit var renderContext: RenderContext
    private lateinit var jobExecutor: JobExecutor
    private lateinit var bodyViewController: ViewController

    override fun bind(item: XScrollItem) {
        val config = LayoutConfig(
            isFillParentHorizontally = true,
            isFillParentVertically = true
        )
        // A new context with its own ControllerRegister on every bind, so nothing in the context
        // is reused from a previous bind.
        renderContext = RenderContext(
            config,
            actionResolver,
            ControllerRegister()
        )

        // Only the first card is shown; first() throws NoSuchElementException if the list is
        // empty.
        card = item.cards.first()

        bodyViewController = RenderViewUtils.createViewController(
            context = itemView.context,
            renderContext = renderContext,
            controllerFactoryProvider = controllerFactoryProvider,
            styleSet = styles,
            card.body
        )

        val view = bodyViewController.view
        // Clears any view left from an earlier bind so the container holds exactly one card view.
        viewContainer.removeAllViews()
        viewContainer.addView(view, CARD_VIEW_PARAMS)
        // Runs jobs waiting on the context's delayed queue; the executor is kept so unbind can
        // stop it.
        jobExecutor = UIChunkJobExecutor(renderContext.delayedJobQueue).also { it.runAll() }
    }

    override fun unbind() {
        super.unbind()
        jobExecutor.stop()
        bodyViewController.destroyView()
    }

    override fun onXViewStateChanged(newState: State) {
        renderContext.notifyViewStateChanged(newState)
        if (newState == State.VISIBLE) {
            FirebaseAnalytics.logCardVisible(card.id, card.position.axis)
        }
    }

    companion object {
        private val CARD_VIEW_PARAMS = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }
}
