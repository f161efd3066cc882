package com.briviza.paxexperiencenavigation.ui.render.view

import android.content.Context
import android.view.View
import com.briviza.core.network.listoapi.dto.cardbody.CardBody
import com.briviza.core.network.listoapi.dto.style.CardBodyStyleSet
import com.briviza.paxexperiencenavigation.ui.render.RenderContext
import com.briviza.paxexperiencenavigation.ui.render.action.CardActionResolver

/**
 * Wraps one card body view, built on first access and released through destroyView.
 */
abstract class ViewController(
    protected val context: Context,
    val renderContext: RenderContext
) {
    val actionResolver: CardActionResolver = renderContext.actionResolver

    protected abstract fun createView(): View

    /**
     * createView runs once, on first read. The default lazy mode is synchronized.
     */
    val view: View by lazy {
        createView()
    }

    /**
     * Does nothing by default; controllers holding children or resources override it.
     */
    open fun destroyView() {
    }

    /**
     * Factory base class for view controllers.
     * The factories allow to lazy create the controllers based on the card body class.
     */
    interface Factory<T : CardBody> {
        fun create(
            context: Context,
            renderContext: RenderContext,
            styles: CardBodyStyleSet,
            cardBody: T
        ): ViewController
    }
}
