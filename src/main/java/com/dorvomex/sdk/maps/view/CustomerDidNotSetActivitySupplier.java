/*
 * Checked exception with no members of its own; only its type distinguishes it.
 */
package com.dorvomex.sdk.maps.view;

public class CustomerDidNotSetActivitySupplier extends Exception { }
