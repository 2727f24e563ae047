/*
 * Holds UserEntry objects keyed by assignment identifier, plus three secondary indexes built from
 * the AccessContext: by reference code, by user meta id and by user name. putEntries replaces both
 * main-store entries and index slots key by key. Lookups read straight from the main store or an
 * index. Invalidation removes main-store entries and index slots using keys derived from each
 * affected entry. Methods that change contents are synchronized; removeKey always throws, so
 * removal goes through invalidateEntries.
 */
package com.lorlator.appl.user;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Multimap;
import com.lorlator.appl.cache2.AbstractCache;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.core.ContextManager;
import com.lorlator.core.cache.Cache2;
import com.lorlator.core.cache.StringKeyCache;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public class UserCatalog extends StringKeyCache<UserEntry> implements UserLookup
{
	private AbstractCache<UserEntry> assignmentRefIndex;
	private AbstractCache<Collection<UserEntry>> userMetaIndex;
	private AbstractCache<Collection<UserEntry>> userNameIndex;

	@Override
	public synchronized void describe(StringBuilder sb, Locale locale, boolean isTimeStamp, boolean html, Map<String, Integer> stats)
	{
		// Always passes false for isTimeStamp, whatever the caller asked for.
		super.describe(sb, locale, false, html, stats);
	}

	public UserCatalog(ContextManager contextManager, AccessContext accessContext, int numberOfReplicas, int pause, boolean debugMode)
	{
		super(contextManager, accessContext, numberOfReplicas, pause, debugMode, CacheConfig.ASSIGNMENT_IDENTIFIER);
		assignmentRefIndex = accessContext.createIndex(numberOfReplicas, pause, debugMode, CacheConfig.ASSIGNMENT_REF_CODE);
		userMetaIndex = accessContext.createIndex(numberOfReplicas, pause, debugMode, CacheConfig.USER_META_ID);
		userNameIndex = accessContext.createIndex(numberOfReplicas, pause, debugMode, CacheConfig.USER_NAME);
	}

	@Override
	public void register(Connection con, Map<Class<?>, Cache2<?, ?>> assemblage){
		// Registers under UserAccessResolver.class only if registerIfEnabled allows it.
		super.registerIfEnabled(assemblage,UserAccessResolver.class);
	}

	@Override
	public synchronized void putEntries(Map<String, UserEntry> entries,
			Map<String, UserEntry> entriesRefMap,
			Multimap<String, UserEntry> userMetaMap, Multimap<String, UserEntry> userNameMap)
	{
		// Every affected key is removed before any put, so a key's new value fully replaces its
		// old one; a meta id's new group replaces the old group instead of merging with it.
		super.removeAll(entries.keySet());
		assignmentRefIndex.invalidateAll(entriesRefMap.keySet());
		userMetaIndex.invalidateAll(userMetaMap.keySet());
		userNameIndex.invalidateAll(userNameMap.keySet());
		
		putAll(entries);
		assignmentRefIndex.putAll(entriesRefMap);
		// Meta-id and user-name indexes store one collection per key, built by groupByKey.
		userMetaIndex.putAll(groupByKey(userMetaMap));
		userNameIndex.putAll(groupByKey(userNameMap));
	}

	private static Map<String, Collection<UserEntry>> groupByKey(Multimap<String, UserEntry> userMetaMap)
	{
		// Each key maps to a HashSet of its values, so entries that are equal collapse: a key with
		// values a, b and an equal copy of a yields a set of two.
		return userMetaMap.asMap().entrySet().stream()
		.collect(Collectors.toMap(Map.Entry::getKey, UserCatalog::copyValues));
	}

	private static Collection copyValues(Map.Entry entry)
	{
		// Copies the values because Multimap.asMap returns live views; without the copy, later
		// changes to the multimap would show through the index.
		return new HashSet<>((Collection)entry.getValue());
	}

	@Override
	public Map<String, UserEntry> getByIds(Collection<String> ids)
	{
		return getAll(ids);
	}

	@Override
	public UserEntry getById(String id)
	{
		return get(id);
	}

	@Override
	public Map<String, Collection<UserEntry>> getByMetaIds(Collection<String> userMetaIds)
	{
		return userMetaIndex.getAll(userMetaIds);
	}

	@Override
	public Collection<UserEntry> getByMetaId(String userMetaId)
	{
		return userMetaIndex.get(userMetaId);
	}

	@Override
	public Collection<UserEntry> getByUserName(String userId)
	{
		return userNameIndex.get(userId);
	}

	@Override
	public synchronized void removeKey(String id)
	{
		// Always throws; single-key removal is not offered, use invalidateEntries.
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear()
	{

	}

	@Override
	public synchronized void invalidateEntries(Collection<UserEntry> affectedEntries)
	{
		if(affectedEntries == null || affectedEntries.isEmpty()) return;
		// Keys for each store come from the UserEntry function constants, and toSet removes
		// duplicates before each invalidateAll call.
		super.removeAll(FluentIterable.from(affectedEntries).transform(UserEntry.TO_IDENTIFIER).toSet());
		userNameIndex.invalidateAll(FluentIterable.from(affectedEntries).transform(UserEntry.TO_USER_NAME).toSet());
		assignmentRefIndex.invalidateAll(FluentIterable.from(affectedEntries).transform(UserEntry.TO_REF_CODE).toSet());
		userMetaIndex.invalidateAll(FluentIterable.from(affectedEntries).transform(UserEntry.TO_META_ID).toSet());
	}

	@Override
	public void invalidateMetaIds(Collection<String> affectedUserMetaIds)
	{
		// Only the meta-id index is invalidated; the main store and the other two indexes keep
		// their contents.
		if(CollectionUtils.isNotEmpty(affectedUserMetaIds))
			userMetaIndex.invalidateAll(affectedUserMetaIds);
	}
}
