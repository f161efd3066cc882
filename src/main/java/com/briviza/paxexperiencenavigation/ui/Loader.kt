/*
 * Lets a host show or hide a loading indicator on demand.
 */
package com.briviza.paxexperiencenavigation.ui

interface Loader {
    fun showLoader()
    fun hideLoader()
}
