/*
 * Runs as a transaction that hands the request to whatever handler a Dispatcher, built from the
 * transaction context, selects, and passes that dispatcher itself to the handler.
 */
package com.lorlator.training.instructor;

import com.lorlator.appl.dispatch.Dispatcher;
import com.lorlator.exception.CatalogException;
import com.lorlator.exception.ValidationException;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.SQLException;

public class GoToTrainingManageUrl implements Transaction {
	
	public static final String manageUrl = "";

	@Override
	public void execute(TransactionContext cx) throws IOException, SQLException,
			CatalogException, AuthenticationRequiredException,
			ValidationException {
		Dispatcher dispatcher = new Dispatcher(cx);
		// The handler receives the same dispatcher that chose it, so it works through the context
		// the dispatcher was built with.
		dispatcher.getHandler().handle(dispatcher);
	}

}
