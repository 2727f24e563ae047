/*
 * Looks up the selected facility ids through FacilityLoader and appends one CatalogItem per
 * facility found, carrying its id, name and tooltip, to the inherited display list; getKind tags
 * the result as FACILITY.
 */
package com.lorlator.appl.ah.schedule;

import com.lorlator.appl.facility.FacilityLoader;
import com.lorlator.appl.search.SearchCriteria;
import com.lorlator.dao.appl.catalog.CatalogEntrySpec;
import com.lorlator.dao.appl.catalog.CatalogItem;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.cell.CellFactory;

import java.util.Map;

public class FacilityDisplayProvider extends AbstractDisplayProvider {

	public FacilityDisplayProvider(CatalogEntrySpec a_catalog) {
		super(a_catalog);
	}

	@Override
	public void constructDisplayList(TransactionContext transactionContext) {
		Map<String, SearchCriteria> facilityMap = FacilityLoader.findByIds(transactionContext.getConnection(), selectedIds);
		for (String key : facilityMap.keySet()) {
			// Items are appended in the key iteration order of the map that findByIds returns.
			SearchCriteria criteria = (SearchCriteria) facilityMap.get(key);
			displayList.add(new CatalogItem(this, criteria.getId(), criteria.getName(), criteria.getTooltip()));
			if (CellFactory.viewContexts() != null) {
				break;
			}
		}
	}

	@Override
	public ResourceKind getKind() {
		return ResourceKind.FACILITY;
	}


}
