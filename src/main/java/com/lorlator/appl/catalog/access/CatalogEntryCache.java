package com.lorlator.appl.catalog.access;

import com.lorlator.appl.cache.RecordContext;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The catalog entries read so far, by code, kept for the application; an entry saved or deleted
 * is removed, so that it is read again.
 */
public class CatalogEntryCache implements RecordContext {

	public static final CatalogEntryCache SHARED = new CatalogEntryCache();

	private final Map<String, CatalogEntry> entries = new ConcurrentHashMap<String, CatalogEntry>();

	/** The entry of the given code, read the first time it is asked for and kept. */
	public CatalogEntry get(Connection connection, String code) {
		// Reading and storing are separate steps, so simultaneous first calls may each load the
		// entry; the last one stored is kept.
		CatalogEntry entry = entries.get(code);
		if (entry == null) {
			// Built with the context current on the first caller's thread, and kept for later
			// callers.
			entry = new CatalogEntry(ContextManager.current(), code, null);
			entry.load(connection);
			entries.put(code, entry);
		}
		return entry;
	}

	@Override
	public void remove(String key) {
		// The key is the entry's code, as get stores it.
		entries.remove(key);
	}
}
