/*
 * Prefixes '#' to a string, so "ff0000" becomes "#ff0000".
 */
package com.briviza.core.ui

object StringExtensions {

    fun String.toHexColor() = "#${this}"
}
