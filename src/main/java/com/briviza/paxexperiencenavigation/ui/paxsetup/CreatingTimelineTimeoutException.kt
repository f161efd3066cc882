/*
 * Exception with no message, which the setup screen answers with its timeout dialog.
 */
package com.briviza.paxexperiencenavigation.ui.paxsetup

class CreatingTimelineTimeoutException: IllegalArgumentException()
