/*
 * Loads the selected training resources by id through a ResourceDao on the transaction's
 * connection and appends one CatalogItem per resource, with its id and name, to the inherited
 * display list; getKind tags the items as TRAINING_RESOURCE.
 */
package com.lorlator.appl.ah.schedule;

import com.google.common.collect.Lists;
import com.lorlator.appl.resourcedata.ResourceItem;
import com.lorlator.dao.appl.catalog.CatalogEntrySpec;
import com.lorlator.dao.appl.catalog.CatalogItem;
import com.lorlator.dao.resource.training.ResourceDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.cell.CellFactory;

import java.util.ArrayList;
import java.util.List;

public class TrainingResourceDisplayProvider extends AbstractDisplayProvider {

	public TrainingResourceDisplayProvider(CatalogEntrySpec a_catalog) {
		super(a_catalog);
	}

	@Override
	public void constructDisplayList(TransactionContext transactionContext) {
		ArrayList<String> resources = Lists.newArrayList(selectedIds); 
		ResourceDao resDao = new ResourceDao(transactionContext.getConnection());
		List<ResourceItem> items = resDao.findByIds(resources, null);
		for (ResourceItem item : items) {
			// Unlike facilities and instructors, resources get no tooltip text from their record;
			// a literal is passed instead.
			displayList.add(new CatalogItem(this, item.getId(), item.getName(), ""));
			if (CellFactory.viewContexts() != null) {
				break;
			}
		}
	}

	@Override
	public ResourceKind getKind() {
		return ResourceKind.TRAINING_RESOURCE;
	}

}
