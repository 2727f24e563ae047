/*
 * Runs a user search as a Transaction. It builds a UserSearchRequest from the context, picks the
 * UserSearchMode constant named by the request's mode, and passes the request to that constant.
 */
package com.lorlator.tx.util;

import com.lorlator.appl.user.search.UserSearchMode;
import com.lorlator.appl.user.search.UserSearchRequest;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.validation.CalendarValidationException;

import java.io.IOException;
import java.sql.SQLException;

public class UserSelectorSearcher implements Transaction {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorlator.transaction.Transaction#execute(com.lorlator.transaction.
	 * TransactionContext)
	 */
	@Override
	public void execute(TransactionContext ctx) throws IOException, SQLException, CalendarValidationException,AuthenticationRequiredException {

		UserSearchRequest ageUpdater = new UserSearchRequest(ctx);
		// Enum.valueOf needs an exact constant name. An unknown mode throws
		// IllegalArgumentException and a null mode throws NullPointerException, and neither is
		// caught here.
		UserSearchMode f = UserSearchMode.valueOf(ageUpdater.getMode());
		f.handle(ageUpdater);
		
		
		
		
	}

	public static final String dataLabel = ""
			.intern();
}
