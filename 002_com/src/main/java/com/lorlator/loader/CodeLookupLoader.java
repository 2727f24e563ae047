/*
 * Looks up the text for an integer code in the application's code table map and returns that map's
 * value for the key.
 */
package com.lorlator.loader;

import com.lorlator.transaction.TransactionContext;

import java.util.Map;

public class CodeLookupLoader extends Loader<String, Integer> {

	@Override
	public String load(TransactionContext txObjectRequest, Integer key) {
		Map<Integer, String> lookupTable = txObjectRequest.getContextManager().getAppContext().getCodeTable().getCodes();
		return lookupTable.get(key);
	}

}
