/*
 * Maps each card body class to the factory that builds its view controller, and returns the
 * factory that matches a card body's runtime class. Container and button factories are handed this
 * provider, so a controller such as ViewContainerController can pass it on when creating
 * controllers for its children.
 */
package com.briviza.paxexperiencenavigation.ui.render.view

import com.briviza.core.network.listoapi.dto.cardbody.CardBody
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyButton
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyFeedback
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyImage
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyScrollContainer
import com.briviza.core.network.listoapi.dto.cardbody.CardBodySpacer
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyStackContainer
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyText
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyVideo
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyViewContainer
import com.briviza.paxexperiencenavigation.ui.render.view.feedback.FeedbackController
import com.briviza.paxexperiencenavigation.ui.render.view.text.TextController
import com.briviza.paxexperiencenavigation.ui.render.view.video.VideoController
import kotlin.reflect.KClass

class ViewControllerFactoryProvider {
    /**
     * Keys are matched against the exact runtime class, so a subclass of a listed card body type
     * finds no entry here.
     */
    private val factoryMapping = mapOf<KClass<out CardBody>, ViewController.Factory<out CardBody>>(
        CardBodyViewContainer::class to ViewContainerController.Factory(this),
        CardBodyScrollContainer::class to ScrollContainerController.Factory(this),
        CardBodyText::class to TextController.Factory(),
        CardBodyButton::class to ButtonController.Factory(this),
        CardBodySpacer::class to SpacerController.Factory(),
        CardBodyImage::class to ImageController.Factory(),
        CardBodyVideo::class to VideoController.Factory(),
        CardBodyStackContainer::class to StackContainerController.Factory(this),
        CardBodyFeedback::class to FeedbackController.Factory()
    )

    /**
     * Return the ViewController factory for the given [cardBody] argument.
     *
     * The cardBody class type MUST match the one declared in the [factoryMapping] field
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : CardBody> getFactory(cardBody: T): ViewController.Factory<T> {
        // The cast is unchecked and holds only while each key is paired with a factory for that
        // same class; an unlisted class throws IllegalArgumentException naming it.
        return (factoryMapping[cardBody::class]
            ?: throw IllegalArgumentException(
                "View controller factory for ${cardBody::class} card body class not found"
            )) as ViewController.Factory<T>
    }
}
