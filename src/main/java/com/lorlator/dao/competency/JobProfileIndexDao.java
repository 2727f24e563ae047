package com.lorlator.dao.competency;

import com.lorlator.graph.ArticleQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads which search-index documents of job profiles (table job_profiles) are written again.
 */
public class JobProfileIndexDao {

	private final Connection connection;

	public JobProfileIndexDao(Connection connection) {
		this.connection = connection;
	}

	/** The documents of the job profile of the given code: its profile id (none where there is no such profile). */
	public ArticleQuery findByCode(String code) {
		// Every matching row is collected, so the list is empty where no profile has the code.
		List<String> ids = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT profile_id FROM job_profiles WHERE code = ?")) {
			ps.setString(1, code);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			// The message names the code that failed.
			throw new IllegalStateException("The job profile " + code + " can't be read", e);
		}
		return ArticleQuery.fromIds(ids);
	}
}
