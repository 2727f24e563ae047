package com.lorlator.dao.competency;

import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.db.RowProcessor;
import com.lorlator.selection.model.JobProfile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects the job profiles of each learning item, by learning id: a row names the learning
 * item, the profile and the catalog it is in; only profiles whose catalog may be seen are kept.
 */
public class MapCollector implements RowProcessor {

	private final Set<String> learningIds;
	private final PermissionManager permissionManager;
	private final Connection connection;
	private final Map<String, List<JobProfile>> map;
	private final ProfileRowMapper mapper;

	public MapCollector(Set<String> learningIds, PermissionManager permissionManager,
			Connection connection, Map<String, List<JobProfile>> map, ProfileRowMapper mapper) {
		this.learningIds = learningIds;
		this.permissionManager = permissionManager;
		this.connection = connection;
		this.map = map;
		this.mapper = mapper;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		String learningId = rs.getString("learning_id");
		// An empty set of learning ids means no restriction.
		if (learningIds.isEmpty() || learningIds.contains(learningId)) {
			// Permission is checked for each row; rows in a catalog that may not be seen are
			// dropped.
			if (JobProfileDao.isAllowed(rs.getInt("catalog_id"), permissionManager, connection)) {
				// A list is created on the first allowed row. A learning id with no allowed
				// profile has no key.
				List<JobProfile> profiles = map.get(learningId);
				if (profiles == null) {
					profiles = new ArrayList<JobProfile>();
					map.put(learningId, profiles);
				}
				profiles.add(mapper.mapRow(rs));
			}
		}
	}
}
