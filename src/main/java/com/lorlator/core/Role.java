package com.lorlator.core;

import com.lorlator.appl.Permissions.RoleAuditor;
import com.lorlator.appl.access.AccessRights;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Set;

/**
 * A named role and the levels it grants, loaded from the role_right table.
 */
public class Role extends AccessRights
{
	/**
	 * The ID is fixed so that serialized roles, as RoleAction messages carry them, read back on
	 * other servers.
	 */
	private static final long serialVersionUID = 3340212925418823165L;

	private static final String SELECT_RIGHTS = "SELECT right_id, access_level FROM role_right WHERE role_name = ?";

	private String description;
	/** The checks the registry applies with this role. */
	private final Set<?> checkers;

	public Role(String name, String description, Set<?> checkers)
	{
		super(name);
		this.description = description;
		// Null checkers become an empty set, so the field is never null.
		this.checkers = checkers == null ? Collections.emptySet() : checkers;
	}

	/**
	 * Loads the levels of the role's rights, telling the auditor of each.
	 */
	public void load(Connection connection, RoleAuditor auditor) throws SQLException
	{
		try (PreparedStatement ps = connection.prepareStatement(SELECT_RIGHTS))
		{
			// The role's name is the role_name key.
			ps.setString(1, getName());
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					int rightId = rs.getInt(1);
					// getInt returns 0 for a SQL NULL level.
					int level = rs.getInt(2);
					// A right listed twice keeps the level of the last row read.
					setLevel(rightId, level);
					// The auditor may be null. Levels are set either way.
					if (auditor != null)
						auditor.rightLoaded(getName(), rightId, level);
				}
			}
		}
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
}
