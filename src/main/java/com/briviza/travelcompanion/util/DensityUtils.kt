package com.briviza.travelcompanion.util

import android.content.Context
import android.util.TypedValue

/**
 * Converts this size in density-independent pixels to screen pixels.
 */
fun Float.pixelToDensityPixel(context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics)

/**
 * The same conversion, with the size passed as the first argument.
 */
@JvmName("pixelToDensityPixelOf")
fun pixelToDensityPixel(value: Float, context: Context): Float = value.pixelToDensityPixel(context)
