/*
 * Holds two static JsonField instances, one for URIs and one for strings, created once by the
 * static initializer from decoded constructor arguments. It combines one entry from each into a
 * JSON object, and the getters return those same shared, raw-typed instances.
 */
package com.lorlator.core.competency;

import com.google.gson.JsonObject;
import com.lorlator.element.JsonUtils;
import com.lorlator.util.cache.task.JsonField;
import com.lorlator.util.cache.task.StringJsonField;
import com.lorlator.util.cache.task.UriJsonField;

import java.net.URI;
import java.util.Arrays;
import java.util.Map;

class UriKeyedStores {

  private static JsonField<URI> uriStore;

  private static JsonField<String> stringStore;

  static {
    // Decode the constructor arguments of the two fields.
    String[] decoded = new String[2];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\r';
    int offset = -1;
    while (true) {
      offset++;
      char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
      int pos = 0;
      do {
        int key;
        switch (pos % 7) {
          case 0:
            key = 114;
            break;
          case 1:
            key = 39;
            break;
          case 2:
            key = 128;
            break;
          case 3:
            key = 239;
            break;
          case 4:
            key = 33;
            break;
          case 5:
            key = 197;
            break;
          default:
            key = 62;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ (41 ^ key));
        pos++;
      } while (pos < chars.length);
      decoded[count++] = new String(chars).intern();
      // After each chunk, the char at the new offset gives the next chunk's length, and the loop
      // ends when offset reaches encodedLength.
      if ((offset += chunkLength) < encodedLength) {
        chunkLength = encoded.charAt(offset);
        continue;
      }
      break;
    }
    // Index order matters here: the second decoded string goes to the URI field and the first to
    // the string field.
    uriStore = new UriJsonField(decoded[1]);
    stringStore = new StringJsonField(decoded[0]);
  }

  static JsonObject toJsonObject(URI uri, SourceDescriptor descriptor) {
    // The URI entry comes first and the descriptor's name second, and a null descriptor throws
    // NullPointerException.
    return JsonUtils.fromEntries(Arrays.asList(new Map.Entry[]{uriStore.toEntry(uri), stringStore.toEntry(descriptor.name)}));
  }

  static JsonField getUriStore() {
    return uriStore;
  }

  static JsonField getStringStore() {
    return stringStore;
  }

}
