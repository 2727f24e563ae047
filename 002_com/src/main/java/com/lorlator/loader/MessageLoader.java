package com.lorlator.loader;

import com.lorlator.appl.language.Messages;
import com.lorlator.transaction.TransactionContext;

public class MessageLoader extends Loader<String, String> {

	@Override
	public String load(TransactionContext txObjectRequest, String key) {
		return Messages.getMessage(txObjectRequest.getContextManager(), txObjectRequest.getBundle(), key);
	}

}
