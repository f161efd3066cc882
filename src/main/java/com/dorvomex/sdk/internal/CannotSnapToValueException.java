package com.dorvomex.sdk.internal;

/**
 * Thrown by Util.snapToNearestValue when the possibilities are too few or not strictly increasing,
 * or when the value lies too far from all of them to snap.
 */
public class CannotSnapToValueException extends Exception {
    public CannotSnapToValueException() {
        super();
    }
}
