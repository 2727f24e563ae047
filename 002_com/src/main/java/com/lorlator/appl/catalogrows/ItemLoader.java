package com.lorlator.appl.catalogrows;

import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.transcript.tag.TranscriptEntry;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.TranscriptDao;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This is a data loading class for filling in the details of the catalog
 * items. It is extended for each type of object in the catalog.
 * </p>
 * <p>
 * Load methods may be called separately to get different parts of the details
 * as needed.
 * </p>
 * 
 * @param <T>
 *            the type of objects we are dealing with.
 */
public abstract class ItemLoader<T extends CourseFilter> {

    protected final List<T> items;

    protected final Connection connection;

    protected final Map<String, ItemDetails> details;

    /**
     * Constructor for the class.
     * 
     * @param connection
     *            is the connection to the database.
     * @param items
     *            are the items in the catalog to provide more details
     *            information on.
     */
    public ItemLoader(Connection connection, List<T> items) {
        // The list is kept as given, not copied, so later changes by the caller show up in every
        // load method.
        this.items = items;
        this.connection = connection;
        // When the static renderer cache is null, only the first item is seeded, and every load
        // loop likewise stops after one item.
        ViewContext[] renderers = CatalogRow.getRendererCache();
        this.details = Maps.newHashMap();

        // Default our map to have a blank
        for (T item : items) {
            // Each item gets an empty details object up front so the load methods can call
            // details.get(id) without a null check; items sharing an ID share one entry.
            details.put(item.getId(), new ItemDetails());
            // stops after the first item when no renderer cache is set
            if (renderers == null) break;
        }
    }

    /**
     * Runs the details loading for all items.
     * 
     * @return this instance of the ItemLoader class.
     */
    public ItemLoader<T> fillAll() {
        loadDetails();
        return this;
    }

    /**
     * This fills in the supplementary information from the given context.
     * 
     */
    public ItemLoader<T> fillFrom(ContextManager crm) {
        loadFromRecord(crm);
        return this;
    }

    /**
     * This sets the tag information.
     * 
     * @param key
     *            is the user key these should be retrieved for.
     */
    public ItemLoader<T> fillByKey(String key) {
        loadByKey(key);
        return this;
    }

    /**
     * @return the details
     */
    public Map<String, ItemDetails> getDetails() {
        return details;
    }

    /**
     * This sets the tag information for a particular user in the item
     * loader.
     * 
     * @param userKey
     *            is the key of the person to load the tags from.
     */
    protected void loadByKey(String userKey) {
        // A new DAO is built on each call and uses the connection this loader was given.
        TranscriptDao txDao = new TranscriptDao(connection);
        ViewContext[] renderers = CatalogRow.getRendererCache();
        Multimap<String, TranscriptEntry> tags = txDao.loadTags(userKey);
        for (T item : items) {
            // Items with no tags for this user get whatever the multimap returns for a missing
            // key, which for Guava is an empty collection rather than null.
            details.get(item.getId()).setTags(tags.get(item.getId()));
            if (renderers == null) break;
        }
    }

    /**
     * Subclasses fill the details map for the items; the constructor has already seeded it.
     */
    protected abstract void loadDetails();

    protected abstract void loadFromRecord(ContextManager record);
}
