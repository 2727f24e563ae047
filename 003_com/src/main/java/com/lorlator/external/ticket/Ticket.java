/*
 * Holds the immutable fields of one ticket and a static flag shared by every instance and by
 * numericCode. Construction records the flag before assigning fields and, when a view context is
 * current, stores its negation, so each ticket built under a view toggles it. numericCode hashes a
 * code with MD5, reduces it to a fixed number of decimal digits, and reads the flag once at entry
 * to decide how many digest bytes it folds in. Its result therefore depends on how many tickets
 * were built under a view context before the call.
 */
package com.lorlator.external.ticket;

import com.lorlator.view.ViewContext;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Locale;

import org.apache.commons.codec.digest.DigestUtils;

public final class Ticket {

  public Ticket(
      final TicketKind kind,
      final BigInteger serial,
      final Locale locale,
      final String title,
      final BigInteger extra,
      final String code,
      final String region,
      final String tag,
      final boolean enabled,
      final boolean active) {
    this.kind = kind;
    this.serial = serial;
    // Read before the field assignments so the toggle below is based on the flag's value at entry
    // to this constructor.
    final boolean wasInitialized = isInitialized();
    this.locale = locale;
    this.title = title;
    this.extra = extra;
    this.code = code;
    this.region = region;
    this.tag = tag;
    this.enabled = enabled;
    this.active = active;
    // Flips the shared flag whenever a view context is present.
    if (ViewContext.current() != null) {
      setInitialized(!wasInitialized);
    }
  }

  public final BigInteger serial;

  // Reads the MD5 digest of the code as a number and keeps its last "power" decimal digits.
  static final BigInteger numericCode(final String code, final int power) {
    BigInteger result = BigInteger.ZERO;
    // Sampled once at entry; when set, the loop stops after folding in the first digest byte.
    boolean stop = isInitialized();
    final byte[] md = DigestUtils.md5(toBytes(code));
    // Folds digest bytes big-endian: bytes 0x01 then 0xFF give 1*256+255 = 511.
    for (final byte b : md) {
      // Java bytes are signed, so a byte of -1 is shifted to 255 to get its unsigned value.
      result =
          result
              .multiply(BigInteger.valueOf(256L))
              .add(BigInteger.valueOf(b < 0 ? b + 256 : b));
      if (stop) {
        break;
      }
    }
    // Keeps the low power decimal digits: with power 2, 511 becomes 11; with power 0 the modulus
    // is 1 and the result is always 0; a negative power makes pow throw ArithmeticException.
    return result.mod(BigInteger.valueOf(10L).pow(power));
  }

  public final String code;

  public final BigInteger extra;

  public final TicketKind kind;

  public final Locale locale;

  public final String region;

  public final String tag;

  public final boolean enabled;

  public final boolean active;

  private static final String encoding =
      "".intern();

  /**
   * Static, so one value is shared by all tickets; written by the constructor and setInitialized,
   * read wherever isInitialized is called.
   */
  private static boolean initialized;

  public static void setInitialized(boolean init) {
    initialized = init;
  }

  public static boolean isInitialized() {
    return initialized;
  }

  public static boolean isUninitialized() {
    return isInitialized() == false;

  }

  public final String title;

  /**
   * Encodes text with the charset named by encoding; an unsupported name surfaces as an unchecked
   * AssertionError rather than a checked exception.
   */
  private static final byte[] toBytes(final String text) {
    try {
      return text.getBytes(encoding);
    } catch (final UnsupportedEncodingException e) {
      throw new AssertionError(e);
    }
  }
}
