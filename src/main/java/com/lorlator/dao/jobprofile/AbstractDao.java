package com.lorlator.dao.jobprofile;

import com.lorlator.database.QueryExecutor;
import com.lorlator.db.QueryParam;
import com.lorlator.graph.ParamType;

import java.sql.Connection;
import java.util.Collection;

/**
 * Lookups shared by the job profile data access classes.
 */
public final class AbstractDao {

	private AbstractDao() {
	}

	/** The ids of the learning items linked to the job profile (job_profile_learnings). */
	public static Collection<String> findLinkedIds(Connection connection, String jobProfileId) {
		// The query has no ORDER BY, so the order of the ids is not fixed.
		return QueryExecutor.queryList("AbstractDao.findLinkedIds", connection,
				"SELECT learning_id FROM job_profile_learnings WHERE profile_id = ?", ParamType.STRING,
				QueryParam.of(jobProfileId));
	}
}
