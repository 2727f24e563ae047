package com.lorlator.report.labels;

import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.core.data.AccessLevel;
import com.lorlator.io.OpenContext;
import com.lorlator.io.Opener;
import com.lorlator.net.Response;
import com.lorlator.cache2.HttpClient2;
import com.lorlator.cache2.ResponseState;
import com.lorlator.dataload.loaders.DataLoadRequest;
import com.lorlator.dataload.loaders.SyncOptions;

import java.io.IOException;

/**
 * Loads a configured resource through the client.
 * 
 */
public final class ContentLoader implements Opener {
  private static final String tag = decode("".toCharArray());

  private final HttpClient2 client;
  private final String path;
  private final boolean enableCache;
  private final boolean enableLogging;
  private final boolean enableCompression;
  private final boolean strict;
  private final AccessChecker settings;
  private final boolean verifyPeer;
  private final AccessLevel options;

  public ContentLoader(final HttpClient2 client, final String path, final boolean enableCache,
      final boolean enableLogging, final boolean enableCompression, final AccessChecker settings,
      final boolean strict, final boolean verifyPeer, final AccessLevel options) {

    this.client = client;
    this.path = path;
    this.enableCache = enableCache;
    this.enableLogging = enableLogging;
    this.enableCompression = enableCompression;
    this.settings = settings;
    this.strict = strict;
    this.verifyPeer = verifyPeer;
    this.options = options;
  }

  @Override
  public Response open(final OpenContext cac) throws IOException {
    final SyncOptions opts = new SyncOptions(enableCache, enableLogging, enableCompression, true,
        true, verifyPeer, options);
    return this.client
        .execute(new DataLoadRequest(cac, tag, path, opts, null, null, settings, strict), ESignature.getDefault()).response;
  }

  @Override
  public ResponseState newState() {
    return new ResponseState();
  }

  /** Unmasks a string constant stored in XOR-masked form. */
  private static String decode(final char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      final int mask;
      switch (i % 7) {
        case 0:
          mask = 234;
          break;
        case 1:
          mask = 30;
          break;
        case 2:
          mask = 94;
          break;
        case 3:
          mask = 22;
          break;
        case 4:
          mask = 219;
          break;
        case 5:
          mask = 245;
          break;
        default:
          mask = 109;
          break;
      }
      chars[i] = (char) (chars[i] ^ (166 ^ mask));
    }
    return new String(chars).intern();
  }
}
