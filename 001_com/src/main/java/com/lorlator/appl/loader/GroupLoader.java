/*
 * Loads details for course sessions in two ways. fetchGroups collects the codes of non-folder
 * sessions, fetches their entries with CourseDao and stores each session's entries under its code.
 * fetchGroupsFor does nothing when all three display settings are on; otherwise it gathers the
 * distinct non-blank course keys, loads catalog items for them in one call and stores each
 * session's catalog entry.
 */
package com.lorlator.appl.loader;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.allocation.CourseDao;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.catalog.CatalogItem;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.CatalogDao;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class GroupLoader extends BatchLoader<CourseSession> {
	public GroupLoader(Connection connection, List<CourseSession> items) {
                                super(connection, items);
        }
	
	@Override
	protected void fetchGroups() {
		List<String> ids = Lists.newArrayList();
		for (CourseSession section : items) {
			// Null sessions and sessions whose module is a folder are left out of the query.
			if (section != null && !section.getModule().isFolder()) {
				ids.add(section.getCode());
			}
		}
		
		Multimap p = 
				new CourseDao(connection)
				.loadEntries(ids);
		
		// Every session, folders included, is given whatever the result holds for its code.
		for (CourseSession section : items) {
			groups.get(section.getCode()).setEntries(
				p.get(section.getCode()));
		}
	}

	@Override
	protected void fetchGroupsFor(ContextManager contextManager) {
	    AppSettings contextLinks = contextManager.getSettings();
	    CatalogDao catalogDao = new CatalogDao(connection);
	    // Nothing to load when all three settings are enabled
	    if (contextLinks.getDisplayOptions().isEditorial()
	            && contextLinks.getDisplayOptions().isStatusHidden()
	            && contextLinks.getDisplayOptions().isTagsHidden()) {
	        return;
	    }
	    
	    // A set removes repeated course keys, so each is requested once: sessions with keys A, A
	    // and B query just A and B.
	    Set<String> aliases = Sets.newHashSet();
	    for (CourseSession section : items) {
	        // StringUtils.isBlank skips null, empty and whitespace-only keys.
	        if (!StringUtils.isBlank(section.getCourseKey())) aliases.add(section.getCourseKey());
	    }
	    
	    // Returning here means no catalog entries are set, so ItemDetails keep their previous
	    // state.
	    if (aliases.isEmpty()) return;
	    
	    Map<String, CatalogItem> entryMap = catalogDao.loadItems(Lists.newArrayList(aliases));
	    for (CourseSession section : items) {
	        // Map.get returns null for a key that has no mapping, so such a session gets a null
	        // catalog entry.
	        CatalogItem entry = entryMap.get(section.getCourseKey());
	        groups.get(section.getCode()).setCatalogEntry(entry);
	    }
	}
}
