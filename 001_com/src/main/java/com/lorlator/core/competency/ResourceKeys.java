/*
 * Builds two shared static codecs, a UriHolder and a StringHolder, from keys unpacked once in a
 * static initializer. keysToJson uses them to turn a child URI and an endpoint name into one JSON
 * object, and the getters return the same instances.
 */
package com.lorlator.core.competency;

import com.google.gson.JsonObject;
import com.lorlator.content.JsonUtils;
import com.lorlator.util.concurrent.tasks.Holder;
import com.lorlator.util.concurrent.tasks.StringHolder;
import com.lorlator.util.concurrent.tasks.UriHolder;

import java.net.URI;
import java.util.Arrays;
import java.util.Map;

class ResourceKeys {

  private static Holder<URI> uriCodec;
  private static Holder<String> stringCodec;

  static {
    // Decodes the two field keys from the packed string.
    String[] keys = new String[2];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0013';
    int offset = -1;
    while (true) {
      offset++;
      // Each chunk spans chunkLength chars from offset; the offset++ at the top of the loop steps
      // past the char that held this chunk's length.
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask cycles every seven positions, so index 8 uses mask 183 because 8 % 7 is 1; each
        // char is XORed with 236 ^ mask.
        switch (index % 7) {
          case 0:
            mask = 198;
            break;
          case 1:
            mask = 183;
            break;
          case 2:
            mask = 99;
            break;
          case 3:
            mask = 156;
            break;
          case 4:
            mask = 222;
            break;
          case 5:
            mask = 78;
            break;
          default:
            mask = 58;
            break;
        }
        chars[index] = (char) (chars[index] ^ (236 ^ mask));
        index++;
      } while (index < chars.length);
      // Keys are filled in order: keys[0] goes to the URI codec and keys[1] to the string codec.
      keys[count++] = new String(chars).intern();
      if ((offset += chunkLength) < packedLength) {
        // The char right after a chunk gives the next chunk's length; the loop ends once offset
        // reaches packedLength.
        chunkLength = packed.charAt(offset);
        continue;
      }
      uriCodec = new UriHolder(keys[0]);
      stringCodec = new StringHolder(keys[1]);
      break;
    }
  }

  static JsonObject keysToJson(URI childUri, Endpoint channel) {
    // The entries go in fixed order, the URI first and then the endpoint's name.
    return JsonUtils.toJsonObject(Arrays.asList(new Map.Entry[]{
        uriCodec.toEntry(childUri),
        stringCodec.toEntry(channel.name)
    }));
  }

  static Holder getUriCodec() {
    return uriCodec;
  }

  static Holder getStringCodec() {
    return stringCodec;
  }
}
