package com.briviza.paxexperiencenavigation.data.preference

/**
 * Reading returns null when no response name has been stored.
 */
interface ITimelinePreferencesManager {

    // This property represents the stored Timeline Response Name
    var timelineResponseName: String?
}
