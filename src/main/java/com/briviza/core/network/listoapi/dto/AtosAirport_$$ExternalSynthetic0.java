/*
 * An empty public class: no fields, no methods, only Java's implicit default constructor.
 */
package com.briviza.core.network.listoapi.dto;

public class AtosAirport_$$ExternalSynthetic0 {}
