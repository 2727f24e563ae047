/*
 * Resolves a Catalog for the given index through Catalog.lookup, using the transaction's context
 * manager and database connection.
 */
package com.lorlator.loader;

import com.lorlator.appl.catalog.Catalog;
import com.lorlator.transaction.TransactionContext;

public class CatalogLoader extends Loader<Catalog, String> {

	@Override
	public Catalog load(TransactionContext txObjectRequest, String index) {
		return Catalog.lookup(txObjectRequest.getContextManager(), txObjectRequest.getConnection(), index);
	}

}
