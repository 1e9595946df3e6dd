package com.jalnovel.mft.logging;

/**
 * Stand-in for the logging library's logger interface: only the methods that the updater calls.
 */
public interface LoggerI {

  /**
   * Logs an information message.
   * 
   * @param message The message.
   */
  void info(String message);

  /**
   * Logs an error message with its cause.
   * 
   * @param message The message.
   * @param t The cause.
   */
  void error(String message, Throwable t);
}
