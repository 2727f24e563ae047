package com.lorlator.loader;

import com.lorlator.appl.user.User2;
import com.lorlator.transaction.TransactionContext;

public class UserLoader extends Loader<User2, String> {

	@Override
	public User2 load(TransactionContext txObjectRequest, String key) {
		return User2.lookup(txObjectRequest.getContextManager(), txObjectRequest.getConnection(), key);
	}
}
