package com.lorlator.appl.tincan.converter;

/**
 * Base of the converter holders: keeps the flags shared by all converters.
 */
public abstract class ConverterBase {

  /**
   * Static: one array shared by every holder, replaced as a whole by setFlags.
   */
  private static String[] flags;

  public static String[] getFlags() {
    return flags;
  }

  public static void setFlags(String[] newFlags) {
    flags = newFlags;
  }
}
