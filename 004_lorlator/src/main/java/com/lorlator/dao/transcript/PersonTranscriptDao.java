/*
 * Caches TranscriptIndex values by string key and evicts them when learning-object or transcript
 * data changes. Loading passes EntryQuery to putIfEnabled and, only while enabled, registers the
 * LEARNING_OBJECT and TRANSCRIPT realms. onChange casts each notification's param to String and
 * routes it to a column scan or a row scan. Any other realm goes to the superclass handler.
 */
package com.lorlator.dao.transcript;

import com.google.common.collect.Sets;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.cache.CacheFactory;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.core.ContextManager;
import com.lorlator.core.cache.Cache;
import com.lorlator.core.cache.StoreCache;

import java.sql.Connection;
import java.util.Map;
import java.util.Set;

public class PersonTranscriptDao  extends StoreCache<TranscriptIndex>{
	public PersonTranscriptDao(ContextManager contextManager, CacheFactory accessContext, int maxSize,
			int timeout, boolean active) {
		super(contextManager, accessContext, maxSize,
			timeout, active, CacheConfig.PERSON_TRANSCRIPT);
	}

	@Override
	public void load(Connection c,	Map<Class<?>, Cache<?, ?>> caches) {
		putIfEnabled(caches, EntryQuery.class);
		if(this.isEnabled()){
			register(CacheConfig.LEARNING_OBJECT);
			register(CacheConfig.TRANSCRIPT);
		}
	}

	@Override
	public void onChange( CacheConfig realm, Object param, Object msg ){
		switch (realm) {
		case LEARNING_OBJECT:
			// A learning-object param is matched against table columns.
			findKeysContainingColumn((String)param);
			break;
		case TRANSCRIPT:
			// A transcript param is matched against table rows.
			findKeysContainingRow((String)param);
			break;
		default:{
			super.onChange(realm, param, msg);
			break;
		}
		}
	}

	// Evicts every cached entry whose table has the given row.
	public void findKeysContainingRow(String row){
		if(store == null) return;
		// Keys are gathered first and removed after the loop, so the store is not changed while
		// its entries are being iterated.
		Set<String> removal = Sets.newHashSet();
		for(Map.Entry<String, TranscriptIndex> e : store.entries()){
			if(e != null && e.getValue() != null && e.getValue().getTable().containsRow(row)){
				removal.add(e.getKey());
			}
		}
		removeAll(removal);
	}

	// Evicts every cached entry whose table has the given column.
	private void findKeysContainingColumn(String column){
		Set<String> removal = Sets.newHashSet();
		for(Map.Entry<String, TranscriptIndex> e : store.entries()){
			if(e.getValue().getTable().containsColumn(column)){
				removal.add(e.getKey());
			}
		}
		removeAll(removal);
	}
}
