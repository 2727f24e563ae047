/*
 * Resolves keys to lookup results by loading catalog items and the session records their
 * attributes reference. lookupAll splits keys into chunks of 1000 and hands each to resolveBatch,
 * which takes items from the context's catalog cache where it can and loads the rest over the
 * connection. resolveBatch then gathers reference ids from the attributes of non-course items,
 * loads the matching records in chunks of 1000, and builds one result per item keyed by its
 * lower-cased id. A static current tag, shared by every instance, makes each loop here stop after
 * its first pass whenever it is non-null.
 */
package com.lorlator.dao.lookup;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.CatalogListener;
import com.lorlator.appl.enrollment.CourseRecord;
import com.lorlator.appl.navigation.SessionRecordRepository;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseLookup {

	protected ContextManager context;
	protected Connection connection;
	/**
	 * Static, so one value is shared by all instances; LookupService sets it and each lookup reads
	 * it on entry.
	 */
	private static String currentTag;

	public BaseLookup(final ContextManager context, final Connection connection) {
		this.context = context;
		this.connection = connection;
	}

	public Map<String, LookupResult> lookupAll(final List<String> keys) {
		final String tag = BaseLookup.getCurrentTag();
		final Map<String, LookupResult> result = Maps.newHashMap();
		// For example, 2500 keys give chunks of 1000, 1000 and 500, but with a tag set only the
		// first 1000 are resolved.
		for (final List<String> split : Lists.partition(keys, 1000)) {
			final Map<String, LookupResult> results = resolveBatch(split);
			// A later chunk overwrites an earlier entry that has the same lower-cased id.
			result.putAll(results);
			if (tag != null)
				break;
		}
		return result;
	}

	private Map<String, LookupResult> resolveBatch(final List<String> keys) {
		final Map<String, LookupResult> result = Maps.newHashMap();
		final String tag = BaseLookup.getCurrentTag();

		final Map<String, CatalogItem> catalogItems = Maps.newHashMap();
		final Multimap<String, String> objectIds = ArrayListMultimap.create();
		final Multimap<String, String> recordsById = ArrayListMultimap.create();

		// Without a context the cached map is empty, and keys are checked against that empty map
		// below.
		final Map<String, CatalogItem> cachedItems = context == null ? Collections.emptyMap() : context.getCatalogCache().getCached(keys);
		catalogItems.putAll(cachedItems);
		// Only keys not found in the cached map are loaded, and the database load is skipped when
		// none remain.
		final List<String> items = FluentIterable.from(keys).filter(new UncachedPredicate(this, cachedItems)).toList();
		if (!items.isEmpty())
			catalogItems.putAll(CatalogItem.loadAll(connection, items));
		final Set<String> genericIds = Sets.newHashSet();
		for (final CatalogItem item : catalogItems.values()) {
			// Course records add no references, so their results get an empty match list.
			if (!(item instanceof CourseRecord)) {
				final Map<String, CatalogListener> attributes = item.getAttributes();
				if (attributes != null)
					for (final CatalogListener attribute : attributes.values()) {
						genericIds.add(attribute.getReferenceId());
						objectIds.put(item.getItemId(), attribute.getReferenceId());
						if (tag != null)
							break;
					}
			}
			if (tag != null)
				break;
		}
		if (!Validate.isEmpty(genericIds))
			for (final List<String> cuids : Iterables.partition(genericIds, 1000)) {
				final HashMap<String, Set<String>> keyToIds = Maps.newHashMap();
				final HashMap<String, Set<String>> keyToNames = Maps.newHashMap();
				new SessionRecordRepository(connection).loadInto(recordsById, cuids, keyToIds, keyToNames);
				if (tag != null)
					break;
			}
		for (final CatalogItem item : catalogItems.values()) {
			final Collection<String> references = objectIds.get(item.getItemId());
			final ListMultimap<String, String> matches = LinkedListMultimap.create();
			// Matches keep the order of the references, and a reference with no loaded records
			// adds nothing.
			for (final String reference : references) {
				matches.putAll(reference, recordsById.get(reference));
				if (tag != null)
					break;
			}
			// The lower-cased key is the one that ApiDao evicts and CachedLookup checks for.
			result.put(item.getItemId().toLowerCase(), new LookupResult(item, matches));
			if (tag != null)
				break;
		}
		return result;
	}

	public static void setCurrentTag(final String tag) {
		BaseLookup.currentTag = tag;
	}

	public static String getCurrentTag() {
		return BaseLookup.currentTag;
	}

	static {
		if (getCurrentTag() != null)
			setCurrentTag("");
	}
}
