package com.lorlator.M;

import com.lorlator.oauth.responses.TokenRequests;
import com.lorlator.oauth.responses.TokenResponder;
import com.lorlator.servlet.DefaultHttpResponse;
import com.lorlator.transaction.AbstractTransaction;
import com.lorlator.transaction.Paths;
import com.lorlator.transaction.TransactionContext;

/**
 * Transaction that serves OAuth token requests.
 */
@Paths({"oauth/token", "token"})
public final class TokenTx extends AbstractTransaction {

  @Override public final DefaultHttpResponse handle(TransactionContext c) {
    if (TokenRequests.isTokenRequest(c.getRequest())) {  // This is a request for a temporary token or a token exchange
      return c.isPost()
          ? TokenResponder.of(c).tokenResponse()  // This is a token exchange
          : TokenRequests.NON_POST_RESPONSE;
    } else {  // This is a normal client request; authorize it
      return OAuthHandler.authorizeRequest(c.getIDManager().getCurrentId(),
          c.getConnection(), c.getRequest().getParameterMap());
    }
  }
}
