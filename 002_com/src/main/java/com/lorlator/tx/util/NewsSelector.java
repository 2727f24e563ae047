/*
 * Transaction that builds a NewsRequest from the context and looks up the NewsViewType named by
 * the request's view type. It stores the view that type creates from the request as the context's
 * view. Unlike the logical domain selector, it doesn't touch the state mode first.
 */
package com.lorlator.tx.util;

import com.lorlator.exception.CatalogException;
import com.lorlator.exception.ValidationException;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.SQLException;

public class NewsSelector implements Transaction {
    @Override
    public void execute(final TransactionContext transactioncontext) throws IOException, SQLException, CatalogException, AuthenticationRequiredException, ValidationException {
        final NewsRequest newsrequest = new NewsRequest(transactioncontext);
        transactioncontext.setView(NewsViewType.valueOf(newsrequest.getViewType()).createView(newsrequest));
    }

    public static final String LOOKUP = "";
}
