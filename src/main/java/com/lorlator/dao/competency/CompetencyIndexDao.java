package com.lorlator.dao.competency;

import com.lorlator.graph.ArticleQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads which search-index documents of competencies (table competencies) are written again.
 */
public class CompetencyIndexDao {

	private final Connection connection;

	public CompetencyIndexDao(Connection connection) {
		this.connection = connection;
	}

	/** The document of the competency of the given code (none where the competency is not stored). */
	public ArticleQuery findByCode(String code) {
		List<String> ids = new ArrayList<>();
		// The code is matched against competency_id, so here the code and the id are taken to be
		// the same value.
		try (PreparedStatement ps = connection.prepareStatement("SELECT competency_id FROM competencies WHERE competency_id = ?")) {
			ps.setString(1, code);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The competency " + code + " can't be read", e);
		}
		// An unknown code gives an empty id list, which is passed on as it is.
		return ArticleQuery.fromIds(ids);
	}
}
