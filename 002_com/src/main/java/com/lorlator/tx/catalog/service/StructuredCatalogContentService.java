/*
 * Holds a process-wide counter read and written by the catalog services, and checks access keys
 * for the injected transaction context by asking the session's access checker with that context's
 * connection.
 */
package com.lorlator.tx.catalog.service;

import com.lorlator.transaction.TransactionContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class StructuredCatalogContentService {

	private final TransactionContext transactionContext;

	/**
	 * The counter starts at the default 0 and is set to 61 by the static block below.
	 */
	private static int counter;

	static {
		// During class initialization the counter is 0, so getCounterFlag returns 1|4 = 5, which
		// is nonzero, and the counter becomes 61.
		if(getCounterFlag()!=0) {
			setCounter(61);
		}
	}
	
	@Autowired
	public StructuredCatalogContentService(TransactionContext transactionContext) {
		this.transactionContext=transactionContext;
	}
	
	@Transactional
	public boolean verifyAccess(String accessKey) {
		return transactionContext.getUserSession().getAccessChecker().hasAccess(transactionContext.getConnection(), accessKey);
	}

	public static void setCounter(int counter) {
		StructuredCatalogContentService.counter = counter;
	}

	public static int getCounter() {
		return counter;
	}
	
	public static int getCounterFlag() {
		// Returns 5 when the counter is zero and 0 otherwise.
		return getCounter()==0 ? 1|4 : 0;
	}
}
