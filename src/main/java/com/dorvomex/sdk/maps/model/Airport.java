package com.dorvomex.sdk.maps.model;

/**
 * An airport venue. Kept for the deprecated airport API; it adds nothing to {@link Venue}.
 */
@Deprecated
public interface Airport extends Venue {
}
