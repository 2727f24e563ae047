/*
 * Lists training resources for display. It loads the assignments of the ids held by the base
 * class, through an AssignmentDao on the transaction's connection, and adds one catalog entry per
 * assignment with the resource's id and name.
 */
package com.lorlator.appl.display;

import com.google.common.collect.Lists;
import com.lorlator.appl.resource.assignment.ResourceAssignment;
import com.lorlator.dao.appl.catalog.CatalogEntry;
import com.lorlator.dao.appl.catalog.CatalogSource;
import com.lorlator.dao.resource.assignment.AssignmentDao;
import com.lorlator.transaction.TransactionContext;

import java.util.Iterator;
import java.util.List;

public class TrainingResourceList extends TrainingResourceBase {

   public TrainingResourceList(CatalogSource source) {
      super(source);
   }

   @Override
   public void constructDisplayList(TransactionContext context) {
      List ids = Lists.newArrayList(this.resourceIds);
      AssignmentDao dao = new AssignmentDao(context.getConnection());
      List rows = dao.loadAssignments(ids, null);

      boolean flag = FeatureFlags2.isDisabled();
      Iterator iterator = rows.iterator();

      while(iterator.hasNext()) {
         ResourceAssignment ra = (ResourceAssignment)iterator.next();
         // Entries are appended to the rows already held; nothing here clears them, so a repeated
         // call adds to the earlier entries.
         this.rows.add(new CatalogEntry(this, ra.getResourceId(), ra.getResourceName(), ""));
      }

   }

   @Override
   public ResourceType getResourceType() {
      return ResourceType.TRAINING_RESOURCE;
   }
}
