/*
 * Fetches a Course by key from the application context, which receives the transaction's
 * connection for the lookup.
 */
package com.lorlator.loader;

import com.lorlator.appl.Course;
import com.lorlator.transaction.TransactionContext;

public class ItemLoader extends Loader<Course, String> {

	@Override
	public Course load(TransactionContext txObjectRequest, String key) {
		return txObjectRequest.getContextManager().getAppContext().getCourse(txObjectRequest.getConnection(), key);
	}

}
