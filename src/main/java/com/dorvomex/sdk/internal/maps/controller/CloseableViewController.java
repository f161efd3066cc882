/*
 * Lets callers close a view controller through one close() call.
 */
package com.dorvomex.sdk.internal.maps.controller;

public interface CloseableViewController {
    void close();
}
