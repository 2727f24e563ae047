/*
 * Opener that turns each content request into a certification data load on the given HttpClient2.
 * open packs the request into a DataLoadRequest with the class-wide loader name, the source name,
 * a new CertificationLoaderFactory, the access checker and the cached flag. It then passes that
 * request to the connector together with the ESignature singleton.
 */
package com.lorlator.q.certification;

import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.cache2.HttpClient2;
import com.lorlator.cache2.ResponseState;
import com.lorlator.dataload.loaders.DataLoadRequest;
import com.lorlator.io.Content;
import com.lorlator.io.Opener;
import com.lorlator.net.Response;

import java.io.IOException;

public class CertificationLoader implements Opener {
  /**
   * Computed once when the class is initialized and shared by every request this class opens.
   */
  private static final String loaderName = decode("".toCharArray());
  
  private final HttpClient2 connector;
  private final String sourceName;
  private final AccessChecker context;
  private final boolean cached;

  public CertificationLoader(HttpClient2 connector, String sourceName, AccessChecker context, boolean cached) {
    this.connector = connector;
    this.sourceName = sourceName;
    this.context = context;
    this.cached = cached;
  }

  // Decodes an obfuscated string constant in place.
  private static String decode(char[] chars) {
    int i = 0;
    do {
      int key;
      switch (i % 7) {
        case 0:
          key = 13;
          break;
        case 1:
          key = 151;
          break;
        case 2:
          key = 133;
          break;
        case 3:
          key = 200;
          break;
        case 4:
          key = 121;
          break;
        case 5:
          key = 190;
          break;
        default:
          key = 193;
          break;
      }
      // XOR with an index-dependent mask, so running the same routine over its output restores the
      // input.
      chars[i] = (char) (chars[i] ^ (133 ^ key));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }

  @Override
  public ResponseState newState() {
    return new ResponseState();
  }

  @Override
  public Response open(Content request) throws IOException {
    this.connector.load(
        new DataLoadRequest(
          request,
          loaderName,
          this.sourceName,
          new CertificationLoaderFactory(), null, null,
          this.context,
          this.cached),
        ESignature.getInstance());
    // Returns null, so callers receive no Response object from open.
    return null;
  }
	
}
