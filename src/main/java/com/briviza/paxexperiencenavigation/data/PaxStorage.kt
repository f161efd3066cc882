/*
 * Persists card styles and timeline responses in a single PaperDB book named "pax". Styles sit
 * under one key. All timeline responses share one map keyed by timeline id under another key, so
 * each save or delete reads the whole map, changes one entry and writes it back. PaperDB read
 * failures yield null or an empty map instead of throwing.
 */
package com.briviza.paxexperiencenavigation.data

import com.briviza.core.network.listoapi.entity.GetTimeline
import com.google.gson.JsonObject
import io.paperdb.Book
import io.paperdb.Paper
import io.paperdb.PaperDbException

/**
 * PaperDB-based storage for PAX Navigation data.
 */
class PaxStorage {

    companion object {
        private const val BOOK_PAX = "pax"

        private const val KEY_STYLES = "styles"
        private const val KEY_TIMELINES = "timelines"
    }

    private val paxBook: Book = Paper.book(BOOK_PAX)

    fun saveStyles(styles: JsonObject?) {

        // delete style data if not provided or not written
        if (styles == null || paxBook.write(KEY_STYLES, styles) == null) {
            paxBook.delete(KEY_STYLES)
        }
    }

    fun readStyles(): JsonObject? {
        return try {
            paxBook.read(KEY_STYLES)
        } catch (e: PaperDbException) {
            null
        }
    }

    private suspend fun readTimelineResponseMap(): Map<String, GetTimeline.ApiResponse> {
        return try {
            paxBook.read(KEY_TIMELINES, mapOf())
        } catch (e: PaperDbException) {
            mapOf()
        }
    }

    private suspend fun saveTimelineResponseMap(timelineResponseMap: Map<String, GetTimeline.ApiResponse>) {
        paxBook.write(KEY_TIMELINES, timelineResponseMap)
    }

    suspend fun readTimelineResponse(id: String): GetTimeline.ApiResponse? {
        return try {
            readTimelineResponseMap()[id]
        } catch (e: PaperDbException) {
            null
        }
    }

    /**
     * Replaces any existing entry stored under the same id.
     */
    suspend fun saveTimelineResponse(id: String, timelineResponse: GetTimeline.ApiResponse) {
        val mutableMap = readTimelineResponseMap().toMutableMap()
        mutableMap[id] = timelineResponse
        saveTimelineResponseMap(mutableMap)
    }

    suspend fun deleteTimelineResponse(id: String) {
        val mutableMap = readTimelineResponseMap().toMutableMap()

        // Writes only when the id was present, so deleting an unknown id leaves storage untouched.
        if (mutableMap.remove(id) != null) {
            saveTimelineResponseMap(mutableMap)
        }
    }
}
