/*
 * Keeps one ItemDetails per course item, keyed by the item's code, and lets subclasses fill those
 * details through loadAll and loadFor, while loadByKey fills tags using TranscriptDao. Each load
 * method returns the loader itself, so several loads can be chained before getGroups is read.
 */
package com.lorlator.appl.loader;

import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlator.appl.CourseItem;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.catalogrows.ItemDetails;
import com.lorlator.dao.appl.TranscriptDao;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public abstract class BatchLoader<T extends CourseItem> {
	protected final List<T> items;
	protected final Connection connection;
	protected final Map<String, ItemDetails> groups;
	
	public BatchLoader(Connection connection, List<T> items) {
		this.items = items;
		this.connection = connection;
		this.groups = Maps.newHashMap();
		for (CourseItem listener : items) {
			// Every code gets an empty ItemDetails up front, so fill methods can call
			// groups.get(code) without a null check; two items with the same code share the one
			// entry put last.
			this.groups.put(listener.getCode(), new ItemDetails());
		}
	}
	
	public BatchLoader<T> loadAll() {
		fetchGroups();
		return this;
	}
	
	public BatchLoader<T> loadFor(ContextManager contextManager) {
	    fetchGroupsFor(contextManager);
	    return this;
	}
	
	public BatchLoader<T> loadByKey(String key) {
		fillGroups(key);
		return this;
	}
	
	public Map<String, ItemDetails> getGroups() {
		// The live map is returned, not a copy, so loads run after this call are still visible to
		// the caller.
		return groups;
	}
	
	protected void fillGroups(String key) {
		Multimap p = 
				new TranscriptDao(connection).loadTags(key);
		for (CourseItem listener : items) {
			// Each item receives whatever collection the multimap holds for its code; Guava's
			// Multimap.get gives an empty collection, not null, for a code with no tags.
			groups.get(listener.getCode()).setTags(                
					p.get(listener.getCode()));
		}
	}
	
	protected abstract void fetchGroups();
	
	protected abstract void fetchGroupsFor(ContextManager contextManager);
}
