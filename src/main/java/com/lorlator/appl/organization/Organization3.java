/*
 * Loads organizations from the organizations table and walks the tree their parent ids form. Every
 * read goes through query. It selects the COLUMNS list under one condition, orders rows by name
 * and maps each row with read. SQL errors surface as IllegalStateException. The tree methods build
 * on getChildren and fetch and issue one query per organization visited, so large subtrees cost
 * many round trips. Each instance loads its review policy on first use and keeps it, and moveTo
 * writes the new parent to the database before changing the field.
 */
package com.lorlator.appl.organization;

import com.google.common.base.Function;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An organization of the organization tree, as stored in the organizations table. The root has
 * no parent; the level of an organization is the number of organizations above it.
 */
public class Organization3 {

	/**
	 * Must name every column that read() fetches by name, since a column missing here makes
	 * rs.getString throw on each load.
	 */
	private static final String COLUMNS = "org_id, parent_id, code, name, path, contact, description, email, phone, external_id, status, purchase_enabled";

	private static String[] tokens;

	/** The id of an organization. */
	public static final Function<Organization3, String> TO_ID = new Function<Organization3, String>() {
		// Maps an organization to its id, so Guava transforms can turn organization lists into id
		// lists.
		@Override
		public String apply(final Organization3 org) {
			return org.getId();
		}
	};

	private String id;
	private String parentId;
	private String code;
	private String name;
	private String path;
	private String contact;
	private String description;
	private String email;
	private String phone;
	private String externalId;
	private String status;

	/**
	 * Sets only the four identifying fields; the others stay null and purchaseEnabled stays false
	 * until read() fills them from a row.
	 */
	public Organization3(final String id, final String parentId, final String code, final String name) {
		this.id = id;
		this.parentId = parentId;
		this.code = code;
		this.name = name;
	}

	// ------------------------------------------------------------------ loading

	private static Organization3 read(final ResultSet rs) throws SQLException {
		// Builds the object from the current row only; the caller owns the ResultSet and moves it
		// forward.
		final Organization3 org = new Organization3(rs.getString("org_id"), rs.getString("parent_id"), rs.getString("code"), rs.getString("name"));
		org.path = rs.getString("path");
		org.contact = rs.getString("contact");
		org.description = rs.getString("description");
		org.email = rs.getString("email");
		org.phone = rs.getString("phone");
		org.externalId = rs.getString("external_id");
		org.status = rs.getString("status");
		// JDBC getBoolean yields false for a NULL column, so a row without a value reads as not
		// purchase enabled.
		org.purchaseEnabled = rs.getBoolean("purchase_enabled");
		return org;
	}

	/**
	 * The where text goes into the SQL as given, so callers pass fixed conditions with at most one
	 * ? placeholder. A null value binds nothing, which suits conditions such as parent_id IS NULL.
	 * Rows come ordered by name, and that order decides which row the single-result lookups
	 * return.
	 */
	private static List<Organization3> query(final Connection connection, final String where, final String value) {
		final List<Organization3> result = new ArrayList<Organization3>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT " + COLUMNS + " FROM organizations WHERE " + where + " ORDER BY name")) {
			if (value != null) {
				ps.setString(1, value);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(read(rs));
				}
			}
		} catch (SQLException e) {
			// Wrapping in an unchecked exception lets the public methods here declare no
			// SQLException.
			throw new IllegalStateException(e);
		}
		return result;
	}

	/** The organization with that id; null where there is none. */
	public static Organization3 fetch(final Connection connection, final String id) {
		// Returning early for a null id means a walk up the tree ends at an organization whose
		// parentId is null, without a query.
		if (id == null) {
			return null;
		}
		final List<Organization3> found = query(connection, "org_id = ?", id);
		// With several rows for one id, the first in name order would be returned.
		return found.isEmpty() ? null : found.get(0);
	}

	public static Organization3 load(final ContextManager context, final Connection connection, final String id) {
		// Delegates to fetch with the same connection and id; get below does the same.
		return fetch(connection, id);
	}

	public static Organization3 get(final ContextManager context, final Connection connection, final String id) {
		return fetch(connection, id);
	}

	public static List<Organization3> findByCode(final Connection connection, final String code) {
		// All organizations with that code, ordered by name; an empty list where none has it.
		return query(connection, "code = ?", code);
	}

	/** The organization of that name; null where there is none. */
	public static Organization3 findByName(final ContextManager context, final Connection connection, final String name) {
		final List<Organization3> found = query(connection, "name = ?", name);
		// Names need not be unique in this query; with several matches, the first in name order is
		// returned.
		return found.isEmpty() ? null : found.get(0);
	}

	/** The root of the tree: the organization without a parent; null for an empty tree. */
	public static Organization3 getRoot(final Connection connection) {
		// Passes null so no parameter is bound; where several rows have no parent, the first by
		// name is taken as the root.
		final List<Organization3> roots = query(connection, "parent_id IS NULL", null);
		return roots.isEmpty() ? null : roots.get(0);
	}

	public static Organization3 getRootOrganization(final Connection connection) {
		return getRoot(connection);
	}

	public static String[] tokens() {
		return tokens;
	}

	public static String[] getKeys() {
		return tokens;
	}

	// ------------------------------------------------------------------ tree

	public List<Organization3> getChildren(final ContextManager context, final Connection connection) {
		// Direct children only, ordered by name, found by matching this id against parent_id.
		return query(connection, "parent_id = ?", id);
	}

	public List<Organization3> getSubOrganizations(final ContextManager context, final Connection connection) {
		return getChildren(context, connection);
	}

	/** The children of all the given organizations, in order. */
	public static List<Organization3> getChildren(final List<Organization3> parents, final ContextManager context, final Connection connection) {
		final List<Organization3> children = new ArrayList<Organization3>();
		for (Organization3 parent : parents) {
			// One query per parent; a parent listed twice contributes its children twice.
			children.addAll(parent.getChildren(context, connection));
		}
		return children;
	}

	/** All organizations below this one, depth first. */
	public List<Organization3> getDescendants(final ContextManager context, final Connection connection) {
		// Builds a pre-order list in which each child comes right before its own descendants. For
		// A with children B and C, and D under C, A.getDescendants gives B, C, D. Each
		// organization visited costs one children query.
		final List<Organization3> result = new ArrayList<Organization3>();
		for (Organization3 child : getChildren(context, connection)) {
			result.add(child);
			result.addAll(child.getDescendants(context, connection));
		}
		return result;
	}

	public static List<Organization3> getDescendants(final Organization3 org, final ContextManager context, final Connection connection) {
		return org.getDescendants(context, connection);
	}

	/** The organization and all below it. */
	public static List<Organization3> findSubtree(final Connection connection, final Organization3 org) {
		final List<Organization3> result = new ArrayList<Organization3>();
		// The organization itself comes first, followed by its descendants in getDescendants
		// order.
		result.add(org);
		result.addAll(org.getDescendants(null, connection));
		return result;
	}

	/**
	 * The ids of the organization given and all below it that have no children.
	 */
	public static Set<String> collectIds(final Connection connection, final String id, final String prefix) {
		// LinkedHashSet keeps the subtree order and drops duplicate ids.
		final Set<String> ids = new LinkedHashSet<String>();
		final Organization3 org = fetch(connection, id);
		// An unknown or null id gives an empty set.
		if (org != null) {
			for (Organization3 o : findSubtree(connection, org)) {
				// Queries each organization's children again to decide whether it is a leaf. For A
				// with children B and C, and D under C, only B and D qualify, giving prefix+B and
				// prefix+D. An organization with no children yields just its own id.
				if (o.getChildren(null, connection).isEmpty()) {
					ids.add(prefix + o.id);
				}
			}
		}
		return ids;
	}

	/** The organization's child with that code; null where it has none. */
	public Organization3 findChild(final ContextManager context, final Connection connection, final String childCode) {
		for (Organization3 child : getChildren(context, connection)) {
			// Null child codes never match and a null childCode matches nothing; the first child
			// by name with that code wins.
			if (child.code != null && child.code.equals(childCode)) {
				return child;
			}
		}
		return null;
	}

	/** The organizations above this one, the parent first and the root last. */
	public List<Organization3> getAncestors(final ContextManager context, final Connection connection) {
		final List<Organization3> ancestors = new ArrayList<Organization3>();
		// Starts at the parent, so the organization itself is never in the list.
		Organization3 current = fetch(connection, parentId);
		// contains relies on equals by id. If parent ids lead back to an organization already
		// collected, the walk stops there instead of looping.
		while (current != null && !ancestors.contains(current)) {
			ancestors.add(current);
			current = fetch(connection, current.parentId);
		}
		return ancestors;
	}

	/** The number of organizations above this one: 0 for the root. */
	public int getLevel(final ContextManager context, final Connection connection) {
		// One fetch per ancestor; a child of the root has only the root above it, giving 1.
		return getAncestors(context, connection).size();
	}

	public int depth(final ContextManager context, final Connection connection) {
		return getLevel(context, connection);
	}

	/**
	 * The organization above this one on the given level (0 the root); this one when it is on
	 * that level, null when it is above it.
	 */
	public Organization3 getAncestor(final ContextManager context, final Connection connection, final int level) {
		final List<Organization3> ancestors = getAncestors(context, connection);
		final int own = ancestors.size();
		// With three ancestors, own is 3: level 3 returns this, and level 4 or -1 returns null.
		if (level == own) {
			return this;
		}
		if (level > own || level < 0) {
			return null;
		}
		// The ancestors run from parent to root, so the level counts from the end. With ancestors
		// [P, G, R], level 0 takes index 2 (R) and level 2 takes index 0 (P).
		return ancestors.get(own - 1 - level);
	}

	/** The parent organization; null for the root. */
	public Organization3 parent(final User user, final Connection connection) {
		// Fetches again on each call; a null parentId returns null without a query.
		return fetch(connection, parentId);
	}

	/** Moves the organization under another parent. */
	public void moveTo(final ContextManager context, final Connection connection, final String newParentId) {
		// Only parent_id changes in the row; the other columns, path included, stay as they are.
		try (PreparedStatement ps = connection.prepareStatement("UPDATE organizations SET parent_id = ? WHERE org_id = ?")) {
			ps.setString(1, newParentId);
			ps.setString(2, id);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// Reached only after the update succeeded, so on an SQL error the object keeps its old
		// parent.
		parentId = newParentId;
	}

	public boolean isTopLevel() {
		// The same test getRoot makes in SQL: no parent id.
		return parentId == null;
	}

	// ------------------------------------------------------------------ record

	public String getId() {
		return id;
	}

	public String getKey() {
		return id;
	}

	public String getParentId() {
		return parentId;
	}

	/**
	 * Changes only this object; moveTo is what writes a new parent to the database.
	 */
	public void setParentId(final String parentId) {
		this.parentId = parentId;
	}

	public String getParentKey() {
		return parentId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(final String path) {
		this.path = path;
	}

	public String getContact() {
		return contact;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setEmail(final String email) {
		this.email = email;
	}

	public void setPhone(final String phone) {
		this.phone = phone;
	}

	public void setExternalId(final String externalId) {
		this.externalId = externalId;
	}

	public void setStatus(final String status) {
		this.status = status;
	}

	@Override
	public boolean equals(final Object o) {
		// Equality holds only when this id is non-null and equal to the other's id; an
		// organization whose id is null is equal to no object.
		return o instanceof Organization3 && id != null && id.equals(((Organization3) o).id);
	}

	@Override
	public int hashCode() {
		// A hash of 0 for a null id keeps hashCode consistent with equals, which compares ids
		// alone.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		// Shows only the name, which may be null.
		return name;
	}

	/** Whether members may buy courses on the organization's account (column purchase_enabled). */
	private boolean purchaseEnabled;

	public boolean isPurchaseEnabled() {
		return purchaseEnabled;
	}

	/** The organization's transcript review policy, loaded on first use. */
	private OrganizationReviewPolicy policy;

	public OrganizationReviewPolicy getPolicy() {
		// Loaded once per instance. load never returns null, so a missing row caches a disabled
		// policy and later calls skip the database.
		if (policy == null) {
			// Uses a connection from the current context rather than one from the caller, and the
			// finally returns it even when loading throws.
			final ContextManager context = ContextManager.current();
			final Connection connection = context.getConnection();
			try {
				policy = OrganizationReviewPolicy.load(connection, id);
			} finally {
				context.releaseConnection(connection);
			}
		}
		return policy;
	}

	public com.lorlator.learning.model.activity.status.CompletionStatus getTopStatus() {
		// These three getters delegate to the policy and load it first if needed; for an
		// organization without a policy row they return null.
		return getPolicy().getTopStatus();
	}

	public com.lorlator.learning.model.activity.status.CompletionStatus getBottomStatus() {
		return getPolicy().getBottomStatus();
	}

	public com.lorlator.learning.model.activity.status.CompletionStatus getDefaultStatus() {
		return getPolicy().getDefaultStatus();
	}
}
