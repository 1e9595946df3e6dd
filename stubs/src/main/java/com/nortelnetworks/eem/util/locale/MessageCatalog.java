package com.nortelnetworks.eem.util.locale;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Stand-in for the host's message catalog: resolves the updater's keys from its own bundle,
 * com/jalnovel/updater/AUMessages.properties, filling {0} and {1} with MessageFormat.
 */
public class MessageCatalog {

  private static final MessageCatalog CURRENT = new MessageCatalog();

  private final ResourceBundle bundle = ResourceBundle.getBundle("com.jalnovel.updater.AUMessages");

  /**
   * Returns the current catalog.
   * 
   * @return The catalog.
   */
  public static MessageCatalog getCurrent() {
    return CURRENT;
  }

  /**
   * Returns the text of a key.
   * 
   * @param key The key.
   * @return The text.
   */
  public String resolve(String key) {
    return bundle.getString(key);
  }

  /**
   * Returns the text of a key with {0} filled.
   * 
   * @param key The key.
   * @param a The value of {0}.
   * @return The text.
   */
  public String resolve(String key, String a) {
    return MessageFormat.format(resolve(key), a);
  }

  /**
   * Returns the text of a key with {0} and {1} filled.
   * 
   * @param key The key.
   * @param a The value of {0}.
   * @param b The value of {1}.
   * @return The text.
   */
  public String resolve(String key, String a, String b) {
    return MessageFormat.format(resolve(key), a, b);
  }
}
