/*
 * Adapts a HandlerRepository to AbstractCacheLoader: single course loads go to getItem and batch
 * loads to getItems, with no caching or checks added, so results come back exactly as the
 * repository gives them.
 */
package com.lorlator.appl.cache2;

import com.lorlator.appl.AbstractCacheLoader;
import com.lorlator.appl.Course;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

class HandlerCacheLoader extends AbstractCacheLoader {
	final HandlerRepository handler;
	
	HandlerCacheLoader(HandlerRepository handler) {
		super();
		this.handler = handler;
	}

	@Override
	public final Course loadItem(Connection db, String code) {
		return handler.getItem(db, code);
	}

	@Override
	public final Map<String, Course> loadItems(Connection db, List<String> codes) {
		return handler.getItems(db, codes);
	}
}
