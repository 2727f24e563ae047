package com.lorlator.appl.attributes;

import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.db.RowProcessor;
import com.lorlator.objects.ObjectType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Collects the question pools of the rows (id, title) the user may see: all of them, or those whose key the access or
 * the edit map holds.
 */
public class PermissionCollector implements RowProcessor {

	private final boolean all;
	private final Map<?, ?> accessMap;
	private final Map<?, ?> editMap;
	private final Map<Integer, String> pools;

	public PermissionCollector(final boolean all, final Map<?, ?> accessMap, final Map<?, ?> editMap, final Map<Integer, String> pools) {
		this.all = all;
		this.accessMap = accessMap;
		this.editMap = editMap;
		this.pools = pools;
	}

	@Override
	public void processRow(final ResultSet rs) throws SQLException {
		final int id = rs.getInt(1);
		final String key = PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), id);
		// When all is true the maps are never read, so they may be null then.
		if (all || accessMap.containsKey(key) || editMap.containsKey(key)) {
			// A repeated id overwrites the earlier title, so the last row wins.
			pools.put(id, rs.getString(2));
		}
	}
}
