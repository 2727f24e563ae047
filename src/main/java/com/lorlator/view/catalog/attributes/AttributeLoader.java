package com.lorlator.view.catalog.attributes;

import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.newreports.ReportContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Loads the dynamic attributes defined for a kind of object.
 */
public final class AttributeLoader {

	/**
	 * Only static methods; not meant to be instantiated.
	 */
	private AttributeLoader() {
	}

	/** The active attributes of the scope, in their order. */
	public static List<DynamicAttribute> load(final ContextManager context, final Connection connection, final User user,
			final AttributeScope scope) throws SQLException {
		final List<DynamicAttribute> attributes = new ArrayList<DynamicAttribute>();
		// Only active rows. Code breaks ties in sort_order, so the order is stable.
		try (PreparedStatement statement = connection.prepareStatement("SELECT attribute_id, code, attribute_type FROM dynamic_attributes"
				+ " WHERE scope = ? AND active = 1 ORDER BY sort_order, code")) {
			// The scope is matched by its enum constant name, so renaming a constant changes which
			// rows match.
			statement.setString(1, scope.name());
			try (ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					attributes.add(new DynamicAttribute(rows.getString(1), rows.getString(2), AttributeType.fromString(rows.getString(3))));
				}
			}
		}
		return attributes;
	}

	/** The values the user holds for the given attributes of the scope, by attribute id. */
	public static Map<String, String> load(final Connection connection, final ContextManager context, final User user,
			final java.util.Collection<DynamicAttribute> attributes, final AttributeScope scope) {
		// No user gives an empty map that the caller can still change.
		final Map<String, String> values = new java.util.HashMap<String, String>();
		if (user == null) {
			return values;
		}
		// Rows for attributes of the scope that are not in the given collection are dropped.
		final List<String> ids = new ArrayList<String>();
		for (final DynamicAttribute attribute : attributes) {
			ids.add(attribute.getAttributeId());
		}
		try (PreparedStatement statement = connection.prepareStatement("SELECT v.attribute_id, v.attribute_value FROM dynamic_attribute_values v"
				+ " JOIN dynamic_attributes a ON a.attribute_id = v.attribute_id WHERE v.owner_id = ? AND a.scope = ?")) {
			statement.setString(1, user.getUserId());
			statement.setString(2, scope.name());
			try (ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					if (ids.contains(rows.getString(1))) {
						values.put(rows.getString(1), rows.getString(2));
					}
				}
			}
		} catch (final SQLException e) {
			// SQL failures come back unchecked, unlike the other load.
			throw new IllegalStateException(e);
		}
		return values;
	}

	/** The active attributes of the scope, in their order, as a report in the locale given lists them. */
	public static List<DynamicAttribute> loadAttributes(final Connection connection, final ContextManager context, final Locale locale,
			final AttributeScope scope) {
		try {
			// No user is passed; the result is the same as load for the scope.
			return load(context, connection, null, scope);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** Those of the given attributes of the scope that are shown to the user (or to anyone, for no user). */
	public static List<DynamicAttribute> filterVisible(final Connection connection, final ContextManager context, final User user,
			final List<DynamicAttribute> attributes, final AttributeScope scope) {
		return filterForUser(connection, context, user, attributes, scope);
	}

	/** The user's permission on each of the attributes of the scope, by attribute id: granted where the user is offered it. */
	public static Map<String, com.lorlator.appl.permission.ObjectPermission> loadPermissions(final Connection connection,
			final ContextManager context, final User user, final java.util.Collection<DynamicAttribute> attributes, final AttributeScope scope) {
		// filterForUser returns the very instances it was given, so the contains below finds them
		// even if equality is by identity.
		final List<DynamicAttribute> offered = filterForUser(connection, context, user, new ArrayList<DynamicAttribute>(attributes), scope);
		// A linked map keeps the order of the given attributes.
		final Map<String, com.lorlator.appl.permission.ObjectPermission> permissions = new java.util.LinkedHashMap<String, com.lorlator.appl.permission.ObjectPermission>();
		for (final DynamicAttribute attribute : attributes) {
			// Permission value "1" where offered, null otherwise; every given attribute gets an
			// entry.
			permissions.put(attribute.getAttributeId(), new com.lorlator.appl.permission.ObjectPermission(0, attribute.getAttributeId(),
					com.lorlator.objects.ObjectType.MODULE_ATTRIBUTE, offered.contains(attribute) ? "1" : null, null));
		}
		return permissions;
	}

	/** Those of the given attributes of the scope that the user is offered. */
	public static List<DynamicAttribute> filterForUser(final Connection connection, final ContextManager context, final User user,
			final List<DynamicAttribute> attributes, final AttributeScope scope) {
		final List<String> offered = new ArrayList<String>();
		try {
			// Offered means active in the scope. Attributes that are inactive or belong to another
			// scope are dropped, and the given order is kept.
			for (final DynamicAttribute attribute : load(context, connection, user, scope)) {
				offered.add(attribute.getAttributeId());
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		final List<DynamicAttribute> filtered = new ArrayList<DynamicAttribute>();
		for (final DynamicAttribute attribute : attributes) {
			if (offered.contains(attribute.getAttributeId())) {
				filtered.add(attribute);
			}
		}
		return filtered;
	}

	/**
	 * Puts the scope's attributes into the list and the values the objects hold for them into
	 * the map, each under the owner's id followed by the attribute's id.
	 */
	public static void load(final ReportContext context, final AttributeScope scope, final List<DynamicAttribute> attributes,
			final Map<String, String> values) throws SQLException {
		// Appends to the list without clearing it.
		attributes.addAll(load(context.getContextManager(), context.getConnection(), context.getCurrentUser(), scope));
		try (PreparedStatement statement = context.getConnection().prepareStatement("SELECT v.owner_id, v.attribute_id, v.attribute_value"
				+ " FROM dynamic_attribute_values v JOIN dynamic_attributes a ON a.attribute_id = v.attribute_id WHERE a.scope = ?")) {
			statement.setString(1, scope.name());
			try (ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					// The key is the owner id directly followed by the attribute id: owner "12"
					// and attribute "7" give "127". A later row with an equal key replaces the
					// earlier one. Values of every owner are read.
					values.put(rows.getString(1) + rows.getString(2), rows.getString(3));
				}
			}
		}
	}
}
