/*
 * Returns the application's organization map; the params argument is ignored, so every call reads
 * the same source.
 */
package com.lorlator.loader;

import com.lorlator.transaction.TransactionContext;

import java.util.Map;

public class OptionsLoader extends Loader<Map<String, String>, Object> {

	@Override
	public Map<String, String> load(TransactionContext txObjectRequest, Object params) {
		return txObjectRequest.getContextManager().getAppContext().getOrganizations().asMap();
	}

}
