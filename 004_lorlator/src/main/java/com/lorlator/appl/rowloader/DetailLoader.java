/*
 * Fills the lesson and catalog data of assessment item records. loadBatch gathers the ids of items
 * that are not folders, loads their course entries in one query and gives each record its entries.
 * applyFilter loads catalog items by course id unless the viewer's settings enable automatic
 * extension, unenrollment prevention and current version enforcement all together. Both write into
 * the records the base constructor created, keyed by item id.
 */
package com.lorlator.appl.rowloader;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.catalog.CatalogItem;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.allocation.CourseDao;
import com.lorlator.appl.allocation.CourseEntry;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.CatalogDao;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class DetailLoader extends AbstractDataLoader<AssessmentItem> {

    public DetailLoader(Connection c, List<AssessmentItem> list) {

        super(c, list);
    }

    @Override
    protected void loadBatch() {

        // without keys only the first item is handled
        int[] keys = ColumnFactory.getKeys();
        List<String> journal = Lists.newArrayList();
        for (AssessmentItem item : items) {
            // Null items and folder types are left out of the query, so a folder's record later
            // receives an empty collection from the Multimap.
            if (item != null && !Module.fromLabel(item.getTypeId()).isFolder()) {
                journal.add(item.getId());
            }
            if (keys == null) {
                break;
            }
        }

        Multimap<String, CourseEntry> mymap =
                new CourseDao(connection).loadEntries(journal);

        for (AssessmentItem item : items) {
            // Relies on the constructor having made a record for each item id; items that share an
            // id share one record, and the last item written wins.
            rows.get(item.getId()).setLessons(mymap.get(item.getId()));
            if (keys == null) {
                break;
            }
        }

    }

    @Override
    protected void applyFilter(ContextManager view) {

        AppSettings settings = view.getSettings();

        boolean enforceCurrentVersion =
                settings.getOptions().isEnforceCurrentVersion();
        int[] keys = ColumnFactory.getKeys();
        boolean autoExtendEnrollment = settings.getOptions().isAutoExtendEnrollment();
        boolean preventUnenrollment = settings.getOptions().isPreventUnenrollment();

        CatalogDao queries = new CatalogDao(connection);

        // only lookup items if we have to
        if (!(autoExtendEnrollment && preventUnenrollment && enforceCurrentVersion)) {
            // A set, so a course shared by several items is requested once; for example, three
            // items on two courses give two ids.
            Set<String> myset = Sets.newHashSet();
            for (AssessmentItem item : items) {
                if (!StringUtils.isBlank(item.getCourseId())) {
                    myset.add(item.getCourseId());
                }
                if (keys == null) {
                    break;
                }
            }

            // Skips the query entirely when no item has a non-blank course id.
            if (!myset.isEmpty()) {

                Map<String, CatalogItem> iMap =
                        queries.loadItems(Lists.newArrayList(myset));

                for (AssessmentItem item : items) {
                    // Items with a blank course id, or one the query did not return, get null from
                    // the map.
                    rows.get(item.getId()).setCatalogItem(iMap.get(item.getCourseId()));
                    if (keys == null) {
                        break;
                    }
                }

            }

        }

    }
}
