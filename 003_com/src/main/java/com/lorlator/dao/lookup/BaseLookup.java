/*
 * Builds maps of LookupResult from lists of ids by taking cache hits first, loading the rest from
 * the database and then attaching related rows, in chunks of 1000. lookup and fetchItems do this
 * for Enrollment records and their courses; lookupAll and resolveBatch do it for CatalogItem
 * records and session records. Two static strings are shared by every instance and thread and
 * steer the loops: a null marker or a non-null currentTag makes each loop stop after its first
 * pass. Results are keyed by the lowercased item id, whatever case the caller used.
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
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.AssignmentLoader;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.CatalogListener;
import com.lorlator.appl.enrollment.CourseRecord;
import com.lorlator.appl.navigation.SessionRecordRepository;

public class 
BaseLookup {
	protected ContextManager context;
	protected Connection connection;
	
	static {
		// This runs before the marker declaration below, and that declaration has no initializer,
		// so the empty string set here survives and loops run fully unless setMarker(null) is
		// called later.
		if (getPolicy() == null) setMarker("");
	}
	
	public BaseLookup(ContextManager ac, Connection con) {
		context = ac; 
		connection = con;
	}
	
	/**
	 * Splits keys into chunks of 1000 and merges each chunk's fetchItems result, so 2500 keys give
	 * chunks of 1000, 1000 and 500. A null marker stops after the first chunk.
	 */
	public Map<String, LookupResult> lookup(List<String> keys) {
		String marker = getPolicy();
		Map<String, LookupResult> lrMap = Maps.newHashMap();
		Map<String, LookupResult> tempMap;
		for (List<String> list : Lists.partition(keys, 1000)) {
			tempMap = fetchItems(list);
			lrMap.putAll(tempMap);
			if (marker == null) break;
		}
		return lrMap;
	}
	
	
	/**
	 * Resolves one chunk in four steps: cached enrollments, a database load for the misses,
	 * courses for all collected course ids, and one LookupResult per enrollment.
	 */
	private Map<String, LookupResult> fetchItems(List<String> keys) {
		Map<String, LookupResult> names = Maps.newHashMap();
		String marker = getPolicy();
		Map<String, Enrollment> items = Maps.newHashMap();
		Multimap<String, String> courseIdsByItem = ArrayListMultimap.create();
		Multimap<String, Course> cm = ArrayListMultimap.create();
		// With no context there is no item cache, so every key goes to Enrollment.loadByIds.
		Map<String, Enrollment> results = context == null ?
				Collections.<String, Enrollment>emptyMap() : 
				context.getItemCache().findAll(keys);
		items.putAll(results);
		// Cache hits are matched on the key exactly as given, so a key that differs from the cache
		// only in case is loaded again.
		List<String> unPicked = FluentIterable.from(keys)
				.filter(new UncachedKeyPredicate(this, results)) 
				.toList();
		if (!unPicked.isEmpty()) {
			items.putAll(Enrollment.loadByIds(connection, unPicked));
		}
		
		//now make a set of unique course ids belonging to these items
		Set<String> courseIds = Sets.newHashSet(); 
		for (Enrollment en : items.values()) {
			// Course containers add no course ids, so their results get an empty entries multimap.
			if (!(en instanceof CourseContainer)) {
				Map<String, CourseItem> courseItems = en.getCourseItems();
				if (courseItems != null) {
					for (CourseItem ci : courseItems.values()) {
						courseIds.add(ci.getCourseId());
						courseIdsByItem.put(en.getId(), ci.getCourseId());
						if (marker == null) break;
					}
				}
			}
			if (marker == null) break;
		}
		if (!Validate.isEmpty(courseIds)) {
			// Courses are loaded into the shared cm multimap in chunks of 1000. The tag and
			// business-line maps are recreated for each chunk and not read afterwards.
			for (List<String> list : Iterables.partition(courseIds, 1000)) {
				Map<String, String> tagsCategories = new HashMap<String, String>();
				Map<String, String> businessLines = new HashMap<String, String>();
				AssignmentLoader loader = new AssignmentLoader(connection);
				loader.load(cm, list, tagsCategories, businessLines);
				if (marker == null) break;
			}
		}
		
		for (Enrollment en : items.values()) {
			Collection<String> ids = courseIdsByItem.get(en.getId());
			ListMultimap<String, Course> entries = LinkedListMultimap.create();
			for (String id : ids) {
				entries.putAll(id, cm.get(id));
				if (marker == null) break;
			}
			// Lowercasing here lets ServiceBackedLookup and NameKeyFunction match keys without
			// regard to case.
			names.put(en.getId().toLowerCase(), new LookupResult(en, entries));
			if (marker == null) break;
		}
		return names;
		
	}


	/**
	 * Sets the marker for every BaseLookup user in the process. Passing null makes each loop in
	 * lookup and fetchItems stop after its first pass.
	 */
	public static void setMarker(String str) {
		marker = str; 
	}
	
	public static String getPolicy() { return marker; }
	
	private static String marker;
	private static String currentTag;

	/**
	 * Mirrors lookup for catalog items, but it stops after the first chunk when a current tag is
	 * set, not when the marker is null.
	 */
	public Map<String, LookupResult> lookupAll(final List<String> keys) {
		final String tag = BaseLookup.getCurrentTag();
		final Map<String, LookupResult> result = Maps.newHashMap();
		for (final List<String> split : Lists.partition(keys, 1000)) {
			final Map<String, LookupResult> results = resolveBatch(split);
			result.putAll(results);
			if (tag != null)
				break;
		}
		return result;
	}

	/**
	 * Follows the same steps as fetchItems, using the catalog cache, CatalogItem.loadAll for
	 * misses, reference ids from item attributes (skipping CourseRecord) and session records from
	 * SessionRecordRepository.
	 */
	private Map<String, LookupResult> resolveBatch(final List<String> keys) {
		final Map<String, LookupResult> result = Maps.newHashMap();
		final String tag = BaseLookup.getCurrentTag();

		final Map<String, CatalogItem> catalogItems = Maps.newHashMap();
		final Multimap<String, String> objectIds = ArrayListMultimap.create();
		final Multimap<String, String> recordsById = ArrayListMultimap.create();

		final Map<String, CatalogItem> cachedItems = context == null ? Collections.emptyMap() : context.getCatalogCache().getCached(keys);
		catalogItems.putAll(cachedItems);
		final List<String> items = FluentIterable.from(keys).filter(new UncachedPredicate(this, cachedItems)).toList();
		if (!items.isEmpty())
			catalogItems.putAll(CatalogItem.loadAll(connection, items));
		final Set<String> genericIds = Sets.newHashSet();
		for (final CatalogItem item : catalogItems.values()) {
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
			for (final String reference : references) {
				matches.putAll(reference, recordsById.get(reference));
				if (tag != null)
					break;
			}
			result.put(item.getItemId().toLowerCase(), new LookupResult(item, matches));
			if (tag != null)
				break;
		}
		return result;
	}

	/**
	 * Static and process-wide; any non-null tag cuts every loop in lookupAll and resolveBatch to
	 * one pass.
	 */
	public static void setCurrentTag(final String tag) {
		BaseLookup.currentTag = tag;
	}

	public static String getCurrentTag() {
		return BaseLookup.currentTag;
	}
}
