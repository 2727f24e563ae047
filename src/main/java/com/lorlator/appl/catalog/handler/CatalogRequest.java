package com.lorlator.appl.catalog.handler;

import com.lorlator.transaction.TransactionContext;

/**
 * One request of the catalog configuration of transcript statuses: its transaction context and
 * the service that carries out its edits.
 */
public class CatalogRequest {

	/**
	 * One service serves every request. CatalogService keeps no fields, so requests share nothing
	 * through it.
	 */
	private static final CatalogService SERVICE = new CatalogService();

	private final TransactionContext context;

	public CatalogRequest(TransactionContext context) {
		this.context = context;
	}

	public TransactionContext getContext() {
		return context;
	}

	public CatalogService getService() {
		return SERVICE;
	}
}
