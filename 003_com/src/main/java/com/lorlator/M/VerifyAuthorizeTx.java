/*
 * Serves verify-authorize requests and declares SYSTEM as the required access right. Token
 * requests are rejected with an exception whose message is decoded once when the class loads. Any
 * other request goes to OAuthHandler.verifyAuthorize, and its response is returned.
 */
package com.lorlator.M;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.oauth.responses.TokenRequests;
import com.lorlator.servlet.DefaultHttpResponse;
import com.lorlator.transaction.AbstractTransaction;
import com.lorlator.transaction.Paths;
import com.lorlator.transaction.RequiredPermission;
import com.lorlator.transaction.TransactionContext;

@RequiredPermission(feature = AccessRight.SYSTEM)
@Paths({"oauth/verifyAuthorize", "verifyAuthorize"})
public final class VerifyAuthorizeTx extends AbstractTransaction {
  private static final String errorMessage
      = decode("");

  // Reverses the per-character XOR applied to the stored message.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      // The key depends on the character index modulo seven, so index 7 reuses the key for index
      // 0.
      switch (index % 7) {
        case 0:
          key = 21;
          break;
        case 1:
          key = 33;
          break;
        case 2:
          key = 223;
          break;
        case 3:
          key = 245;
          break;
        case 4:
          key = 23;
          break;
        case 5:
          key = 59;
          break;
        default:
          key = 155;
          break;
      }
      // Each character is XORed with 63 ^ key, and applying the same XOR again gives back the
      // input.
      chars[index] = (char) (chars[index] ^ (63 ^ key));
    }
    return new String(chars).intern();
  }

  @Override
  protected final DefaultHttpResponse handle(TransactionContext c) {
    if (TokenRequests.isTokenRequest(c.getRequest())) {
      // Token requests are refused rather than authorized, and the exception leaves handle without
      // a response.
      throw new RuntimeException(errorMessage);
    } else {  // Not a token request; authorize it
      return OAuthHandler.verifyAuthorize(c);
    }
  }
}
