/*
 * Turns a string into a java.net.URI for the other converters. Null passes through as null, and
 * any parse failure is wrapped in a ConversionException that carries the owning TincanConverter
 * and the offending input.
 */
package com.lorlator.appl.tincan.converter;

import java.net.URI;

class UriConverter extends Converter<String, URI> {

  final TincanConverter converter;

  UriConverter(TincanConverter converter) {
    super(converter);
    this.converter = converter;
  }

  @Override
  public URI convert(String uriString) {
    if (uriString == null)
      return null;

    URI result;
    try {
      // URI.create throws IllegalArgumentException for a malformed string such as "a b". The catch
      // rewraps that exception, with the input formatted into message.
      result = URI.create(uriString);
    } catch (Exception e) {
      throw new ConversionException(converter, String.format(message,
                                                             uriString), e);
    }

    return result;
  }

  private static final String message;

  // XOR-decodes the message format.
  static {
    char[] chars =
        "".toCharArray();
    for (int i = 0, l = chars.length; i < l; ++i)
      chars[i] ^= (56 ^ (i % 7 == 0 ? 0xBA : (i % 7 == 1
          ? 0x1B : (i % 7 == 2 ? 0x38 : (i % 7 == 3 ? 0x94 : (i % 7 == 4
              ? 0x9E : (i % 7 == 5 ? 0x74 : 0x34)))))));
    message = new String(chars).intern();
  }
}
