package com.lorlator.oauth.responses;

import com.lorlator.transaction.Paths;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

/**
 * Transaction that serves OAuth temporary token requests.
 */
@Paths({"oauth/initiate", "initiate"})
public final class InitiateTx implements Transaction {

  @Override public final void execute(TransactionContext c) {
    c.setResponse(c.isPost()
        ? TokenResponder.of(c).initiateResponse()  // This is a temporary token request
        : TokenRequests.NON_POST_RESPONSE);
  }
}
