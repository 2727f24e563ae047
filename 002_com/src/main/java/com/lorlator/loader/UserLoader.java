/*
 * Loads a User by key through User.lookup, using the transaction's context manager and connection.
 */
package com.lorlator.loader;

import com.lorlator.appl.user.User;
import com.lorlator.transaction.TransactionContext;

public class UserLoader extends Loader<User, String> {

	@Override
	public User load(TransactionContext txObjectRequest, String key) {
		return User.lookup(txObjectRequest.getContextManager(), txObjectRequest.getConnection(), key);
	}
}
