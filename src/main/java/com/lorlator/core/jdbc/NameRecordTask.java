package com.lorlator.core.jdbc;

import com.google.common.collect.Maps;
import com.lorlator.core.ContextManager;
import com.lorlator.db.RowProcessor;
import com.lorlator.db.params.QueryRunner;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Task loading the name records; owner of the entry maps, keyed by the first column, that its row callbacks fill.
 */
class NameRecordTask {
	final Map<String, EntryMap> entryMaps = Maps.newHashMap();
	List<NameRecord> records;

	/**
	 * Loads the name records and, into an entry map a record, the entries of each record.
	 */
	void execute(Connection conn, ContextManager session) {
		records = new ArrayList<>();
		final NameRecordMapper mapper = new NameRecordMapper(this);
		QueryRunner.query("nameRecords", conn, "SELECT name, description, category, code FROM name_records ORDER BY code",
				(RowProcessor) rs -> records.add(mapper.mapRow(rs)));
		// Every record gets an empty entry map first, so a record without entries still has one.
		for (NameRecord record : records)
			entryMaps.put(record.code, new EntryMap());
		// Must run after the maps exist, because its rows are put into the maps made above.
		QueryRunner.query("nameRecordEntries", conn,
				"SELECT e.record_code, e.entry_key, e.entry_value FROM name_record_entries e JOIN name_records r ON r.code = e.record_code",
				new MapPopulator(this));
	}

	static Map<String, EntryMap> entryMaps(NameRecordTask task) {
		return task.entryMaps;
	}
}
