package com.lorlator.appl.organization;

import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.esignature.SignatureStatus;
import com.lorlator.graph.SqlQuery;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Owner of the helpers that collect the organizations a user may reach (OrgRowCollector, PairToAdapterFunction, ESignatureRowFunction).
 * It also finds the e-signature settings the organizations of users turn on (organization_esignature, one
 * status column a setting).
 */
public class AccessibleIdCollector
{
	private final boolean flag;
	private final Connection connection;

	public AccessibleIdCollector(boolean flag, Connection connection)
	{
		this.flag = flag;
		this.connection = connection;
	}

	/**
	 * The first of the settings that the organization of one of the users turns on, with that organization's id;
	 * null when none does.
	 */
	public Pair<ESignatureConfig, String> findByOrganizations(Set<String> userIds, Set<ESignatureConfig> configs)
	{
		// An empty set would give an empty IN list, which is invalid SQL, so null is returned
		// before any query.
		if (userIds.isEmpty() || configs.isEmpty())
			return null;
		StringBuilder sql = new StringBuilder(
				"SELECT s.* FROM organization_esignature s JOIN users u ON u.organization_id = s.org_id WHERE u.user_id IN (");
		// One placeholder per id, e.g. three ids give "IN (?, ?, ?)"; the ids are bound, not
		// written into the SQL.
		for (int i = 0; i < userIds.size(); i++)
			sql.append(i == 0 ? "?" : ", ?");
		// Ordering by org_id makes the answer the same each run: the lowest org id with an enabled
		// setting wins.
		sql.append(") ORDER BY s.org_id");
		try (PreparedStatement ps = connection.prepareStatement(sql.toString()))
		{
			int index = 1;
			for (String userId : userIds)
				ps.setString(index++, userId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					// Within a row, configs are tried in the set's iteration order, and the first
					// enabled one is returned.
					for (ESignatureConfig config : configs)
					{
						String value = rs.getString(config.getColumnName());
						// Only the ENABLED code counts; a null or any other value is skipped.
						if (SignatureStatus.ENABLED.getCode().equals(value))
							return Pair.of(config, rs.getString("org_id"));
					}
				}
			}
		}
		catch (SQLException e)
		{
			// SQL errors are rethrown unchecked, with the original as the cause.
			throw new RuntimeException(e);
		}
		return null;
	}

	/**
	 * As {@link #findByOrganizations}, for the users the query selects (first column).
	 */
	public Pair<ESignatureConfig, String> findByQuery(SqlQuery query, Set<ESignatureConfig> configs)
	{
		List<String> userIds = new ArrayList<>();
		// Statement and result set are both closed before the second query runs.
		try (PreparedStatement ps = query.prepare(connection); ResultSet rs = ps.executeQuery())
		{
			while (rs.next())
				userIds.add(rs.getString(1));
		}
		catch (SQLException e)
		{
			throw new RuntimeException(e);
		}
		// Duplicate ids are dropped in first-seen order; no users gives null without a second
		// query.
		return findByOrganizations(new LinkedHashSet<>(userIds), configs);
	}
}
