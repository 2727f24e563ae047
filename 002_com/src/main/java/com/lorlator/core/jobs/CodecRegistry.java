/*
 * Keeps two shared codecs, one for a URI and one for a string, and uses them to turn a URI plus a
 * job source's name into a JSON object. A static initializer unpacks the codec names from an
 * encoded text once, at class load, before any method can run.
 */
package com.lorlator.core.jobs;

import com.google.gson.JsonObject;
import com.lorlator.json.JsonUtils;
import com.lorlator.util.tracking.Lazy;
import com.lorlator.util.task.tracking.StringCodec;
import com.lorlator.util.task.tracking.UriCodec;

import java.net.URI;
import java.util.Arrays;
import java.util.Map;

class CodecRegistry
{
  private static Lazy<URI> uriCodec;
  
  static {
    // Room for exactly two names: index 0 names the string codec and index 1 the URI codec.
    String[] decoded = new String[2];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\r';
    int pos = -1;
    // the packed text holds length-prefixed chunks, each XOR-encoded
    while (true) {
      pos++;
      // The first chunk has a fixed length of 13 and no prefix; each later chunk starts one past
      // the length character that precedes it.
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do {
        int key;
        switch (index % 7) {
          case 0:
            key = 150;
            break;
          case 1:
            key = 236;
            break;
          case 2:
            key = 12;
            break;
          case 3:
            key = 36;
            break;
          case 4:
            key = 107;
            break;
          case 5:
            key = 200;
            break;
          default:
            key = 119;
            break;
        }
        // Each character is XORed with 194 ^ key, where the key cycles through seven values by
        // position, so applying the same step again restores the text.
        chars[index] = (char) (chars[index] ^ (194 ^ key));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      // The position skips past the chunk just read; the loop stops once that reaches the end of
      // the text.
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      break;
    }
    uriCodec = new UriCodec(decoded[1]);
    // This assignment to a field declared further down is legal, and because that field has no
    // initializer, the value set here is kept.
    stringCodec = new StringCodec(decoded[0]);
  }
  
  private static Lazy<String> stringCodec;
  
  /**
   * Each codec turns its value into a map entry, and the two entries become one JSON object.
   */
  static JsonObject buildJson(URI uri, JobSource source) { return JsonUtils.toJsonObject(Arrays.asList(new Map.Entry[] { uriCodec.toEntry(uri), stringCodec.toEntry(source.name) })); }
  
  static Lazy getUriCodec() {
    return uriCodec;
  }
  
  static Lazy getStringCodec() {
    return stringCodec;
  }
}
