/*
 * One travel measure with a title, a description, optional details, a category and a subcategory.
 */
package com.briviza.travelcompanion.domain.entity

import java.io.Serializable

/**
 * Text defaults to empty and the rest to null, so no arguments are needed.
 */
data class TravelMeasure(
        val title: String = "",
        val description: String = "",
        val details: TravelMeasureDetails? = null,
        val category: DestinationsMeasuresCategory? = null,
        val subCategory: DestinationsMeasuresSubCategory? = null)
    : Serializable
