package com.lorlator.dao.competency;

import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.graph.ParamType;
import com.lorlator.graph.SqlParameter;

import java.sql.Connection;

/**
 * Finds the stored name of a job profile from a name as given: its code, or its title.
 */
public final class NameLookup {

	private NameLookup() {
	}

	/** The code of the job profile whose code or title is the given name; null where none is. */
	public static String resolve(Connection connection, String name) {
		// "code = ? DESC" sorts an exact code match before title matches, where one profile's code
		// and another's title both equal the name.
		return QueryRunner.queryOne("NameLookup.resolve", connection,
				"SELECT code FROM job_profiles WHERE code = ? OR title = ? ORDER BY code = ? DESC", ParamType.STRING,
				SqlParameter.of(name), SqlParameter.of(name), SqlParameter.of(name));
	}
}
