/*
 * Holds two boolean flags and converts them to and from a short code string.
 */
package com.lorlator.appl.course;

import com.lorlator.util.BooleanText;
import com.lorlator.util.Validate;

public class TriStateFlags {
  private boolean primary = true;
  private boolean secondary = true;

  public TriStateFlags() {}
  
  public TriStateFlags(String c) {
    // The checks run in sequence, and a later match overwrites an earlier one; unmatched input
    // keeps the true/true defaults.
    if (Validate.isBlank(c) || BooleanText.isFalse(c)) {
      this.primary = false;
      this.secondary = true;
    }
    if (BooleanText.isTrue(c)) {
      this.primary = true;
      this.secondary = true;
    }
    // The code "1" switches both flags off, while "2" below keeps primary on and turns secondary
    // off.
    if ("1".equalsIgnoreCase(c)) {
      this.primary = false;
      this.secondary = false;
    }
    if ("2".equalsIgnoreCase(c)) {
      this.primary = true;
      this.secondary = false;
    }
  }

  public String toCode() {
    if (this.primary) {
      if (this.secondary)
        return "";
      return "2";
    } 
    // With secondary true the code is empty whatever primary holds, so only the two secondary-off
    // states get a digit.
    if (this.secondary)
      return "";
    return "1";
  }
  
  public boolean getPrimary() {
    return this.primary;
  }

  public void setPrimary(boolean primary) {
    this.primary = primary;
  }

  public boolean getSecondary() {
    return this.secondary;
  }

  public void setSecondary(boolean secondary) {
    this.secondary = secondary;
  }

  /**
   * Copies both flags at once, so this object matches the other without going through code
   * parsing.
   */
  public void copyFrom(TriStateFlags other) {
    this.primary = other.primary;
    this.secondary = other.secondary;
  }
}
