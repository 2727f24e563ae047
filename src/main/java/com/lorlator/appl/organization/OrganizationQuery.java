package com.lorlator.appl.organization;

import com.lorlator.appl.user.search.criteria.SearchCriterion;
import com.lorlator.core.ContextManager;
import com.lorlator.hierarchy.DatabaseType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the organizations a user belongs to (table user_organizations), in the user's order.
 */
public class OrganizationQuery {

	private final Connection connection;

	public OrganizationQuery(final Connection connection) {
		this.connection = connection;
	}

	/** The organizations of the user: id and name (and whether charges may go to them, where known). */
	public List<OrganizationEntry> findOrganizations(final String userId) {
		final List<OrganizationEntry> organizations = new ArrayList<OrganizationEntry>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT o.org_id, o.name, o.purchase_enabled FROM user_organizations u "
				+ "JOIN organizations o ON o.org_id = u.org_id WHERE u.user_id = ? ORDER BY u.position, o.name")) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// A NULL purchase_enabled gives FALSE here, never null.
					organizations.add(new OrganizationEntry(rs.getString(1), rs.getString(2), Boolean.valueOf(rs.getBoolean(3))));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return organizations;
	}

	/** The organizations of the user, as a list to choose from. */
	public List<OrganizationEntry> listOrganizations(final String userId) {
		return findOrganizations(userId);
	}

	/** How many organizations the user belongs to. */
	public int countOrganizations(final String userId) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM user_organizations WHERE user_id = ?")) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				// COUNT(*) always returns one row; the 0 only covers an empty result.
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ search by terms (OrganizationManager)

	private boolean includeChildren;

	/** A search of organizations by terms; with includeChildren the organizations below a match are found too. */
	public OrganizationQuery(final boolean includeChildren) {
		// This instance only serves findIds, which takes its connection as an argument; the other
		// methods need the connection of the other constructor.
		this.connection = null;
		this.includeChildren = includeChildren;
	}

	/**
	 * The ids of the organizations that meet every term, but the excluded ones, in the order asked
	 * for (by name where none is given).
	 */
	public List<String> findIds(final ContextManager context, final Connection connection, final List<SearchCriterion> terms,
			final OrganizationSort sort, final boolean ascending, final List<String> excludedIds) {
		// "1 = 1" lets every condition be appended with AND, whether or not it is the first one.
		final StringBuilder sql = new StringBuilder("SELECT org_id FROM organization WHERE 1 = 1");
		final DatabaseType databaseType = DatabaseType.fromConnection(connection);
		if (terms != null) {
			for (final SearchCriterion term : terms) {
				// Each term is rendered with fresh collections that are not read afterwards. Only
				// the excluded ids are bound as parameters, and a blank condition adds nothing.
				final String condition = term.toSql(new ArrayList<Integer>(), new HashSet<Integer>(), databaseType);
				if (condition != null && !condition.trim().isEmpty()) {
					sql.append(" AND (").append(condition).append(")");
				}
			}
		}
		// excludedIds must not be null. An empty list adds nothing, because "NOT IN ()" is not
		// valid SQL.
		if (!excludedIds.isEmpty()) {
			sql.append(" AND org_id NOT IN (").append(String.join(", ", Collections.nCopies(excludedIds.size(), "?"))).append(")");
		}
		// org_id as a second key keeps the order fixed among rows with equal sort values.
		sql.append(" ORDER BY ").append((sort == null ? OrganizationSort.NAME : sort).getColumn()).append(ascending ? " ASC" : " DESC")
				.append(", org_id");
		// The set keeps the sorted order and drops repeats.
		final Set<String> ids = new LinkedHashSet<String>();
		try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
			// The excluded ids are the only placeholders, numbered from 1 in list order.
			for (int i = 0; i < excludedIds.size(); i++) {
				ps.setString(i + 1, excludedIds.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// Only runs when there is at least one term. Organizations below a match go after all the
		// matches, outside the sort order. The loop runs over a copy, since adding to the set
		// while iterating it would throw ConcurrentModificationException.
		if (includeChildren && terms != null && !terms.isEmpty()) {
			for (final String id : new ArrayList<String>(ids)) {
				for (final Organization2 below : Organization2.load(context, connection, id).getDescendants(context, connection)) {
					if (!excludedIds.contains(below.getId())) {
						ids.add(below.getId());
					}
				}
			}
		}
		return new ArrayList<String>(ids);
	}
}
