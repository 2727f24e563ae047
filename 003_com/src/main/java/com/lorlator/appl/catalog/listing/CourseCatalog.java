/*
 * Lists catalog items for the course view one page at a time, straight from the database, and
 * builds a map from each parent to the items nested under it. The constructor does all the
 * loading: it builds a filter from scope, name and term, fetches the requested page and the total
 * count, then indexes either that page or the whole unfiltered catalog. createView hands the
 * nesting map and a fresh filter to CourseCatalogView. This catalog is never editable.
 */
package com.lorlator.appl.catalog.listing;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.user.PageSize2;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Validate;
import com.lorlator.view.View;
import com.lorlator.view.catalog.listing.CatalogViewModel;
import com.lorlator.view.catalog.listing.CourseCatalogView;
import com.lorlator.view.catalog.listing.ReportFlags;

import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

public class CourseCatalog extends BaseCatalog {

    private final List<CatalogItem> items;

    /**
     * This is the total number of matching rows from countItems, which exceeds items.size() when
     * the results span several pages.
     */
    private final int count;

    /**
     * Keyed by parent id and parent type. Each value holds the keys of that parent's direct
     * children.
     */
    private final Map<CatalogKey, Set<CatalogKey>> itemsByKey;

    /**
     * This is the name under which indexItems stores each item's parent type on its nested key.
     */
    private static final String lookupKey;

    static {
        // the key is stored encoded and decoded once when the class loads
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 71;
                    break;
                case 1:
                    mask = 244;
                    break;
                case 2:
                    mask = 1;
                    break;
                case 3:
                    mask = 161;
                    break;
                case 4:
                    mask = 53;
                    break;
                case 5:
                    mask = 197;
                    break;
                default:
                    mask = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (196 ^ mask));
        }
        lookupKey = new String(chars).intern();
    }

    public CourseCatalog(TransactionContext context) {
        super(context);
        CatalogFilter filter = buildFilter();
        items = getDataAccess().findItems(getConnection(), filter, getPageNumber(), getPaging().getPageSize());
        count = getDataAccess().countItems(getConnection(), filter);
        itemsByKey = Maps.newHashMap();
        List<CatalogItem> nested = items;
        // This filter has no name or term. Because CatalogFilter nulls blank values, a request
        // with scope ALL and a blank name and term equals it. If that request's single page also
        // holds all count rows, the page is reused and no second query runs.
        CatalogFilter nestedFilter = new CatalogFilter(CatalogScope.ALL, null, null);
        // a partial or filtered page is not enough to build the nesting map, so load the whole catalog
        if (count != items.size() || !filter.equals(nestedFilter))
            nested = getDataAccess().findItems(getConnection(), nestedFilter, 1, PageSize2.ALL.getSize());
        indexItems(nested);
    }

    private void indexItems(List<CatalogItem> items) {
        for(CatalogItem item : items) {
            CatalogKey key = new CatalogKey(item.getParentId(), item.getParentType());
            Set<CatalogKey> nested = itemsByKey.get(key);
            if (nested == null) {
                nested = Sets.newHashSet();
                itemsByKey.put(key, nested);
            }
            // A child is identified by its target id, or by its source id when there is no target,
            // paired with its target type.
            CatalogKey nestedKey = new CatalogKey(Validate.isNull(item.getTargetId())?item.getSourceId():item.getTargetId(), item.getTargetType());
            nestedKey.setValue(lookupKey, item.getParentType());
            nested.add(nestedKey);
        }
    }

    @Override
    public boolean isChecklistEnabled() {
        return getSessionContext().getFeatures().isEnabled(Permission.COURSE_CHECKLIST);
    }

    @Override
    public boolean canEdit() {
        return false;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public View createView(ReportFlags flags) {
        return new CourseCatalogView(flags, itemsByKey, buildFilter());
    }

    @Override
    public List<CatalogItem> getPage() {
        return items;
    }

    @Override
    public CatalogViewModel buildViewModel() {
        ResourceBundle rb = getResourceBundle();
        boolean canEdit = canEdit();
        CatalogViewModel view = new CatalogViewModel(rb);
        if (isChecklistEnabled()) {
            view.showChecklist();
        }
        view.setEditable(canEdit);
        view.showDescription();
        view.addActions(getFlags(), canEdit);
        view.addStatusColumn(getContext().getLocale());
        view.addFooter(getContext().getLocale(), getFlags());
        return view;
    }

    @Override
    public CatalogFilter buildFilter() {
        return new CatalogFilter(getScope(), getName(), getTerm());
    }

}
