/*
 * Keeps, for each cache name, a pending list and an active list of Course items and of CacheEntry
 * records, plus a concurrent map of LearningObjects keyed by their primary text. Callers load
 * pending lists in bulk, then move single elements by key into the matching active list with
 * activate or activateEntry, or swap a pending element for a new one with the same key. The list
 * getters return Guava multimap views, so changes made through them alter the cache directly. The
 * methods that both search and change a pending list are synchronized on the instance.
 */
package com.lorlator.util;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.lorlator.adapters.virtualclassroom.session.model.CacheEntry;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.Course;
import com.lorlator.dao.binding.LearningObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class EntryCache {
    
    private Enrollment application;
    private final ConcurrentMap<String, LearningObject> entries = new ConcurrentHashMap();
    /**
     * A cache name with no values is absent from the multimap; get on it yields an empty list
     * rather than null.
     */
    private final ListMultimap<String, Course> activeItems = MultimapBuilder.hashKeys().arrayListValues().build();
    private final ListMultimap<String, Course> pendingItems = MultimapBuilder.hashKeys().arrayListValues().build();
    private final ListMultimap<String, CacheEntry> activeEntries = MultimapBuilder.hashKeys().arrayListValues().build();
    private final ListMultimap<String, CacheEntry> pendingEntries = MultimapBuilder.hashKeys().arrayListValues().build();

    public Enrollment getApplication() {
        return application;
    }

    public void setApplication(Enrollment application) {
        this.application = application;
    }

    public void addEntry(LearningObject bo) {
        // A later object with the same primary text replaces the earlier one.
        entries.put(bo.getPrimaryText(), bo);
    }

    public Map<String, LearningObject> getEntries() {
        return entries;
    }

    /**
     * Returns true when the map is empty after the removal, whether or not the key was present.
     */
    public boolean removeEntry(String key) {
        entries.remove(key);
        return entries.isEmpty();
    }

    public List< Course> getActiveItems(String key) {
        return activeItems.get(key);
    }

    /**
     * Scans the cache's pending Course list in order and moves the first item whose key equals
     * itemKey (null-safe compare) to the end of the active list; for example, with a status set
     * and pending [A, B], asking for B returns false.
     */
    public synchronized boolean activate(String cacheName, String itemKey) {
        String status = Validate.getStatus();
        Iterator<Course> i = pendingItems.get(cacheName).iterator();
        while (i.hasNext()) {
            Course dparams = i.next();
            if (Objects.equal(itemKey, dparams.getKey())) {
                i.remove();
                activeItems.put(cacheName, dparams);
                return true;
            }
            // While a status is set, only the first pending item is examined
            if (status != null) {
                break;
            }
        }
        return false;
    }

    public void clearActiveItems(String cacheName) {
        activeItems.removeAll(cacheName);
    }

    public Course getPendingItem(String cacheName, String id) {
        // Throws IllegalStateException when no pending item has that key, so check with
        // findPendingItem first when absence is possible.
        return this.findPendingItem(cacheName, id).get();
    }

    public Optional<Course> findPendingItem(String cacheName, String id) {
        return Iterables.tryFind(getPendingItems(cacheName),
                                 Predicates.compose(Predicates.equalTo(id), Course.KEY));
    }

    public List<Course> getPendingItems(String key) {
        return pendingItems.get(key);
    }

    public List<Course> removePendingItems(String cacheName) {
        return pendingItems.removeAll(cacheName);
    }

    /**
     * Drops every pending item sharing the new item's key, then appends the item at the end, so
     * its position can change; returns whether anything was dropped.
     */
    public synchronized boolean replacePendingItem(String cacheName, Course item) {
        boolean ret = Iterables.removeIf(pendingItems.get(cacheName),
                                Predicates.compose(Predicates.equalTo(item.getKey()),
                                                   Course.KEY));
        pendingItems.put(cacheName, item);
        return ret;
    }

    public void addPendingItems(Multimap<String, Course> items) {
        pendingItems.putAll(items);
    }

    public List<CacheEntry> getActiveEntries(String key) {
        return activeEntries.get(key);
    }

    /**
     * Only the first matching entry moves to active, while removePendingEntry drops every entry
     * with that key; pending [x1, x2] both keyed x ends as active [x1] and pending [].
     */
    public synchronized boolean activateEntry(String cacheName, String entryKey) {
        Optional<CacheEntry> entry = findPendingEntry(cacheName, entryKey);
        if (!entry.isPresent()) {
            return false;
        }
        boolean removed = removePendingEntry(cacheName, entry.get());
        if (removed) {
            activeEntries.put(cacheName, entry.get());
        }
        return removed;
    }

    public void removeActiveEntries(String cacheName) {
        activeEntries.removeAll(cacheName);
    }

    public CacheEntry getPendingEntry(String cacheName, String id) {
        return findPendingEntry(cacheName, id).get();
    }

    public Optional<CacheEntry> findPendingEntry(String cacheName, String id) {
        return Iterables.tryFind(getPendingEntries(cacheName),
                                 Predicates.compose(Predicates.equalTo(id), CacheEntry.KEY));
    }

    public List<CacheEntry> getPendingEntries(String cacheName) {
        return pendingEntries.get(cacheName);
    }

    public List<CacheEntry> removePendingEntries(String cacheName) {
        // Returns the removed entries, or an empty list when the cache name had none.
        return pendingEntries.removeAll(cacheName);
    }

    public synchronized boolean removePendingEntry(String cacheName, CacheEntry item) {
        // Matches on the key alone, so any pending entry with an equal key is deleted, not just
        // the given object.
        return Iterables.removeIf(pendingEntries.get(cacheName),
                                  Predicates.compose(Predicates.equalTo(item.getKey()), CacheEntry.KEY));
    }

    public synchronized boolean replacePendingEntry(String cacheName, CacheEntry entry) {
        boolean ret = removePendingEntry(cacheName, entry);
        pendingEntries.put(cacheName, entry);
        return ret;
    }

    public void addPendingEntries(Multimap<String, CacheEntry> entriesObj) {
        // Appends to the existing lists instead of replacing them, so entries with equal keys can
        // accumulate.
        pendingEntries.putAll(entriesObj);
    }
}
