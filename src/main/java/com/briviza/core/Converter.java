package com.briviza.core;

/**
 * Converts a value of one type into another. Java interface, so implementations may declare the
 * parameter and the result as nullable or non-null.
 */
public interface Converter<I, O> {
    O convert(I source);
}
