package com.briviza.paxexperiencenavigation.ui.render.view.feedback

/**
 * A data class that contains the results of the feedback control.
 *
 * @param starsCount The number of stars given in the feedback by the user.
 * @param ratingTags The list of selected tags describing the feedback given by the user.
 */
internal data class FeedbackResult(val starsCount: Int,
                                  val ratingTags: List<String>)
