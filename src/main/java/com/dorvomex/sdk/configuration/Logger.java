package com.dorvomex.sdk.configuration;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * DorvoMex runtime logging controls.
 * {@link #initialize} sets the 'shared' instance of this class:
 * <pre>
 *
 *  {@code
 *  static {
 *      Logger.initialize();
 *  }
 *  }
 * </pre>
 */
@SuppressWarnings("WeakerAccess")
public class Logger {

  /**
   * A tag value indicating an Unknown log level
   */
  public static final long LogLevelUnknown = -1;

  /**
   * A tag value indicating the Error log level
   */
  public static final long LogLevelError = 1;

  /**
   * A tag value indicating the Warn log level
   */
  public static final long LogLevelWarn = 2;

  /**
   * A tag value indicating the Info log level
   */
  public static final long LogLevelInfo = 3;

  /**
   * A tag value indicating the Debug log level
   */
  public static final long LogLevelDebug = 4;

  /**
   * A tag value indicating the Trace log level
   */
  public static final long LogLevelTrace = 5;

  /**
   * A tag value indicating that a log message should have no particular topic
   */
  public static final long LogTopicNoSpecificTopic = 0x1;

  /**
   * A tag value indicating that a log message pertains to positioning
   */
  public static final long LogTopicPositioning = 0x2;

  /**
   * A tag value indicating that a log message pertains to loading
   */
  public static final long LogTopicLoading = 0x4;

  /**
   * A tag value indicating that a log message pertains to JavaScript code
   */
  public static final long LogTopicJavaScript = 0x8;

  /**
   * Tag for error messages (LogLevelError)
   */
  public static final String ERROR_TAG = "dorvomex-sdk:   ERROR";

  /**
   * Tag for warning messages (LogLevelWarn)
   */
  public static final String WARNING_TAG = "dorvomex-sdk: WARNING";

  /**
   * Tag for information messages (LogLevelInfo)
   */
  public static final String INFO_TAG = "dorvomex-sdk:    INFO";

  /**
   * Tag for debug messages (LogLevelDebug)
   */
  public static final String DEBUG_TAG = "dorvomex-sdk:   DEBUG";

  /**
   * Tag for trace messages (LogLevelTrace)
   */
  public static final String TRACE_TAG = "dorvomex-sdk:   TRACE";

  /**
   * A tag value indicating all topics
   */
  public static final long LogTopicAllTopics = 0xffffffffffffffffL;

  /**
   * Singleton instance of this type
   */
  public static Logger shared;

  private static final Map<Long, String> TAGS = Collections.unmodifiableMap(new HashMap<Long, String>() { {
    put(LogLevelUnknown, ERROR_TAG);
    put(LogLevelError, ERROR_TAG);
    put(LogLevelWarn, WARNING_TAG);
    put(LogLevelInfo, INFO_TAG);
    put(LogLevelDebug, DEBUG_TAG);
    put(LogLevelTrace, TRACE_TAG);
  } });

  /**
   * Create the singleton {@link Logger} if it doesn't exist yet.
   */
  public static void initialize() {
    if ( Logger.shared == null ) {
      Logger.shared = new Logger();
    }
  }

  // Ensure that initialize() is called to obtain an instance of this class
  private Logger() {
  }

  private long logLevel = LogLevelWarn;

  /**
   * Fetch the log level, controlling log size versus detail
   *
   * @return one of the LogLevel values.
   */
  public long getLogLevel() {
    return logLevel;
  }

  private long logTopics = LogTopicAllTopics;

  /**
   * Fetch the bit-mapped set of log topics to display in the log output
   *
   * @return the bit-mapped set of log topics to display in the log output
   */
  public long getLogTopics() {
    return logTopics;
  }

  /**
   * Set the log level, controlling log size versus detail
   *
   * @param logLevel the log level value
   */
  public void setLogLevel(long logLevel) {
    this.logLevel = logLevel;
  }

  private void log(String callingClassName, long logLevel, long topic, final String message) {
    if (logLevel <= this.logLevel) {
      if ((topic & logTopics) != 0) {
        final String messageToLog = callingClassName == null ? "Java log      | " + message : String.format("JS log %-6s | %s", callingClassName, message);
        final String tag = TAGS.get(logLevel);
        Log.d(tag, messageToLog);
      }
    }
  }

  private static void _log(String callingClassName, long logLevel, long topic, String message) {
    if (Logger.shared == null) {
      Log.d(TAGS.get(logLevel), message);
    } else {
      Logger.shared.log(callingClassName, logLevel, topic, message);
    }
  }

  public static void debug(String message) { _log(null, LogLevelDebug, LogTopicAllTopics, message); }
  public static void info(String message) { _log(null, LogLevelInfo, LogTopicAllTopics, message); }
  public static void warning(String message) { _log(null, LogLevelWarn, LogTopicAllTopics, message); }
  public static void error(String message) { _log(null, LogLevelError, LogTopicAllTopics, message); }

  public static void debug(long topic, String message) { _log(null, LogLevelDebug, topic, message); }
  public static void info(long topic, String message) { _log(null, LogLevelInfo, topic, message); }
  public static void warning(long topic, String message) { _log(null, LogLevelWarn, topic, message); }
  public static void error(long topic, String message) { _log(null, LogLevelError, topic, message); }

  public static void debug(String callingClassName, String message) { _log(callingClassName, LogLevelDebug, LogTopicAllTopics, message); }
  public static void info(String callingClassName, String message) { _log(callingClassName, LogLevelInfo, LogTopicAllTopics, message); }
  public static void warning(String callingClassName, String message) { _log(callingClassName, LogLevelWarn, LogTopicAllTopics, message); }
  public static void error(String callingClassName, String message) { _log(callingClassName, LogLevelError, LogTopicAllTopics, message); }

  public static void debug(String callingClassName, long topic, String message) { _log(callingClassName, LogLevelDebug, topic, message); }
  public static void info(String callingClassName, long topic, String message) { _log(callingClassName, LogLevelInfo, topic, message); }
  public static void warning(String callingClassName, long topic, String message) { _log(callingClassName, LogLevelWarn, topic, message); }
  public static void error(String callingClassName, long topic, String message) { _log(callingClassName, LogLevelError, topic, message); }
}
