package com.lorlator.appl.organization;

import com.google.common.base.Function;
import com.lorlator.core.ContextManager;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An organization of the organization tree, stored in the organization table. Each row keeps
 * its parent and its path: the ids from the root down to it, each followed by a slash, so a
 * subtree is found with one prefix match.
 */
public class Organization2 implements Serializable
{
	private static final long serialVersionUID = 2957815632904171830L;

	public static final String PATH_SEPARATOR = "/";

	private static final String COLUMNS = "org_id, parent_id, code, name, description, owner_id, path";
	private static final String SELECT_BY_ID = "SELECT " + COLUMNS + " FROM organization WHERE org_id = ?";
	private static final String SELECT_CHILDREN = "SELECT " + COLUMNS + " FROM organization WHERE parent_id = ? ORDER BY name, org_id";
	private static final String SELECT_BELOW = "SELECT " + COLUMNS + " FROM organization WHERE path LIKE ? AND org_id <> ? ORDER BY path";
	private static final String SELECT_BY_NAME = "SELECT " + COLUMNS + " FROM organization WHERE name = ? ORDER BY LENGTH(path), path";
	private static final String SELECT_ROOT = "SELECT " + COLUMNS + " FROM organization WHERE parent_id IS NULL OR parent_id = '' ORDER BY org_id";
	private static final String COUNT_BY_ID = "SELECT COUNT(*) FROM organization WHERE org_id = ?";
	private static final String UPDATE_PARENT = "UPDATE organization SET parent_id = ?, path = ? WHERE org_id = ?";
	private static final String UPDATE_PATH = "UPDATE organization SET path = ? WHERE org_id = ?";

	/** The id of an organization. */
	public static final Function<Organization2, String> TO_ID = new Function<Organization2, String>()
	{
		@Override
		public String apply(Organization2 organization)
		{
			return organization == null ? null : organization.getId();
		}
	};

	public static final Function<Organization2, String> idFunction = TO_ID;

	private final String id;
	private String parentId;
	private String code;
	private String name;
	private String description;
	private String ownerId;
	private String path;

	public Organization2(String id)
	{
		this.id = id;
		this.path = id + PATH_SEPARATOR;
	}

	/**
	 * The organization of the given id, or null where there is none.
	 */
	public static Organization2 load(ContextManager context, Connection connection, String id)
	{
		List<Organization2> found = query(connection, SELECT_BY_ID, id);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * The organization of the given name nearest the root, or null where there is none.
	 */
	public static Organization2 findByName(ContextManager context, Connection connection, String name)
	{
		List<Organization2> found = query(connection, SELECT_BY_NAME, name);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * The root of the organization tree, or null where the tree is empty.
	 */
	public static Organization2 getRootOrganization(Connection connection)
	{
		List<Organization2> found = query(connection, SELECT_ROOT);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * The organization a search falls back to when it names none: the root of the tree.
	 */
	public static Organization2 getDefault(Connection connection)
	{
		return getRootOrganization(connection);
	}

	public static boolean exists(Connection connection, String id)
	{
		try (PreparedStatement ps = connection.prepareStatement(COUNT_BY_ID))
		{
			ps.setString(1, id);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() && rs.getInt(1) > 0;
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static List<Organization2> query(Connection connection, String sql, String... params)
	{
		try (PreparedStatement ps = connection.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			List<Organization2> result = new ArrayList<Organization2>();
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					Organization2 org = new Organization2(rs.getString(1));
					org.parentId = rs.getString(2);
					org.code = rs.getString(3);
					org.name = rs.getString(4);
					org.description = rs.getString(5);
					org.ownerId = rs.getString(6);
					org.path = rs.getString(7);
					result.add(org);
				}
			}
			return result;
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public String getId()
	{
		return id;
	}

	public String getParentId()
	{
		return parentId;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getOwnerId()
	{
		return ownerId;
	}

	/**
	 * The ids from the root down to this organization, each followed by a slash.
	 */
	public String getPath()
	{
		return path;
	}

	/**
	 * The name, or the code where there is no name.
	 */
	public String getDisplayName()
	{
		return name == null || name.isEmpty() ? code : name;
	}

	public boolean isRoot()
	{
		return parentId == null || parentId.isEmpty();
	}

	/**
	 * The depth in the tree: 1 for the root.
	 */
	public int getLevel(ContextManager context, Connection connection)
	{
		int level = 0;
		for (String part : path.split(PATH_SEPARATOR))
			if (!part.isEmpty())
				level++;
		return Math.max(level, 1);
	}

	/**
	 * The organizations from the root down to this one.
	 */
	public List<Organization2> getHierarchy(ContextManager context, Connection connection)
	{
		List<Organization2> hierarchy = new ArrayList<Organization2>();
		for (String part : path.split(PATH_SEPARATOR))
		{
			if (part.isEmpty())
				continue;
			Organization2 org = part.equals(id) ? this : load(context, connection, part);
			if (org != null)
				hierarchy.add(org);
		}
		return hierarchy;
	}

	/**
	 * The ancestor at the given level (1 the root); this organization at its own level, null
	 * below it.
	 */
	public Organization2 getAncestor(ContextManager context, Connection connection, int level)
	{
		List<Organization2> hierarchy = getHierarchy(context, connection);
		return level >= 1 && level <= hierarchy.size() ? hierarchy.get(level - 1) : null;
	}

	public List<Organization2> getChildren(ContextManager context, Connection connection)
	{
		return query(connection, SELECT_CHILDREN, id);
	}

	public static List<Organization2> getChildren(Organization2 parent, ContextManager context, Connection connection)
	{
		return parent == null ? Collections.<Organization2>emptyList() : parent.getChildren(context, connection);
	}

	public List<Organization2> getSubOrganizations(ContextManager context, Connection connection)
	{
		return getChildren(context, connection);
	}

	/**
	 * All organizations below this one, each after its parent.
	 */
	public List<Organization2> getDescendants(ContextManager context, Connection connection)
	{
		return query(connection, SELECT_BELOW, likePrefix(path), id);
	}

	/**
	 * All organizations below the given ones, those below each in turn.
	 */
	public static List<Organization2> getDescendants(List<Organization2> organizations, ContextManager context, Connection connection)
	{
		List<Organization2> descendants = new ArrayList<Organization2>();
		for (Organization2 organization : organizations)
			descendants.addAll(organization.getDescendants(context, connection));
		return descendants;
	}

	/**
	 * This organization followed by all below it.
	 */
	public static List<Organization2> getSubtree(Connection connection, Organization2 root)
	{
		List<Organization2> subtree = new ArrayList<Organization2>();
		subtree.add(root);
		subtree.addAll(root.getDescendants(null, connection));
		return subtree;
	}

	public List<Organization2> getSubtree(ContextManager context, Connection connection)
	{
		return getSubtree(connection, this);
	}

	/**
	 * This organization with all below it, the organizations a selection of it covers.
	 */
	public List<Organization2> findAll(ContextManager context, Connection connection)
	{
		return getSubtree(context, connection);
	}

	/**
	 * The other children of this organization's parent.
	 */
	public List<Organization2> getSiblings(ContextManager context, Connection connection)
	{
		if (isRoot())
			return new ArrayList<Organization2>();
		List<Organization2> siblings = query(connection, SELECT_CHILDREN, parentId);
		for (int i = siblings.size() - 1; i >= 0; i--)
			if (siblings.get(i).getId().equals(id))
				siblings.remove(i);
		return siblings;
	}

	/**
	 * The child with the given code or name, or null.
	 */
	public Organization2 findChild(ContextManager context, Connection connection, String codeOrName)
	{
		for (Organization2 child : getChildren(context, connection))
			if (codeOrName != null && (codeOrName.equals(child.getCode()) || codeOrName.equals(child.getName())))
				return child;
		return null;
	}

	/**
	 * Moves this organization, with everything below it, under the given parent.
	 */
	public void moveTo(ContextManager context, Connection connection, String newParentId)
	{
		Organization2 newParent = load(context, connection, newParentId);
		String newPath = (newParent == null ? "" : newParent.getPath()) + id + PATH_SEPARATOR;
		List<Organization2> descendants = getDescendants(context, connection);
		try
		{
			try (PreparedStatement ps = connection.prepareStatement(UPDATE_PARENT))
			{
				ps.setString(1, newParentId);
				ps.setString(2, newPath);
				ps.setString(3, id);
				ps.executeUpdate();
			}
			try (PreparedStatement ps = connection.prepareStatement(UPDATE_PATH))
			{
				for (Organization2 each : descendants)
				{
					ps.setString(1, newPath + each.getPath().substring(path.length()));
					ps.setString(2, each.getId());
					ps.addBatch();
				}
				ps.executeBatch();
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
		this.parentId = newParentId;
		this.path = newPath;
	}

	private static String likePrefix(String prefix)
	{
		return prefix.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Organization2 && id != null && id.equals(((Organization2) o).id);
	}

	@Override
	public int hashCode()
	{
		return id == null ? 0 : id.hashCode();
	}

	/**
	 * The options the user holds within the organizations: the user's roles; none without a user.
	 */
	public static java.util.Collection<String> getOptions(ContextManager context, Connection connection, com.lorlator.appl.user.User user)
	{
		return user == null ? java.util.Collections.<String>emptyList() : user.getAllRoles();
	}

	/**
	 * Loads what the organizations show besides their own record; they are read whole, so there is nothing more to load.
	 */
	public static void loadDetails(java.util.Collection<Organization2> organizations, ContextManager context, Connection connection)
	{
	}
	/**
	 * The e-signature settings of this organization (organization_esignature), one for each action; an action
	 * the organization has no row for has a null value.
	 */
	public java.util.Map<com.lorlator.appl.esignature.ESignatureConfig, com.lorlator.appl.esignature.SettingEntry> getESignatureConfigs()
	{
		java.util.Map<com.lorlator.appl.esignature.ESignatureConfig, com.lorlator.appl.esignature.SettingEntry> configs =
				new java.util.EnumMap<com.lorlator.appl.esignature.ESignatureConfig, com.lorlator.appl.esignature.SettingEntry>(com.lorlator.appl.esignature.ESignatureConfig.class);
		ContextManager context = ContextManager.current();
		Connection connection = context.getConnection();
		try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM organization_esignature WHERE org_id = ?"))
		{
			ps.setString(1, id);
			try (ResultSet rs = ps.executeQuery())
			{
				boolean found = rs.next();
				for (com.lorlator.appl.esignature.ESignatureConfig config : com.lorlator.appl.esignature.ESignatureConfig.values())
					configs.put(config, new com.lorlator.appl.esignature.SettingEntry(config.name(), found ? rs.getString(config.getColumnName()) : null, null));
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
		finally
		{
			context.releaseConnection(connection);
		}
		return configs;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * The unit's value of the organization property (table organization_properties): its cost centre;
	 * where it has none and values are inherited, its parent's (and so on up).
	 */
	public String getCostCentre(Connection connection, boolean inherit, int propertyId, OrganizationCache cache)
	{
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT property_value FROM organization_properties WHERE org_id = ? AND property_id = ?"))
		{
			ps.setString(1, id);
			ps.setInt(2, propertyId);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					return rs.getString(1);
				}
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
		if (!inherit || parentId == null)
		{
			return null;
		}
		Organization2 parent = cache.load(connection, Collections.singleton(parentId)).get(parentId);
		return parent == null ? null : parent.getCostCentre(connection, inherit, propertyId, cache);
	}

	/** The department the unit is assigned to: its parent unit; a root unit is its own. */
	public Organization2 getDepartment(ContextManager context, Connection connection)
	{
		if (parentId == null)
		{
			return this;
		}
		Organization2 parent = load(context, connection, parentId);
		return parent == null ? this : parent;
	}
}
