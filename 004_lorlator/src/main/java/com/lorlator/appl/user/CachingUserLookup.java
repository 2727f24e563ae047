/*
 * Memoizes a delegate UserLookup's answers: id lookups use the inherited cache, meta-id lookups
 * use nameCache and user-name lookups use assignmentCache. Each lookup goes through
 * HandlerRepository with a loader method that forwards to the delegate. Writes and invalidations
 * first evict the affected keys from the local maps and then forward the same call to the
 * delegate. That order means the next lookup of a changed key reaches the delegate again. Only
 * putEntries and invalidateEntries are synchronized; lookups are not, and both maps are plain
 * HashMaps.
 */
package com.lorlator.appl.user;

import com.google.common.collect.Multimap;
import com.lorlator.appl.cache2.HandlerRepository;
import com.lorlator.core.cache.Cache2;
import com.lorlator.core.cache.ForwardingCache;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class CachingUserLookup extends ForwardingCache<UserEntry> implements UserLookup {
    /**
     * Keyed by user meta id, holding results of both getByMetaId and getByMetaIds, so evicting a
     * meta id clears it for the single and batch paths alike.
     */
    private Map<String, Collection<UserEntry>> nameCache = new HashMap<>();
    /**
     * Keyed by user name, holding results of getByUserName.
     */
    private Map<String, Collection<UserEntry>> assignmentCache = new HashMap<>();

    public CachingUserLookup(UserLookup delegate) {
        super(delegate);
    }

    @Override
    public Map<String, UserEntry> getByIds(Collection<String> collection) {
        // Id lookups use the cache inherited from ForwardingCache, which none of this class's
        // eviction methods touch.
        return HandlerRepository.lookupAll(collection, cache, this::loadByIds);
    }

    @Override
    public UserEntry getById(String code) {
        return HandlerRepository.lookup(code, cache, this::loadById);
    }

    @Override
    public Collection<UserEntry> getByMetaId(String metaCode) {
        return HandlerRepository.lookup(metaCode, nameCache, this::loadByMetaId);
    }

    @Override
    public Map<String, Collection<UserEntry>> getByMetaIds(Collection<String> strings) {
        return HandlerRepository.lookupAll(strings, nameCache, this::loadByMetaIds);
    }

    @Override
    public Collection<UserEntry> getByUserName(String assignmentIdentifier) {
        return HandlerRepository.lookup(assignmentIdentifier, assignmentCache, this::loadByUserName);
    }

    @Override
    public void register(Connection connection, Map<Class<?>, Cache2<?, ?>> assemblage) {
        // Stores this wrapper under UserAccessResolver.class; Map.put replaces any cache already
        // registered under that key.
        assemblage.put(UserAccessResolver.class, this);
    }

    @Override
    public synchronized void putEntries(Map<String, UserEntry> entries, Map<String, UserEntry> entriesRefMap, Multimap<String, UserEntry> userMetaMap, Multimap<String, UserEntry> userNameMap) {

        // Only the multimaps' keys are evicted, before the delegate stores the new data; entries
        // and entriesRefMap cause no local eviction.
        userMetaMap.keySet().stream().forEach(this::evictKey);
        userNameMap.keySet().stream().forEach(this::evictAssignmentKey);
        ((UserLookup) delegate).putEntries(entries, entriesRefMap, userMetaMap, userNameMap);
    }

    @Override
    public synchronized void invalidateEntries(Collection<UserEntry> affectedEntries) {
        // Null or empty input skips local eviction but is still forwarded to the delegate below.
        if(affectedEntries == null || affectedEntries.isEmpty()) {
        }else{
			affectedEntries.stream().forEach(this::evictEntry);
		}
        ((UserLookup) delegate).invalidateEntries(affectedEntries);
    }

    private void evictNameKey(String code) {
        Collection<UserEntry> removable = nameCache.remove(code);
    }

    @Override
    public void invalidateMetaIds(Collection<String> affectedUserMetaIds)
    {
        // Unlike invalidateEntries, null or empty input is not forwarded to the delegate at all.
        if(CollectionUtils.isNotEmpty(affectedUserMetaIds)){
        	affectedUserMetaIds.stream().forEach(this::evictNameKey);
        	 ((UserLookup) delegate).invalidateMetaIds(affectedUserMetaIds);
        }
    }

	private void evictEntry(UserEntry entry)
    {
        // HashMap accepts null keys, so an entry with a null user name or meta id removes the
        // null-keyed slot.
        assignmentCache.remove(entry.getUserName());
        nameCache.remove(entry.getMetaId());
    }

    private void evictAssignmentKey(String identifier) {
        Collection<UserEntry> removable = assignmentCache.remove(identifier);
    }

    private void evictKey(String code) {
        Collection<UserEntry> removable = nameCache.remove(code);
    }

    /**
     * These raw-typed loaders adapt delegate calls to the function shapes HandlerRepository takes;
     * each casts delegate to UserLookup, which the constructor's parameter type guarantees.
     */
    private Collection loadByUserName(String arg) {
        return ((UserLookup) delegate).getByUserName(arg);
    }

    private Collection loadByMetaId(String arg) {
        return ((UserLookup) delegate).getByMetaId(arg);
    }

    private Map loadByMetaIds(Collection arg) {
        return ((UserLookup) delegate).getByMetaIds(arg);
    }

    private UserEntry loadById(String arg0) {
        return ((UserLookup) delegate).getById(arg0);
    }

    private Map loadByIds(Collection arg0) {
        return ((UserLookup) delegate).getByIds(arg0);
    }
}
