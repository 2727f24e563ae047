package com.lorlator.appl.organization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The organizations a user belongs to, the first of them his primary one. Stored in the
 * user_organizations table, one row an organization.
 */
public class OrgDefinition
{
	private static final String DELETE = "DELETE FROM user_organizations WHERE user_id = ?";
	private static final String INSERT = "INSERT INTO user_organizations (user_id, org_id, position) VALUES (?, ?, ?)";

	private final String userId;
	private final List<Organization2> organizations = new ArrayList<Organization2>();

	public OrgDefinition(String userId)
	{
		this.userId = userId;
	}

	public void setOrganizations(List<Organization2> organizations)
	{
		// Nulls are skipped, so the primary organization is the first non-null one given and
		// positions have no gaps.
		this.organizations.clear();
		for (Organization2 organization : organizations)
			if (organization != null)
				this.organizations.add(organization);
	}

	public List<Organization2> getOrganizations()
	{
		return organizations;
	}

	/** The first of the user's organizations; null where he has none. */
	public Organization2 getPrimaryOrganization()
	{
		return organizations.isEmpty() ? null : organizations.get(0);
	}

	/** Writes the user's organizations in place of those stored. */
	public void save(Connection connection)
	{
		try
		{
			// All stored rows are removed first so that organizations dropped from the list
			// disappear; an empty list leaves the user with none.
			try (PreparedStatement ps = connection.prepareStatement(DELETE))
			{
				ps.setString(1, userId);
				ps.executeUpdate();
			}
			try (PreparedStatement ps = connection.prepareStatement(INSERT))
			{
				for (int i = 0; i < organizations.size(); i++)
				{
					ps.setString(1, userId);
					ps.setString(2, organizations.get(i).getId());
					// Position counts from 0 in list order; reads sort on it, which keeps the
					// primary organization first.
					ps.setInt(3, i);
					ps.addBatch();
				}
				ps.executeBatch();
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
