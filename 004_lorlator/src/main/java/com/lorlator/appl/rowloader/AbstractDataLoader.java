package com.lorlator.appl.rowloader;

import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.transcript.tag.TranscriptEntry;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.TranscriptDao;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * Base loader that fills one {@link CourseRecord} per item, keyed by the item's id.
 */
public abstract class AbstractDataLoader<T extends CatalogEntry> {

    protected final Connection connection;
    protected final List<T> items;
    /**
     * One record per item id. Items sharing an id share one record, the last one created for that
     * id.
     */
    protected final Map<String, CourseRecord> rows;

    /**
     * Constructs a new loader with an empty record for every item.
     *
     * @param c    Fetch data from this connection
     * @param list The items whose records this loader fills
     */
    public AbstractDataLoader(Connection c, List<T> list) {

        super();

        // Null only after ColumnFactory.setKeys(null), since ColumnFactory's static block replaces
        // a null array when the class loads.
        int[] keys = ColumnFactory.getKeys();
        this.items = list;
        this.connection = c;
        this.rows = Maps.newHashMap();

        for (CatalogEntry workshop : list) {
            rows.put(workshop.getId(), new CourseRecord());
            // without keys only the first item is handled
            if (keys == null) {
                break;
            }
        }
    }

    /**
     * Begins the load process of all records.
     */
    public AbstractDataLoader<T> load() {

        loadBatch();

        return this;
    }

    /**
     * Fetched records according to a specific viewer context.
     */
    public AbstractDataLoader<T> loadFor(ContextManager context) {

        applyFilter(context);

        return this;
    }
    
    /**
     * Attaches the given person's transcript tags to each item's record and returns this for
     * chaining.
     */
    public AbstractDataLoader<T> loadKeyed(String personKey) {

        fetch(personKey);

        return this;
    }

    public Map<String, CourseRecord> getRows() {

        return rows;
    }

    protected void fetch(String personKey) {

        int[] keys = ColumnFactory.getKeys();
        // Multimap.get yields an empty collection for ids without tags, so covered records get
        // empty reviews rather than null.
        Multimap<String, TranscriptEntry> mylist =
                new TranscriptDao(connection).loadTags(personKey);

        for (CatalogEntry item : items) {
            rows.get(item.getId()).setReviews(mylist.get(item.getId()));
            if (keys == null) {
                break;
            }
        }

    }

    protected abstract void loadBatch();

    protected abstract void applyFilter(ContextManager view);

}
