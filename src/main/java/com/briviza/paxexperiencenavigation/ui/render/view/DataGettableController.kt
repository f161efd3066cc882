/*
 * Interface for controllers that expose a value of type T through getData.
 */
package com.briviza.paxexperiencenavigation.ui.render.view

/**
 * Controller providing data
 */
internal interface DataGettableController<T> {
    fun getData(): T
}
