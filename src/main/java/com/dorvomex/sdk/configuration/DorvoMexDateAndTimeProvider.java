package com.dorvomex.sdk.configuration;

import java.util.Calendar;

/**
 * This protocol interface provides a way for the application developer to provide
 * a customized current date and time.
 * <p>
 * This could be an overridden value for a demonstration or trial app.
 */
public interface DorvoMexDateAndTimeProvider {
    Calendar getCurrentDateAndTime();
}
