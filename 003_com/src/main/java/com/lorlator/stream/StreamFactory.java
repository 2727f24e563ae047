/*
 * Opens content by sending it through an HttpClient2 as a data load request. Each open builds a
 * fresh BookingSource from the stored access level. It wraps the content with the class's fixed
 * key, the user name, the access checker and the enabled flag. The request is executed with the
 * default e-signature, and the response's content is returned. newState gives each caller a new
 * empty ResponseState.
 */
package com.lorlator.stream;

import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.core.data.AccessLevel;
import com.lorlator.io.Content;
import com.lorlator.io.Opener;
import com.lorlator.cache2.HttpClient2;
import com.lorlator.cache2.ResponseState;
import com.lorlator.service.loader.BookingSource;
import com.lorlator.dataload.loaders.DataLoadRequest;

import java.io.IOException;

public class StreamFactory implements Opener
{
  private HttpClient2 connector;
  private String userName;
  private final AccessChecker settings;
  private final boolean enabled;
  private final AccessLevel cacheStore;


  public StreamFactory(HttpClient2 connector, String userName, AccessChecker settings, boolean enabled, AccessLevel cacheStore) {
    this.connector = connector;
    this.userName = userName;
    this.settings = settings;
    this.enabled = enabled;
    this.cacheStore = cacheStore;
  }

  @Override
  public com.lorlator.net.Content open(Content content) throws IOException {

    // A new BookingSource is made per call, so none is shared between opens; its first argument is
    // always false here.
    BookingSource bookingSource = new BookingSource(false, cacheStore);
    // The two null arguments are passed through as they are, and key is the class constant set
    // when the class loads.
    DataLoadRequest request = new DataLoadRequest(content, key, userName, bookingSource, null, null, settings, enabled);
    return this.connector.execute(request, ESignature.getDefault()).content;
  }

  @Override
  public ResponseState newState()
  {
    return new ResponseState();
  }

  /**
   * Set once in the static initializer below and shared by every instance and every open call.
   */
  private static final String key;

  static {
    // each char is XOR-ed with 223 and a mask rotating over seven values
    char[] chars = "".toCharArray();
    int index = 0;
    do {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 147;
          break;
        case 1:
          mask = 193;
          break;
        case 2:
          mask = 162;
          break;
        case 3:
          mask = 82;
          break;
        case 4:
          mask = 224;
          break;
        case 5:
          mask = 82;
          break;
        default:
          mask = 230;
          break;
      }
      chars[index] = (char) (chars[index] ^ (223 ^ mask));
      index++;
    } while (index < chars.length);
    key = new String(chars).intern();
  }
}
