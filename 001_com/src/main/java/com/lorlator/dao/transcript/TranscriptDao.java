package com.lorlator.dao.transcript;

import com.google.common.collect.Sets;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.pool.Recordset;
import com.lorlator.appl.transcript.TranscriptTable;
import com.lorlator.core.ContextManager;
import com.lorlator.core.cache.Cache2;
import com.lorlator.core.cache.CacheDao;

import java.sql.Connection;
import java.util.Map;
import java.util.Set;

public class TranscriptDao extends CacheDao<TranscriptTable> {

	public TranscriptDao(ContextManager contextManager, Recordset recordset, int initialCapacity, int maxCapacity, boolean fillImmediately) {
		super(contextManager, recordset, initialCapacity, maxCapacity, fillImmediately, CacheConfig.PERSON_TRANSCRIPT);
	}

	@Override
	public void init(Connection connection, Map<Class<?>, Cache2<?, ?>> daoMap) {
		super.bind(daoMap, Restriction.class);
		// Subscriptions are made only while the cache is active, so an inactive cache never
		// receives learning object or transcript change events.
		if (isActive()) {
			subscribe(CacheConfig.LEARNING_OBJECT);
			subscribe(CacheConfig.TRANSCRIPT);
		}
	}

	@Override
	public void onChange(CacheConfig key, Object vo, Object daoMap) {
		// Learning object changes are matched against table columns and transcript changes against
		// rows. Both casts expect a String payload, so any other payload type throws
		// ClassCastException. All other keys go to the base handling.
		switch (key) {
		case LEARNING_OBJECT:
			selectByColumn((String)vo);
			break;
		case TRANSCRIPT:
			selectByRow((String)vo);
			break;
		default:
			super.onChange(key, vo, daoMap);
		}
	}

	/**
	 * Collects the cache keys whose table holds the given row and passes them to filter. When
	 * nothing matches, filter receives an empty set.
	 */
	public void selectByRow (String row) {
		Set<Object> keys = Sets.newHashSet();
		for (Map.Entry<Object, TranscriptTable> entry: cache.entries()) {
			if (entry.getValue().getEntries().containsRow(row)) {
				keys.add(entry.getKey());
				break;
			}
		}
		filter(keys);
	}

	/**
	 * Same as selectByRow, but it matches on a table column.
	 */
	private void selectByColumn (String column) {
		Set<Object> keys = Sets.newHashSet();
		for (Map.Entry<Object, TranscriptTable> entry: cache.entries()) {
			if (entry.getValue().getEntries().containsColumn(column)) {
				keys.add(entry.getKey());
				break;
			}
		}
		filter(keys);
	}
}
