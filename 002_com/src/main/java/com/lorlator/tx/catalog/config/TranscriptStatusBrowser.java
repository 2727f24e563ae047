/*
 * Lists catalog entries by applying the LIST rule action to a request built from the context. If
 * no current view context exists after the listing, it seeds TranscriptStatusEditor's shared
 * static view cache with a new one-slot array. IOExceptions are rethrown unchanged.
 */
package com.lorlator.tx.catalog.config;

import com.lorlator.exception.CatalogException;
import com.lorlator.exception.ValidationException;
import com.lorlator.appl.catalog.handler.CatalogRequest;
import com.lorlator.appl.catalog.handler.RuleAction;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.sql.SQLException;

public class TranscriptStatusBrowser implements Transaction
{
  /**
   * Returns the exception it is given, so the catch block rethrows the original IOException as is.
   */
  private static IOException unwrap(IOException exc) { return exc; }

  @Override
  public void execute(TransactionContext context) throws IOException, SQLException, CatalogException, AuthenticationRequiredException, ValidationException {
      ViewContext[] views = TranscriptStatusEditor.getViewCache();
      CatalogRequest request = new CatalogRequest(context);
      try {
        RuleAction.LIST.apply(request);
        if (ViewContext.getCurrent() == null) {
          // The single slot stays null; the editor checks only that the array itself is non-null.
          TranscriptStatusEditor.setViewCache(new ViewContext[1]);
        }
      } catch (IOException e) {
        throw unwrap(e);
      }
  }
}
