/*
 * Loads a mock timeline JSON from a bundled raw resource and parses it into a
 * GetTimeline.ApiResponse. The resource text is read in full and closed, then handed to a Gson
 * built with the timeline type adapter factories, so the nested timeline types deserialize through
 * those adapters.
 */
package com.briviza.paxexperiencenavigation.data

import android.content.Context
import androidx.annotation.RawRes
import com.briviza.core.network.listoapi.entity.GetTimeline
import com.briviza.core.network.listoapi.gson.TimelineGsonFactoriesProvider
import com.briviza.paxexperiencenavigation.R
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Implementation of mocking HTTP requests for fetching PAX timeline.
 */
@Deprecated(message = "Use TimelineApi or AssetsAPI instead")
internal class PAXExperienceNavigationNetwork {

    private val timelineGsonFactories = TimelineGsonFactoriesProvider().getFactories()

    private fun openRawResource(context: Context, @RawRes file: Int): String =
        context.resources
            .openRawResource(file)
            .bufferedReader()
            .use { it.readText() }

    /**
     * A new Gson is built on each call, registering every factory fetched once when the instance
     * was created.
     */
    private fun createTimelineGson(): Gson = GsonBuilder().apply {
        timelineGsonFactories.forEach(this::registerTypeAdapterFactory)
    }.create()

    fun getTimelineResponse(context: Context): GetTimeline.ApiResponse {
        val rawTimeline = openRawResource(context, R.raw.debug_mock_timeline)
        return createTimelineGson().fromJson(rawTimeline, GetTimeline.ApiResponse::class.java)
    }
}
