/*
 * Guava function that turns an item model into an HTML list item. The item holds a leading element
 * followed by a trailing element, both built by static RowFactory helpers from the stored owner
 * and transaction context.
 */
package com.lorlator.appl.courselist;

import com.google.common.base.Function;
import com.lorlator.appl.manager.ItemModel;
import com.lorlator.transaction.TransactionContext;

import org.apache.ecs.html.LI;

class ItemRowFunction implements Function<ItemModel, LI> {
    ItemRowFunction(RowFactory owner, TransactionContext context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final LI apply(ItemModel input) {
        return new LI().addElement(RowFactory.buildLeadingElement(this.owner, this.context, input)).addElement(RowFactory.buildTrailingElement(this.owner, this.context, input));
    }

    final TransactionContext context;
    final RowFactory owner;
}
