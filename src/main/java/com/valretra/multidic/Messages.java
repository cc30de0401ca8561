/*
 * Looks up UI texts by key in one resource bundle that is loaded once, when the class is first
 * used; a missing key gives a marked placeholder instead of an exception.
 */
package com.valretra.multidic;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives the UI texts from the bundle messages.properties of this package.
 */
public class Messages {
  private static final String BUNDLE_NAME = "com.valretra.multidic.messages"; //$NON-NLS-1$

  /**
   * getBundle throws when the bundle cannot be found, and because this runs during class
   * initialization, the first use of the class then fails.
   */
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
      .getBundle(BUNDLE_NAME);

  private Messages() {
  }

  /**
   * Returns the text of the key, or the key marked as "!key!" when the bundle does not hold it.
   */
  public static String getString(String p_key) {
    try {
      return RESOURCE_BUNDLE.getString(p_key);
    } catch (MissingResourceException e) {
      return '!' + p_key + '!';
    }
  }
}
