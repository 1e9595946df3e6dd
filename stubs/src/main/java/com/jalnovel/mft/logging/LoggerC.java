package com.jalnovel.mft.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the logging library's logger: hands every record on to java.util.logging under the
 * full logger name, which a console line shows as its source.
 */
public class LoggerC implements LoggerI {

  private final Logger logger;

  /**
   * Constructor.
   * 
   * @param name The full logger name.
   */
  public LoggerC(String name) {
    logger = Logger.getLogger(name);
  }

  /**
   * Logs an information message.
   * 
   * @param message The message.
   */
  public void info(String message) {
    logger.logp(Level.INFO, logger.getName(), null, message);
  }

  /**
   * Logs an error message with its cause.
   * 
   * @param message The message.
   * @param t The cause.
   */
  public void error(String message, Throwable t) {
    logger.logp(Level.SEVERE, logger.getName(), null, message, t);
  }
}
