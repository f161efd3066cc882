/*
 * Renders one timeline card in two stages. doInBackground builds a view controller for the card
 * body and returns its view. bindResult then puts that view in the layout's container and drains
 * the item's delayed job queue. The controller and executor stay in fields so that unbind can stop
 * the jobs and destroy the view.
 */
package com.briviza.paxexperiencenavigation.ui.timeline.recycler.viewholder

import android.view.View
import android.view.ViewGroup
import com.briviza.core.network.listoapi.dto.style.CardBodyStyleSet
import com.briviza.core.ui.adapter.AsyncBindViewHolder
import com.briviza.core.utils.UiUtils
import com.briviza.paxexperiencenavigation.R
import com.briviza.paxexperiencenavigation.ui.render.RenderViewUtils
import com.briviza.paxexperiencenavigation.ui.render.jobexecutor.JobExecutor
import com.briviza.paxexperiencenavigation.ui.render.jobexecutor.UIChunkJobExecutor
import com.briviza.paxexperiencenavigation.ui.render.view.ViewController
import com.briviza.paxexperiencenavigation.ui.render.view.ViewControllerFactoryProvider
import com.briviza.paxexperiencenavigation.ui.timeline.recycler.YScrollItem
import org.koin.java.KoinJavaComponent

class YScrollItemViewHolder(
    root: ViewGroup,
    private val styles: CardBodyStyleSet
) : AsyncBindViewHolder<View, YScrollItem>(UiUtils.inflate(root, R.layout.timeline_item_card)) {

    companion object {
        private val CARD_VIEW_PARAMS =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
    }

    private val controllerFactoryProvider: ViewControllerFactoryProvider by KoinJavaComponent.inject(
        ViewControllerFactoryProvider::class.java
    )

    private val viewContainer: ViewGroup by lazy { itemView.findViewById(R.id.container) }
    private var bodyViewController: ViewController? = null
    private var jobExecutor: JobExecutor? = null


    /**
     * The controller is stored before its view is returned, so unbind can destroy it even if
     * bindResult never runs for this item.
     */
    override fun doInBackground(item: YScrollItem): View {
        return RenderViewUtils.createViewController(
            itemView.context,
            item.renderContext,
            controllerFactoryProvider,
            styles,
            item.card.body
        ).also { bodyViewController = it }!!.view
    }

    override fun bindResult(item: YScrollItem, cardView: View) {
        viewContainer.run {
            // A reused holder may still show an earlier card. Clearing the container first keeps
            // exactly one card body in it.
            removeAllViews()
            addView(cardView, CARD_VIEW_PARAMS)
            // Queued jobs start only after the card view is attached. The executor is kept so that
            // unbind can stop work that has not finished.
            UIChunkJobExecutor(item.renderContext.delayedJobQueue)
                .also { it.runAll() }
                .also { jobExecutor = it }
        }
    }

    override fun unbind() {
        super.unbind()
        // Jobs are stopped before the view is destroyed, so no queued job runs against a destroyed
        // view.
        jobExecutor?.stop()
        bodyViewController?.destroyView()
    }
}
