package com.lorlator.appl.organization;

import com.google.common.base.Function;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.esignature.SignatureSettings;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.error.AppException;
import com.lorlator.util.Pair;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An organization of the organization tree, stored in the organization table. Each row keeps
 * its parent and its path: the ids from the root down to it, each followed by a slash, so a
 * subtree is found with one prefix match.
 */
public class Organization2 implements Serializable
{
	private static final long serialVersionUID = 2957815632904171830L;

	/**
	 * Every path segment, the last included, ends with the separator, so the prefix "1/" does not
	 * also match "12/".
	 */
	public static final String PATH_SEPARATOR = "/";

	private static final String COLUMNS = "org_id, parent_id, code, name, description, owner_id, path";
	private static final String SELECT_BY_ID = "SELECT " + COLUMNS + " FROM organization WHERE org_id = ?";
	private static final String SELECT_CHILDREN = "SELECT " + COLUMNS + " FROM organization WHERE parent_id = ? ORDER BY name, org_id";
	/**
	 * The organization's own path matches its prefix, hence org_id <> ?. Sorting by path puts each
	 * parent before its children, since a prefix sorts before its extensions.
	 */
	private static final String SELECT_BELOW = "SELECT " + COLUMNS + " FROM organization WHERE path LIKE ? AND org_id <> ? ORDER BY path";
	/**
	 * Shortest path first, ties broken by path, so a repeated name resolves to the same
	 * organization every time.
	 */
	private static final String SELECT_BY_NAME = "SELECT " + COLUMNS + " FROM organization WHERE name = ? ORDER BY LENGTH(path), path";
	/**
	 * A root is stored with either a null or an empty parent_id; isRoot accepts both as well.
	 */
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
			// Null-tolerant, so lists with null entries map to null ids instead of throwing.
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
		// A new organization starts with a path of its own id alone, as a root, until setPath or a
		// move gives it a parent's prefix.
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
				// Any count above zero counts as present; duplicate ids still answer true.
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
			// Parameters are bound by position from 1 in the order given; the SQL must have
			// exactly as many placeholders.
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
					// The stored path replaces the one the constructor derived from the id.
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
		// An empty name falls back to the code just as a null one does.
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
		// Empty segments are skipped, so "1/5/9/" gives 3; Math.max keeps an empty path at level
		// 1.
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
			// The organization itself is reused rather than reloaded; every other segment costs
			// one query.
			Organization2 org = part.equals(id) ? this : load(context, connection, part);
			// Ids on the path with no row are skipped, so the list may be shorter than the level.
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
		// Level counts from 1, so level 1 is index 0; 0, negative or beyond the hierarchy give
		// null.
		return level >= 1 && level <= hierarchy.size() ? hierarchy.get(level - 1) : null;
	}

	public List<Organization2> getChildren(ContextManager context, Connection connection)
	{
		return query(connection, SELECT_CHILDREN, id);
	}

	public static List<Organization2> getChildren(Organization2 parent, ContextManager context, Connection connection)
	{
		// A null parent gives an empty, immutable list.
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
		// The path is escaped so that characters special to LIKE in an id are not taken as
		// wildcards.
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
		// The context is passed as null; getDescendants uses only the connection.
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
		// Walking backwards keeps the indexes of unvisited entries stable while removing.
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
		// The code is tested before the name and children come in name order, so the first match
		// wins; a null key never matches.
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
		// A parent that is not found makes this organization a root: its path becomes its id
		// alone.
		String newPath = (newParent == null ? "" : newParent.getPath()) + id + PATH_SEPARATOR;
		// Descendants are read while this.path still holds the old prefix, which the substring
		// below strips.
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
					// The old prefix is cut off and the new one put in front: old "1/4/", child
					// "1/4/7/", new "2/4/" gives "2/4/7/".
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
		// The fields change only after both writes succeed, so a failure leaves this object as it
		// was.
		this.parentId = newParentId;
		this.path = newPath;
	}

	private static String likePrefix(String prefix)
	{
		// A backslash is put before each backslash, percent and underscore, then % is appended:
		// "a_1/" becomes "a\_1/%". Backslashes go first so the added ones are not doubled again.
		return prefix.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
	}

	@Override
	public boolean equals(Object o)
	{
		// Equality and hash use the id alone; other fields may differ between equal objects.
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
		// Only the first row is read; every setting gets an entry, holding null where there is no
		// row.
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
			// The connection comes from the current context, not the caller, and is handed back on
			// every path.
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
				// A row whose value is null still ends the search; only a missing row passes on to
				// the parent.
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
		// The walk stops at a null parent or when inherit is off; each level up costs a query and
		// a cache lookup.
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
		// A parent id with no row also makes the unit its own department.
		return parent == null ? this : parent;
	}

	// ------------------------------------------------------------------ details (OrganizationManager)

	private static final String DETAIL_COLUMNS = "type_id, is_private, locale_id, notification_template_id, theme_id, time_zone, "
			+ "manager_ids, administrator_ids, approver_ids, contact_ids, email_sender, email_reply_to, address, city, country, "
			+ "phone, email, active, external_id";

	private String typeId;
	private boolean privateOrganization;
	private Map<String, String> attributeValues = Collections.emptyMap();
	private Set<String> requiredAttributes = Collections.emptySet();
	private Set<String> hiddenAttributes = Collections.emptySet();
	private Set<String> readOnlyAttributes = Collections.emptySet();
	private SignatureSettings signatureSettings;
	private final Map<ESignatureConfig, Pair<String, String>> signatureConfigs = new EnumMap<>(ESignatureConfig.class);
	private List<String> policies = Collections.emptyList();
	private String locale;
	private String notificationTemplate;
	private String theme;
	private String timeZone;
	private String managerIds;
	private String administratorIds;
	private String approverIds;
	private String contactIds;
	private String emailSender;
	private String emailReplyTo;
	private String address;
	private String city;
	private String country;
	private String phone;
	private String email;
	private List<String> users = Collections.emptyList();
	private Map<String, String> customFields = Collections.emptyMap();
	private boolean active = true;
	private List<String> tags = Collections.emptyList();
	private String externalId;

	/**
	 * The organization of the given id with its details.
	 * @throws AppException where there is none
	 */
	public static Organization2 fetch(Connection connection, String id)
	{
		List<Organization2> found = query(connection, SELECT_BY_ID, id);
		if (found.isEmpty())
			throw new AppException("No organization " + id);
		Organization2 org = found.get(0);
		try (PreparedStatement ps = connection.prepareStatement("SELECT " + DETAIL_COLUMNS + " FROM organization WHERE org_id = ?"))
		{
			ps.setString(1, id);
			try (ResultSet rs = ps.executeQuery())
			{
				// Without a detail row the details keep their field defaults, active among them.
				if (rs.next())
				{
					org.typeId = rs.getString(1);
					org.privateOrganization = rs.getBoolean(2);
					org.locale = rs.getString(3);
					org.notificationTemplate = rs.getString(4);
					org.theme = rs.getString(5);
					org.timeZone = rs.getString(6);
					org.managerIds = rs.getString(7);
					org.administratorIds = rs.getString(8);
					org.approverIds = rs.getString(9);
					org.contactIds = rs.getString(10);
					org.emailSender = rs.getString(11);
					org.emailReplyTo = rs.getString(12);
					org.address = rs.getString(13);
					org.city = rs.getString(14);
					org.country = rs.getString(15);
					org.phone = rs.getString(16);
					org.email = rs.getString(17);
					org.active = rs.getBoolean(18);
					org.externalId = rs.getString(19);
				}
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
		return org;
	}

	/**
	 * Writes the organization's row: a new row where isNew, else its columns.
	 */
	public void save(Connection connection, boolean isNew)
	{
		// Both statements bind the same values in the same order, org_id last. The update replaces
		// every comma in DETAIL_COLUMNS with " = ?," to give "type_id = ?, is_private = ?, …,
		// external_id = ?".
		String sql = isNew
				? "INSERT INTO organization (parent_id, code, name, description, owner_id, path, " + DETAIL_COLUMNS + ", org_id) "
						+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
				: "UPDATE organization SET parent_id = ?, code = ?, name = ?, description = ?, owner_id = ?, path = ?, "
						+ DETAIL_COLUMNS.replace(",", " = ?,") + " = ? WHERE org_id = ?";
		try (PreparedStatement ps = connection.prepareStatement(sql))
		{
			// The nulls at positions 8 and 24 only fill the slots of is_private and active, which
			// are bound as booleans below.
			String[] values = { parentId, code, name, description, ownerId, path, typeId, null, locale, notificationTemplate,
					theme, timeZone, managerIds, administratorIds, approverIds, contactIds, emailSender, emailReplyTo, address,
					city, country, phone, email, null, externalId, id };
			for (int i = 0; i < values.length; i++)
				ps.setString(i + 1, values[i]);
			// These two bindings must come after the loop, which would otherwise set the two
			// columns to null.
			ps.setBoolean(8, privateOrganization);
			ps.setBoolean(24, active);
			ps.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Deletes the organization's row; whether there was one. */
	public boolean delete(Connection connection)
	{
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM organization WHERE org_id = ?"))
		{
			ps.setString(1, id);
			return ps.executeUpdate() > 0;
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The organization and all below it, the organization first. */
	public static List<Organization2> findDescendants(Connection connection, Organization2 organization)
	{
		return getSubtree(connection, organization);
	}

	/** The ids of the users of the organization and of those below it, each after the prefix. */
	public static Set<String> findUserIds(Connection connection, String orgId, String prefix)
	{
		// Insertion order follows user_id order, and a user counted twice appears once.
		Set<String> ids = new LinkedHashSet<String>();
		Organization2 org = query(connection, SELECT_BY_ID, orgId).stream().findFirst().orElse(null);
		// An unknown organization gives an empty set, not an error.
		if (org == null)
			return ids;
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT u.user_id FROM users u JOIN organization o ON o.org_id = u.organization_id WHERE o.path LIKE ? ORDER BY u.user_id"))
		{
			ps.setString(1, likePrefix(org.getPath()));
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
					ids.add(prefix + rs.getString(1));
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
		return ids;
	}

	/** Whether any user belongs to the organization of that path or to one below it. */
	public static boolean containsUsers(String path)
	{
		ContextManager context = ContextManager.current();
		Connection connection = context.getConnection();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT COUNT(*) FROM users u JOIN organization o ON o.org_id = u.organization_id WHERE o.path LIKE ?"))
		{
			ps.setString(1, likePrefix(path));
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() && rs.getInt(1) > 0;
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
	}

	/** Deletes every organization but those of the given ids (and the ids of the extra list, where given). */
	public static void deleteAllExcept(ContextManager context, Connection connection, Set<String> keptIds, List<String> alsoKept)
	{
		Set<String> kept = new LinkedHashSet<String>(keptIds);
		if (alsoKept != null)
			kept.addAll(alsoKept);
		StringBuilder sql = new StringBuilder("DELETE FROM organization");
		// With no ids to keep the WHERE clause is left out and every organization is deleted.
		if (!kept.isEmpty())
			sql.append(" WHERE org_id NOT IN (").append(String.join(", ", Collections.nCopies(kept.size(), "?"))).append(")");
		try (PreparedStatement ps = connection.prepareStatement(sql.toString()))
		{
			int i = 1;
			for (String id : kept)
				ps.setString(i++, id);
			ps.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The organizations the user is assigned to (table user_organizations). */
	public static List<String> getAssignedOrganizationIds(ContextManager context, Connection connection, User user)
	{
		List<String> ids = new ArrayList<String>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT org_id FROM user_organizations WHERE user_id = ? ORDER BY position"))
		{
			ps.setString(1, user.getId());
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
					ids.add(rs.getString(1));
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
		return ids;
	}

	/**
	 * The organizations the user may see: those assigned to the user and all below them, with the
	 * organizations above them where withAncestors; where implicit, the user's own organization
	 * counts as assigned too.
	 */
	public static List<String> getVisibleOrganizationIds(ContextManager context, Connection connection, User user,
			boolean withAncestors, boolean implicit) throws SQLException
	{
		Set<String> assigned = new LinkedHashSet<String>(getAssignedOrganizationIds(context, connection, user));
		// A user without an organization adds nothing here even where implicit.
		if (implicit && user.getOrganizationId() != null)
			assigned.add(user.getOrganizationId());
		// Overlapping subtrees would repeat ids; the linked set keeps each once, in order of first
		// appearance.
		Set<String> visible = new LinkedHashSet<String>();
		for (String id : assigned)
		{
			Organization2 org = load(context, connection, id);
			// Assigned ids with no organization row are skipped.
			if (org == null)
				continue;
			for (Organization2 each : org.getSubtree(context, connection))
				visible.add(each.getId());
			if (withAncestors)
				for (Organization2 each : org.getHierarchy(context, connection))
					visible.add(each.getId());
		}
		return new ArrayList<String>(visible);
	}

	/** The organizations above this one on its path, the root first, each with its id alone. */
	public List<Organization2> getAncestors()
	{
		List<Organization2> ancestors = new ArrayList<Organization2>();
		for (String part : path.split(PATH_SEPARATOR))
			if (!part.isEmpty() && !part.equals(id))
				ancestors.add(new Organization2(part));
		return ancestors;
	}

	/** The name the organization is listed under. */
	public String getLabel()
	{
		return name;
	}

	/**
	 * Puts the organization under the given parent, where one is given and differs from its own;
	 * with keepPath the path is left as it is. Whether the parent changed.
	 */
	public boolean changeParent(String newParentId, boolean keepPath)
	{
		// A null, empty or unchanged parent leaves everything as it is and answers false.
		if (newParentId == null || newParentId.isEmpty() || newParentId.equals(parentId))
			return false;
		// Only the descendants' rows are written here; this organization's new parent and path
		// stay in memory until save writes them.
		parentId = newParentId;
		if (!keepPath)
		{
			ContextManager context = ContextManager.current();
			Connection connection = context.getConnection();
			try
			{
				Organization2 newParent = load(context, connection, newParentId);
				// A parent that is not found is taken as a root, so its path is its id alone.
				String newPath = (newParent == null ? newParentId + PATH_SEPARATOR : newParent.getPath()) + id + PATH_SEPARATOR;
				List<Organization2> descendants = getDescendants(context, connection);
				try (PreparedStatement ps = connection.prepareStatement(UPDATE_PATH))
				{
					for (Organization2 each : descendants)
					{
						// The same rewrite as in moveTo: the old path prefix of each descendant is
						// replaced with the new one.
						ps.setString(1, newPath + each.getPath().substring(path.length()));
						ps.setString(2, each.getId());
						ps.addBatch();
					}
					ps.executeBatch();
				}
				path = newPath;
			}
			catch (SQLException e)
			{
				throw new IllegalStateException(e);
			}
			finally
			{
				context.releaseConnection(connection);
			}
		}
		return true;
	}

	public String getTypeId()
	{
		return typeId;
	}

	public void setTypeId(String typeId)
	{
		this.typeId = typeId;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public void setOwnerId(String ownerId)
	{
		this.ownerId = ownerId;
	}

	public boolean isPrivate()
	{
		return privateOrganization;
	}

	public void setPrivate(boolean privateOrganization)
	{
		this.privateOrganization = privateOrganization;
	}

	public void setAttributeValues(Map<String, String> values, Set<String> required, Set<String> hidden, Set<String> readOnly)
	{
		this.attributeValues = values;
		this.requiredAttributes = required;
		this.hiddenAttributes = hidden;
		this.readOnlyAttributes = readOnly;
	}

	public void setSignatureSettings(SignatureSettings signatureSettings)
	{
		this.signatureSettings = signatureSettings;
	}

	/** Sets whether the e-signature setting is on (a SignatureStatus code) and its value. */
	public void setSignatureConfig(ESignatureConfig config, String enabled, String value)
	{
		signatureConfigs.put(config, new Pair<String, String>(enabled, value));
	}

	public void setPolicies(List<String> policies)
	{
		this.policies = policies;
	}

	public void setLocale(String locale)
	{
		this.locale = locale;
	}

	public void setNotificationTemplate(String notificationTemplate)
	{
		this.notificationTemplate = notificationTemplate;
	}

	public void setTheme(String theme)
	{
		this.theme = theme;
	}

	public void setTimeZone(String timeZone)
	{
		this.timeZone = timeZone;
	}

	public String getManagerIds()
	{
		return managerIds;
	}

	public void setManagerIds(String managerIds)
	{
		this.managerIds = managerIds;
	}

	public String getAdministratorIds()
	{
		return administratorIds;
	}

	public void setAdministratorIds(String administratorIds)
	{
		this.administratorIds = administratorIds;
	}

	public String getApproverIds()
	{
		return approverIds;
	}

	public void setApproverIds(String approverIds)
	{
		this.approverIds = approverIds;
	}

	public String getContactIds()
	{
		return contactIds;
	}

	public void setContactIds(String contactIds)
	{
		this.contactIds = contactIds;
	}

	public void setEmailSender(String emailSender)
	{
		this.emailSender = emailSender;
	}

	public void setEmailReplyTo(String emailReplyTo)
	{
		this.emailReplyTo = emailReplyTo;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	/** The ids of the organization's users. */
	public List<String> getUsers()
	{
		return users;
	}

	public void setUsers(List<String> users)
	{
		this.users = users;
	}

	public void setCustomFields(Map<String, String> customFields)
	{
		this.customFields = customFields;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setTags(List<String> tags)
	{
		this.tags = tags;
	}

	public void setExternalId(String externalId)
	{
		this.externalId = externalId;
	}
}
