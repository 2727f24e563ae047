/*
 * Resolves the message text for a key from the transaction's resource bundle.
 */
package com.lorlator.loader;

import com.lorlator.transaction.TransactionContext;

public class MessageLoader extends Loader<String, String> {

	@Override
	public String load(TransactionContext txObjectRequest, String key) {
		return txObjectRequest.getBundle().getMessage(key);
	}

}
