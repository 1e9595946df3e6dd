/*
 * Each call asks AutoupdateLoggerC for a logger and passes the message, or the message and its
 * exception, straight on to it; nothing is cached or formatted here.
 */
package com.jalnovel.updater.util;

import com.jalnovel.updater.logging.AutoupdateLoggerC;

/**
 * Static logging helpers used by the updater's classes. Every record is written through
 * AutoupdateLoggerC, so it goes to the logger "autoupdate.&lt;class name&gt;".
 */
public class AULogUtilities {

  /**
   * Logs an information message.
   * 
   * @param className The name of the class that logs the message.
   * @param message The message.
   */
  public static void info(String className, String message) {
    AutoupdateLoggerC.getLogger(className).info(message);
  }

  /**
   * Logs an error message with its exception.
   * 
   * @param className The name of the class that logs the message.
   * @param message The message.
   * @param ex The exception that caused the error.
   */
  public static void error(String className, String message, Exception ex) {
    // The exception is passed on unchanged as the cause, and AULogUtilitiesTest expects that same
    // instance back on a SEVERE record.
    AutoupdateLoggerC.getLogger(className).error(message, ex);
  }

  /**
   * Logs an error message with its exception under the name of this class.
   * 
   * @param message The message.
   * @param ex The exception that caused the error.
   */
  public static void error(String message, Exception ex) {
    // This passes the Class rather than a name, so records land under this utility class, not
    // under the class that calls it.
    AutoupdateLoggerC.getLogger(AULogUtilities.class).error(message, ex);
  }
}
