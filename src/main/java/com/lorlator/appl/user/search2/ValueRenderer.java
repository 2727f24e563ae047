package com.lorlator.appl.user.search2;

import java.util.List;
import java.util.ResourceBundle;

/**
 * Renders the values of user search conditions; the condition columns of this package take it as
 * their owner.
 */
public class ValueRenderer {

  private final ResourceBundle bundle;

  public ValueRenderer(ResourceBundle bundle) {
    this.bundle = bundle;
  }

  /**
   * The text of a condition value: where the value is one of the options and the bundle has a
   * label for it under the key followed by the value, that label; otherwise the value itself.
   */
  public CharSequence renderValue(String key, List<String> options, String value) {
    if (value == null) {
      // A null value renders as empty text, never as null.
      return "";
    }
    // If any check fails, such as missing options, no bundle or no key, the raw value is shown.
    // The bundle key is the key followed directly by the value.
    if (options != null && options.contains(value) && bundle != null && bundle.containsKey(key + value)) {
      return bundle.getString(key + value);
    }
    return value;
  }
}
