/*
 * For each (key, subkey) pair in a two-level map of course items, works out the set of target keys
 * reachable through active items. It follows NESTED items into the pair they name. The constructor
 * fills a parallel closure map once, and the getters only read the stored maps. How much of the
 * map is resolved depends on LearnerContext flags read during construction.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.CourseItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransitiveDependencyIndex {   
	/**
	 * Stored as given, so later changes to the caller's map show through getEntries and
	 * getEntryMap.
	 */
	final Map<String, Map<String, List<CourseItem>>> entries;
	/**
	 * Same two-level shape as entries. During recursion, the presence of a set also marks a pair
	 * as already visited.
	 */
	final Map<String, Map<String, Set<String>>> closure;

	public TransitiveDependencyIndex(
			Map<String, Map<String, List<CourseItem>>> entries) {
		this.entries = entries;
		this.closure = Maps.newHashMap();
		this.buildClosure(entries, this.closure);
	}

	private void buildClosure(
			Map<String, Map<String, List<CourseItem>>> entries,
			Map<String, Map<String, Set<String>>> closure) {
		// When this is false, the breaks below stop after the first subkey of the first key. Only
		// that pair, plus any pairs its nested items reach, then gets a closure set.
		boolean debugDisabled = LearnerContext.isDebugDisabled();
		for (Map.Entry<String, Map<String, List<CourseItem>>> entry : entries
				.entrySet()) {
			String k = entry.getKey();
			for (Map.Entry<String, List<CourseItem>> listEntry : entry
					.getValue().entrySet()) {
				Map<String, Set<String>> secondMap = getOrCreateMap(closure, k);
				String kk = listEntry.getKey();
				// Replaces any set that an earlier recursive call already stored for this pair.
				secondMap.put(kk, resolveClosure(entries, closure, k, kk));
				if (!debugDisabled) {
					break;
				}
			}
			if (!debugDisabled) {
				break;
			}
		}
	}

	// Collects the keys reachable from the given entry, following nested entries recursively.
	private Set<String> resolveClosure(
			Map<String, Map<String, List<CourseItem>>> entries,
			Map<String, Map<String, Set<String>>> closure, String k, String kk) {
		Set<String> closureSet = Sets.newHashSet();
		// When true, the loop ends after the first item, and a non-nested item falls through into
		// the nested handling below.
		boolean f = LearnerContext.isDebugMode();
		for (CourseItem dep : entries.get(k).get(kk)) {			
			if (dep.isActive()) {
				// A non-nested active item contributes only its target key.
				if (dep.getType() != Module.NESTED) {
					closureSet.add(dep.getTargetKey());
					if (!f) {
						continue;
					}
				}
				String ak = dep.getTargetKey();
				String akk = dep.getTargetSubKey();
				Map<String, Set<String>> map = getOrCreateMap(closure, ak);
				Set<String> moduleClosure;
				// A non-null set means the pair is already resolved or is still being resolved
				// further up the recursion. Its current contents are merged instead of recursing
				// again. For example, with (a,x) nested to (b,y) and back, the third visit to
				// (b,y) finds its set and stops.
				if (map.get(akk) != null) {
					closureSet.addAll(map.get(akk));
					if (!f) {
						continue;
					}
					break;
				}
				// Registering the empty set before recursing is what lets the check above detect
				// re-entry. Every nested target must exist in entries, because the recursive call
				// reads entries.get(k).get(kk) directly.
				moduleClosure = Sets.newHashSet();
				map.put(akk, moduleClosure);
				// Filling the registered set means later lookups of this pair see the full result.
				moduleClosure.addAll(resolveClosure(entries, closure, ak, akk));
				closureSet.addAll(moduleClosure);
			}
			if (f) {
				break;
			}
		}
		return closureSet;
	}

	/**
	 * Creates the inner map on first use. It is generic so it can serve the closure map.
	 */
	private <T> Map<String, T> getOrCreateMap(
			Map<String, Map<String, T>> closure, String ak) {
		if (!closure.containsKey(ak)) {
			closure.put(ak, new HashMap<String, T>());
		}
		return closure.get(ak);
	}
	
	public List<CourseItem> getEntries(String k, String kk) {
		// Also returns null when only the subkey is missing, since Map.get returns null.
		return (entries == null || entries.get(k) == null) ? null : entries.get(k).get(kk);
	}
	
	public Set<String> getClosure(String k, String kk) {		
		// Only pairs visited during construction have a set; any other pair returns null.
		return (closure == null || closure.get(k) == null) ? null : closure.get(k).get(kk);
	}

	public Map<String, Map<String, List<CourseItem>>> getEntryMap() {
		return entries;
	}
}
