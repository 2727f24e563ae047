/*
 * Builds a facility name map via Facility.getNameMap, using the non-blocking connection, the
 * request's title-and-id format and a true flag; the argument is ignored.
 */
package com.lorlator.loader;

import com.lorlator.appl.facility.Facility;
import com.lorlator.transaction.TransactionContext;

import java.util.Map;

public class PropertiesLoader extends Loader<Map<String, String>, Object> {

	@Override
	public Map<String, String> load(TransactionContext txObjectRequest, Object filterData) {
		return Facility.getNameMap(txObjectRequest.getConnectionNonBlocking(), true, txObjectRequest.getTitleAndIdFormat(), txObjectRequest.getContextManager());
	}

}
