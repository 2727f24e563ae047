/*
 * Opener that, when opened, submits a data-load request for its URL to the request service under
 * the default e-signature, and returns no content itself. The request carries a key string decoded
 * once at class load, new guard flags, and the access checker and secure flag given to the
 * constructor. newState supplies a new, empty response state on each call.
 */
package com.lorlator.lookup;

import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.io.OpenContext;
import com.lorlator.io.Opener;
import com.lorlator.net.Content;
import com.lorlator.report.RequestService;
import com.lorlator.cache2.ResponseState;
import com.lorlator.dataload.loaders.DataLoadRequest;
import com.lorlator.report.loaders.GuardFlags;

import java.io.IOException;

public final class ReportDownloader implements Opener
{
  private final RequestService service;
  private final String url;
  private final AccessChecker options;
  private final boolean secure;
  /**
   * Set once in the static initializer and shared by every instance.
   */
  private static final String key;
  
  static
  {
    char[] chars = 
      "".toCharArray();
    int length = chars.length;
    int i = 0;
    // a string of at most one character is decoded before the bounds check
    boolean decodeFirst = length <= 1;
    while (decodeFirst || i < length)
    {
      decodeFirst = false;
      int c = chars[i];
      // Each character is XORed with two constants, the second chosen by its position modulo 7, so
      // positions 0 and 7 use the same pair.
      switch (i % 7)
      {
      case 0: 
        chars[i] = ((char)(c ^ 0xB8 ^ 0x8A));
        break;
      case 1: 
        chars[i] = ((char)(c ^ 0xB8 ^ 0x28));
        break;
      case 2: 
        chars[i] = ((char)(c ^ 0xB8 ^ 0xD1));
        break;
      case 3: 
        chars[i] = ((char)(c ^ 0xB8 ^ 0x4C));
        break;
      case 4: 
        chars[i] = ((char)(c ^ 0xB8 ^ 0x76));
        break;
      case 5: 
        chars[i] = ((char)(c ^ 0xB8 ^ 0x18));
        break;
      default: 
        chars[i] = ((char)(c ^ 0xB8 ^ 0x32));
      }
      i++;
    }
    // Interning makes the decoded key the single pooled instance of that string.
    key = new String(chars).intern();
  }
  
  public ReportDownloader(RequestService service, String url, AccessChecker options, boolean secure)
  {
    this.service = service;
    this.url = url;
    this.options = options;
    this.secure = secure;
  }
  
  @Override
  public Content open(OpenContext context)
    throws IOException
  {
    GuardFlags flags = new GuardFlags();
    service.submit(new DataLoadRequest(context, key, url, flags, null, null, options, secure), ESignature.getDefault());
    // Always returns null; the work is handed to the service through the submitted request.
    return null;
  }
  
  @Override
  public ResponseState newState()
  {
    return new ResponseState();
  }
}
