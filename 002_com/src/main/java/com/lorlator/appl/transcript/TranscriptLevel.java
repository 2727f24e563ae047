/*
 * Holds a fixed set of transcript levels, each with a label, a short code and a message key, built
 * once in the static initializer. Strings come from packed constants that unpack splits and decode
 * turns back into text; four levels take their label and key from NavItem entries instead. The
 * levels are grouped into three read-only iterables. levelsFor, levelsForEdit, findByLabel and
 * findByShortCode choose a group depending on whether the settings' configuration is extended.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.config.app.AppSettings;
import com.lorlator.util.LocaleMessages;

import java.util.Arrays;
import java.util.Locale;

/**
 * Transcript levels with their label, short code and the message key of their localised name.
 */
public class TranscriptLevel
{
  /**
   * These static fields are not final but are assigned only in the static block. The three private
   * ones can be reached only by iterating EXTENDED_LEVELS.
   */
  public static TranscriptLevel NONE;
  public static TranscriptLevel STANDARD;
  public static TranscriptLevel HONORS;
  public static TranscriptLevel PREMIUM;
  public static TranscriptLevel BASIC;
  private static TranscriptLevel ADVANCED;
  private static TranscriptLevel SPECIAL;
  private static TranscriptLevel LEGACY;
  public static final String DEFAULT_CODE;
  public static Iterable<TranscriptLevel> ALL_LEVELS;
  public static Iterable<TranscriptLevel> BASE_LEVELS;
  public static Iterable<TranscriptLevel> EXTENDED_LEVELS;

  private final String label;
  private final String shortCode;
  private final String messageKey;

  static
  {
    // Sixteen slots hold every decoded entry. The first unpack call fills from index 0, and its
    // returned index is where the second call continues.
    String[] decoded = new String[16];
    int count = 0;
    count = unpack("", 15, 253, decoded, count);
    unpack("", 3, 231, decoded, count);

    DEFAULT_CODE = decoded[12];
    // The same decoded entry serves as both label and short code.
    NONE = new TranscriptLevel(decoded[14], decoded[14], decoded[6]);
    // This constructor takes the label from the NavItem id and the message key from its resource
    // key.
    STANDARD = new TranscriptLevel(NavItem.HOME, decoded[0]);
    HONORS = new TranscriptLevel(NavItem.ADMIN, decoded[7]);
    PREMIUM = new TranscriptLevel(NavItem.EXPORT, decoded[15]);
    BASIC = new TranscriptLevel(NavItem.SUPPORT, decoded[4]);
    ADVANCED = new TranscriptLevel(decoded[8], decoded[2], decoded[13]);
    SPECIAL = new TranscriptLevel(decoded[9], decoded[3], decoded[10]);
    LEGACY = new TranscriptLevel(decoded[11], decoded[1], decoded[5]);
    // List order is search order for findByLabel and findByShortCode, where the first match wins.
    // ALL_LEVELS is the base four with NONE in front. EXTENDED_LEVELS is the base four plus the
    // three private levels, so it excludes NONE.
    BASE_LEVELS = Iterables.unmodifiableIterable(Arrays.asList(STANDARD, HONORS, PREMIUM, BASIC));
    ALL_LEVELS = Iterables.unmodifiableIterable(Arrays.asList(NONE, STANDARD, HONORS, PREMIUM, BASIC));
    EXTENDED_LEVELS = Iterables.unmodifiableIterable(Iterables.concat(BASE_LEVELS, Arrays.asList(ADVANCED, SPECIAL, LEGACY)));
  }

  /**
   * Splits a packed string into chunks, each later one prefixed by its length char,
   * and stores the decoded chunks in {@code target} starting at {@code index}.
   *
   * @return the index after the last stored chunk
   */
  private static int unpack(String packed, int firstLength, int key, String[] target, int index)
  {
    // Only the first chunk's length is passed in; each later length is the char value stored just
    // before that chunk. Example: firstLength 2 on "ab" + (char)2 + "cd" stores "ab", reads length
    // 2 at position 2, and stores "cd". Position 5 then reaches the length, so it returns index +
    // 2.
    int chunkLength = firstLength;
    int pos = 0;
    while (true)
    {
      target[index++] = decode(packed.substring(pos, pos + chunkLength), key);
      pos += chunkLength;
      if (pos >= packed.length())
        return index;
      chunkLength = packed.charAt(pos);
      pos++;
    }
  }

  /** Decodes an encoded string constant by XOR-ing each char with the key and a rotating mask. */
  private static String decode(String encoded, int key)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int mask;
      // The mask cycles every seven characters. For example, i = 8 gives 8 % 7 = 1, mask 143, so
      // that char is XOR-ed with key ^ 143. Applying the same key twice restores the input.
      switch (i % 7)
      {
        case 0:
          mask = 59;
          break;
        case 1:
          mask = 143;
          break;
        case 2:
          mask = 139;
          break;
        case 3:
          mask = 131;
          break;
        case 4:
          mask = 118;
          break;
        case 5:
          mask = 218;
          break;
        default:
          mask = 15;
          break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
    }
    // Interning makes equal decoded strings share one instance.
    return new String(chars).intern();
  }

  private TranscriptLevel(String label, String shortCode, String messageKey) {
    this.label = label;
    this.shortCode = shortCode;
    this.messageKey = messageKey;
  }

  private TranscriptLevel(NavItem symbol, String code) {
    this(symbol.getId(), code, symbol.getResourceKey());
  }

  public String getLabel() {
    return label;
  }

  public String getShortCode() {
    return shortCode;
  }

  public String getMessageKey() {
    return messageKey;
  }

  public String localize(Locale locale) {
    return LocaleMessages.getString2(messageKey, locale);
  }

  /**
   * A null settings falls back to BASE_LEVELS.
   */
  public static Iterable<TranscriptLevel> levelsFor(AppSettings settings) {
    if (settings != null && settings.getConfiguration().isExtended()) {
      return EXTENDED_LEVELS;
    }
    return BASE_LEVELS;
  }

  /**
   * Unlike levelsFor, the non-extended case includes NONE.
   */
  public static Iterable<TranscriptLevel> levelsForEdit(AppSettings settings) {
    if (settings != null && settings.getConfiguration().isExtended()) {
      return EXTENDED_LEVELS;
    }
    return ALL_LEVELS;
  }

  /**
   * settings is dereferenced without a null check, so it must be non-null here. A label that
   * matches no level, or is null, yields absent.
   */
  public static Optional<TranscriptLevel> findByLabel(AppSettings settings, String label) {
    // Iterate through supported values and match case-insensitively.
    for (TranscriptLevel level : (settings.getConfiguration().isExtended() ? EXTENDED_LEVELS : BASE_LEVELS)) {
      if (level.getLabel().equalsIgnoreCase(label)) {
        return Optional.of(level);
      }
    }
    return Optional.absent();
  }

  /**
   * This returns java.util.Optional, not the Guava type. The non-extended search covers
   * ALL_LEVELS, so NONE's short code is found there but not in extended mode.
   */
  public static java.util.Optional<TranscriptLevel> findByShortCode(AppSettings settings, String shortCode) {
    // Mirror findByLabel but match by the short identifier instead.
    for (TranscriptLevel level : (settings.getConfiguration().isExtended() ? EXTENDED_LEVELS : ALL_LEVELS)) {
      if (level.getShortCode().equalsIgnoreCase(shortCode)) {
        return java.util.Optional.of(level);
      }
    }
    return java.util.Optional.empty();
  }
}
