/*
 * Runs a certification-history transaction for review whose action the request may choose. It
 * wraps the context, reads an action name from the wrapper, passing the name of LIST, and runs the
 * enum constant with exactly that name.
 */
package com.lorlator.custom.porsche.tx.performancereview;

import com.lorlator.exceptions.ManageCenterException;
import com.lorlator.exceptions.UploadException;
import com.lorlator.custom.porsche.transcript.HistoryAction;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.SQLException;

public final class PorscheZPTReviewCertificationHistory implements Transaction {


  public static final String label = "";

  @Override
  public final void execute(TransactionContext context) throws IOException,
      SQLException, ManageCenterException, AuthenticationRequiredException,
      UploadException {
    
    
    PorscheZPTCertificationHistoryContext htc = new PorscheZPTCertificationHistoryContext(context);
    final String action 		= htc.getAction(HistoryAction.LIST.name());
    
    // valueOf is case-sensitive and exact. A name that matches no constant throws
    // IllegalArgumentException, and a null name throws NullPointerException, so the transaction
    // fails instead of falling back to LIST.
    HistoryAction.valueOf(action).run(htc);
    
   
  }
}
