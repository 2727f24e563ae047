package com.lorlator.dao.competency;

import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.Placeholders;
import com.lorlator.db.RowProcessor;
import com.lorlator.graph.SqlParameter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a job profile holds of its competencies: the competencies assigned to it
 * (job_profile_competencies) and the learning items it holds for each (job_profile_learnings).
 */
public final class ProfileAssignments {

	private ProfileAssignments() {
	}

	/**
	 * The competencies of the job profile, each with the ids of the learning items the profile
	 * holds for it, by competency id.
	 */
	public static Map<String, List<String>> findJobProfileRecords(Connection connection, String profileId) {
		final Map<String, List<String>> map = new HashMap<String, List<String>>();
		// The LEFT JOIN keeps competencies that have no learning items; they come back with an
		// empty list.
		QueryRunner.execute("ProfileAssignments.findJobProfileRecords", connection,
				"SELECT c.competency_id, l.learning_id FROM job_profile_competencies c LEFT JOIN job_profile_learnings l"
						+ " ON l.profile_id = c.profile_id AND l.competency_id = c.competency_id WHERE c.profile_id = ?",
				new Grouper(map), SqlParameter.of(profileId));
		return map;
	}

	/**
	 * The learning items the job profile shows for each of the given competencies, by competency
	 * id: the unrestricted ones, and with restricted the restricted ones too.
	 */
	public static Map<String, List<String>> findVisible(ContextManager contextManager, Connection connection,
			String profileId, Map<String, List<CourseRecord>> competencies, RequestContext context, boolean restricted) {
		final Map<String, List<String>> map = new HashMap<String, List<String>>();
		// Returns at once on an empty map, since an IN list with no placeholders is not valid SQL.
		if (competencies.isEmpty()) {
			return map;
		}
		List<SqlParameter> params = new ArrayList<SqlParameter>();
		params.add(SqlParameter.of(profileId));
		// The profile id is bound first, then the competency ids in keySet order, matching the
		// placeholders of the IN clause. Only the keys are used.
		for (String competencyId : competencies.keySet()) {
			params.add(SqlParameter.of(competencyId));
		}
		QueryRunner.execute("ProfileAssignments.findVisible", connection,
				"SELECT competency_id, learning_id FROM job_profile_learnings WHERE profile_id = ? AND "
						+ Placeholders.inClause("competency_id", competencies.size())
						+ (restricted ? "" : " AND restricted = 'N'"),
				new Grouper(map), params);
		return map;
	}

	/** Adds the second column of each row to the list of its first column. */
	private static final class Grouper implements RowProcessor {

		private final Map<String, List<String>> map;

		Grouper(Map<String, List<String>> map) {
			this.map = map;
		}

		@Override
		public void processRow(ResultSet rs) throws SQLException {
			List<String> ids = map.get(rs.getString(1));
			// The list is created on the first row of a competency, so every competency read gets
			// a key.
			if (ids == null) {
				ids = new ArrayList<String>();
				map.put(rs.getString(1), ids);
			}
			// A null learning id from the LEFT JOIN is not added, which leaves the competency with
			// an empty list.
			if (rs.getString(2) != null) {
				ids.add(rs.getString(2));
			}
		}
	}
}
