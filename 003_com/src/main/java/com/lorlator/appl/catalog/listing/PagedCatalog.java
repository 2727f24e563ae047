/*
 * Base for catalogs that load every item into memory, keep those of the requested scope, and cut
 * pages out of that list. The constructor first copies name and term into the session attributes,
 * then reaches the subclass's loadItems through filterByType. That override therefore runs before
 * the subclass constructor body.
 */
package com.lorlator.appl.catalog.listing;

import com.google.common.collect.Lists;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Range;
import com.lorlator.util.SessionAccess;
import com.lorlator.view.util.Pagination;

import java.util.List;
import java.util.Map;

public abstract class PagedCatalog extends BaseCatalog {

    protected final List<CatalogItem> items;

    public PagedCatalog(TransactionContext context) {
        super(context);
        SessionAccess attrs = request.getSessionAccess();
        attrs.setName(getName());
        attrs.setTerm(getTerm());
        items = filterByType();
    }

    @Override
    public List<CatalogItem> getPage() {
        Range range = Pagination.range(getPaging().getPageSize(), getCount(), getPageNumber());
        // The start is shifted down by one and clamped at zero, and the end is clamped to the list
        // size. For example, a range of 21 to 30 over 25 items yields subList(20, 25).
        return items.subList(Math.max(range.from.orNull() - 1, 0), Math.min(range.to.orNull(), items.size()));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    List<CatalogItem> filterByType() {
        CatalogScope scope = getScope();
        List<CatalogItem> output = loadItems();
        if (CatalogScope.ALL == scope)
            return output;
        List<CatalogItem> nested = Lists.newArrayList();
        for(CatalogItem item : output) {
            if (scope == item.getScope()) {
                nested.add(item);
            }
        }
        return nested;
    }

    protected abstract List<CatalogItem> loadItems();

    protected abstract Map<String, CatalogItem> loadItemMap();

}
