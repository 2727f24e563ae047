package com.lorlator.tx.auth.login;

import com.lorlator.appl.task.login.LoginTransactionTask;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

/**
 * Transaction that starts the login authentication task.
 *
 */
public class LoginAuthentication implements Transaction {

  public static final String transactionName = "";


  /**
   * Standard execute method.  Used to begin processing.
   *
   * @param pi_TxContext The transaction context being handed off
   */
  @Override
  public final void execute( TransactionContext pi_TxContext ) {

    // wrap up transaction context in a login task
    LoginTransactionTask loginTxTask = new LoginTransactionTask( pi_TxContext );

    // hand the task to its handler
    loginTxTask.getHandler().handle( loginTxTask );
  }
}
