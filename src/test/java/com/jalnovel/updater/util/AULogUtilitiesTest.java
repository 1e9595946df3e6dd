/*
 * Checks that AULogUtilities records reach java.util.logging under "autoupdate." plus the class
 * name, with INFO for info, SEVERE for error and the exception kept, by catching them with a
 * handler on that logger.
 */
package com.jalnovel.updater.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class AULogUtilitiesTest {

  @Test
  void infoAndErrorLandUnderTheAutoupdateName() {
    List<LogRecord> records = new ArrayList<>();
    // The logger is held in a local variable so that it, and the handler added to it, stays alive
    // through the calls below, since java.util.logging keeps loggers only weakly.
    Logger logger = Logger.getLogger("autoupdate.com.example.Job");
    logger.addHandler(new Handler() {
      public void publish(LogRecord record) {
        records.add(record);
      }

      public void flush() {
      }

      public void close() {
      }
    });
    IOException cause = new IOException("disk full");

    AULogUtilities.info("com.example.Job", "started");
    AULogUtilities.error("com.example.Job", "failed", cause);

    assertEquals(2, records.size());
    assertEquals(Level.INFO, records.get(0).getLevel());
    assertEquals("started", records.get(0).getMessage());
    assertEquals(Level.SEVERE, records.get(1).getLevel());
    assertEquals("failed", records.get(1).getMessage());
    assertSame(cause, records.get(1).getThrown());
  }
}
