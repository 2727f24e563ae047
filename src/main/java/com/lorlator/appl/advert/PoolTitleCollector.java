package com.lorlator.appl.advert;

import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.db.RowProcessor;
import com.lorlator.objects.ObjectType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Collects the question pools of the rows (id, title) the user may see: all of them in admin mode,
 * else those whose key the allowed or the extended permission map holds.
 */
class PoolTitleCollector implements RowProcessor {

	private final boolean adminMode;
	private final Map<String, String> allowed;
	private final Map<String, String> extended;
	private final Map<Integer, String> titles;

	PoolTitleCollector(boolean adminMode, Map<String, String> allowed, Map<String, String> extended, Map<Integer, String> titles) {
		this.adminMode = adminMode;
		this.allowed = allowed;
		this.extended = extended;
		this.titles = titles;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		// Columns are read by position: 1 must be the pool id, 2 its title.
		int id = rs.getInt(1);
		// The key must be built the same way as the permission maps' keys, or no pool matches
		// outside admin mode.
		String key = PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), id);
		if (adminMode || allowed.containsKey(key) || extended.containsKey(key)) {
			// The caller's map is filled in place; a later row with the same id replaces the
			// earlier title.
			titles.put(id, rs.getString(2));
		}
	}
}
