/*
 * Wraps a fixed collection as a Guava Supplier, handing back the very same reference on every get
 * call.
 */
package com.lorlator.appl.course;

import com.google.common.base.Supplier;
import com.lorlator.appl.catalog.model2.OrderDetail;

import java.util.Collection;

final class CollectionSupplier implements Supplier<Collection<OrderDetail>> {

    private final Collection items;

    CollectionSupplier(Collection collection) {
        items = collection;
    }
    @Override
    public Collection<OrderDetail> get() {
        return items;
    }

}
