package com.dorvomex.sdk.configuration;

import java.util.TimeZone;

/**
 * This interface provides a way for the application developer to provide
 * a customized device time zone used for displaying local times on the device
 * <p>
 * This could be an overridden value for a demonstration or trial app.
 * <p>
 * Merely returning TimeZone.getDefault() will give the library just the default device
 * time zone without any special overrides.
 */
public interface DorvoMexTimeZoneDeviceProvider {
    TimeZone getTimeZoneDevice();
}
