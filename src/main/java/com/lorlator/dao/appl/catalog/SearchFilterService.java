package com.lorlator.dao.appl.catalog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The search filters users saved (table search_filters): a user's own, and the shared ones (no user) unless the
 * security filter is on.
 */
public class SearchFilterService {

	private final Connection connection;

	public SearchFilterService(Connection connection) {
		this.connection = connection;
	}

	/** The filters of the kind of search the user may apply, by name. */
	public List<SearchFilterData> getFilters(String searchType, String userId, boolean securityFilterEnabled) {
		List<SearchFilterData> filters = new ArrayList<SearchFilterData>();
		// With the security filter on, only the user's own filters come back; with it off, the
		// shared filters with no user come too. Only fixed text is joined in, so both forms bind
		// the same two parameters. Ties on name are broken by id.
		String sql = "SELECT filter_id, name, criteria, is_default FROM search_filters WHERE search_type = ? AND (user_id = ?"
				+ (securityFilterEnabled ? ")" : " OR user_id IS NULL)") + " ORDER BY name, filter_id";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, searchType);
			ps.setString(2, userId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					filters.add(new SearchFilterData(rs.getString(1), rs.getString(2), rs.getString(3), rs.getBoolean(4)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The search filters can't be read", e);
		}
		return filters;
	}

	/** Records that the filter was applied with the given criteria (they become its criteria). */
	public void applyFilter(String filterId, String criteria) {
		// This overwrites the saved criteria and stamps last_applied from the database clock. An
		// unknown filter id changes no row and raises nothing.
		try (PreparedStatement ps = connection.prepareStatement("UPDATE search_filters SET criteria = ?, last_applied = CURRENT_TIMESTAMP WHERE filter_id = ?")) {
			ps.setString(1, criteria);
			ps.setString(2, filterId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException("The search filter can't be applied", e);
		}
	}
}
