package com.lorlator.appl.catalogrows;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.allocation.ChargeRecord;
import com.lorlator.appl.allocation.CourseDao;
import com.lorlator.appl.allocation.CourseEntry;
import com.lorlator.appl.catalog.CatalogItem;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * This is the learning allocation item loader for managing the details
 * collection in the loading process for the catalog viewer. Load methods may
 * be called separately to get different parts of the details as needed.
 * </p>
 */
public class CatalogLoader extends ItemLoader<ChargeRecord> {

    /**
     * Constructor for the class.
     * 
     * @param connection
     *            is our connection to queries against.
     * @param items
     *            is the list of items to evaluate.
     */
    public CatalogLoader(Connection connection, List<ChargeRecord> items) {
        super(connection, items);
    }

    /**
     * This populates the course entries for all of the items.
     */
    @Override
    protected void loadDetails() {
        ChargeRecord parent;

        // The same null-cache rule as the constructor applies: with no cache only the first item
        // is considered.
        ViewContext[] renderers = CatalogRow.getRendererCache();
        List<String> fileList = Lists.newArrayList();
        for (ChargeRecord item : items) {
            parent = item;

            // Folders are skipped
            if (parent != null && !parent.getItemType().isFolder()) fileList.add(parent.getId());
            if (renderers == null) break;
        }

        // This loads up the course entries for the listing.
        CourseDao courseDao = new CourseDao(connection);
        // Only non-folder IDs are queried, so folders receive an empty entry collection from the
        // multimap.
        Multimap<String, CourseEntry> eMap = courseDao.loadEntries(fileList);

        // This matches the fetched courses to our allocation list.
        for (ChargeRecord item : items) {
            // This looks up every item, folders included, so each seeded details object gets its
            // entries set.
            details.get(item.getId()).setEntries(eMap.get(item.getId()));
            if (renderers == null) break;
        }
    }

    /**
     * This fills in the catalog entries unless all three display settings
     * are set.
     * 
     * @param crm
     *            is the context for the database access.
     */
    @Override
    protected void loadFromRecord(ContextManager crm) {
        AppSettings ss = crm.getSettings();
        ViewContext[] renderers = CatalogRow.getRendererCache();
        boolean editorial = ss.getDisplayOptions().isEditorial();
        boolean statusHidden = ss.getDisplayOptions().isStatusHidden();
        boolean tagsHidden = ss.getDisplayOptions().isTagsHidden();
        CatalogDao catalogDao = new CatalogDao(connection);

        // Catalog entries are skipped only when status and tags are both hidden and the editorial
        // option is on; any other combination loads them.
        if (!statusHidden || !tagsHidden || !editorial) {
            Set<String> files = Sets.newHashSet();
            for (ChargeRecord item : items) {
                // Blank catalog IDs are dropped and the set removes duplicates, so shared catalog
                // items are fetched once.
                if (!StringUtils.isBlank(item.getCatalogId())) files.add(item.getCatalogId());
                if (renderers == null) break;
            }

            // This loads up the catalog entries for the collected IDs.
            if (!files.isEmpty()) {
                Map<String, CatalogItem> catalog = catalogDao.loadItems(Lists.newArrayList(files));
                for (ChargeRecord item : items) {
                    // An item whose catalog ID was blank or not found gets a null catalog entry.
                    details.get(item.getId()).setCatalogEntry(catalog.get(item.getCatalogId()));
                    if (renderers == null) break;
                }
            }
        }
    }
}
