/*
 * Fills a catalog display list with training resources. The names in sourceItems are looked up
 * through TrainingResourceDao on the transaction's connection, and each resource found becomes a
 * CatalogDisplayItem with its name and description.
 */
package com.lorlator.appl.af.scheduling;

import com.google.common.collect.Lists;
import com.lorlator.appl.af.resource.Resource2;
import com.lorlator.dao.appl.catalog.CatalogColumns;
import com.lorlator.dao.appl.catalog.CatalogDisplayItem;
import com.lorlator.dao.resource.training.TrainingResourceDao;
import com.lorlator.transaction.TransactionContext;

import java.util.List;

public class TrainingResourceList extends ResourceDisplayList
{
    public TrainingResourceList(CatalogColumns columns)
    {
        super(columns);
    }
    
    @Override
    public void constructDisplayList(TransactionContext context)
    {
        List<String> names = Lists.newArrayList(this.sourceItems);
        // Items are appended in the order the DAO returns them, and displayItems is not cleared
        // first.
        for (Resource2 resource : new TrainingResourceDao(context.getConnection()).findByNames(names, null)) {
            this.displayItems.add(new CatalogDisplayItem(this, resource.getName(), resource.getDescription(), ""));
        }
    }
    
    @Override
    public BookingKind getResourceType() {
        return BookingKind.TRAINING_RESOURCE;
    }
}
