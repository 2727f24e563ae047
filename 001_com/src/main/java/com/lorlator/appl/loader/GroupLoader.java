package com.lorlator.appl.loader;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.navigation.CourseSection;
import com.lorlator.appl.navigation.SessionRecordRepository;
import com.lorlator.context.links.ContextLinks;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.CatalogDao;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class GroupLoader extends BatchLoader<CourseSection> {
	public GroupLoader(Connection connection, List<CourseSection> items) {
                                super(connection, items);
        }
	
	@Override
	protected void fetchGroups() {
		List<String> ids = Lists.newArrayList();
		for (CourseSection section : items) {
			// Only sections with non-empty info are queried.
			if (section != null && !section.getInfo().isEmpty()) {
				ids.add(section.getCode());
			}
		}
		
		Multimap p = 
				new SessionRecordRepository(connection)
				.findByCodes(ids);
		
		// Sections left out of the query still receive an empty collection from the multimap
		// rather than null.
		for (CourseSection section : items) {
			groups.get(section.getCode()).setItems(
				p.get(section.getCode()));
		}
	}

	@Override
	protected void fetchGroupsFor(ContextManager contextManager) {
	    // Returns early, adding nothing to any group, when all three settings are on or when no
	    // section has a non-blank alias.
	    ContextLinks contextLinks = contextManager.getContextLinks();
	    CatalogDao catalogDao = new CatalogDao(connection);
	    // Nothing to load when all three settings are enabled
	    if (contextLinks.getSettings().isCourseOpen()
	            && contextLinks.getSettings().isCourseLocked()
	            && contextLinks.getSettings().isCoursePrimary()) {
	        return;
	    }
	    
	    // A set, so a shared alias is queried once.
	    Set<String> aliases = Sets.newHashSet();
	    for (CourseSection section : items) {
	        if (!StringUtils.isBlank(section.getAlias())) aliases.add(section.getAlias());
	    }
	    
	    if (aliases.isEmpty()) return;
	    
	    Map<String, CatalogEntry> entryMap = catalogDao.findByNames(Lists.newArrayList(aliases));
	    // A section with a blank alias, or an alias with no match, passes null to addEntry.
	    for (CourseSection section : items) {
	        CatalogEntry entry = entryMap.get(section.getAlias());
	        groups.get(section.getCode()).addEntry(entry);
	    }
	}
}
