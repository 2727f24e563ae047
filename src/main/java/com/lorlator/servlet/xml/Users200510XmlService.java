/*
 * Builds the users document with two queries. The first builds every user, with the role and
 * organization joined to it, in user id order. The second reads all attribute rows and attaches
 * each to its user through an id map filled by the first pass. Attribute rows whose user id did
 * not come back from the first query are dropped.
 */
package com.lorlator.servlet.xml;

import com.netdimensions._2005._10.users.Attribute;
import com.netdimensions._2005._10.users.Gender;
import com.netdimensions._2005._10.users.ObjectFactory;
import com.netdimensions._2005._10.users.Organization;
import com.netdimensions._2005._10.users.Role;
import com.netdimensions._2005._10.users.User;
import com.netdimensions._2005._10.users.Users;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The users document of October 2005: every user of the site with role, organization and
 * attributes.
 */
final class Users200510XmlService {

	private static final String SELECT_USERS = "SELECT u.user_id, u.last_name, u.first_name, u.middle_name, u.gender, "
			+ "u.email, u.language_id, u.role_name, r.title, u.organization_id, o.name FROM users u "
			+ "LEFT JOIN roles r ON r.role_name = u.role_name LEFT JOIN organization o ON o.org_id = u.organization_id "
			+ "ORDER BY u.user_id";

	private static final String SELECT_ATTRIBUTES = "SELECT user_id, attribute_key, attribute_value FROM user_attributes "
			+ "ORDER BY user_id, attribute_key";

	private Users200510XmlService() {
	}

	static Users getUsers(XmlServiceContext context) throws SQLException {
		final ObjectFactory factory = new ObjectFactory();
		final Users users = factory.createUsers();
		// Maps each user id to the User built for it, so the attribute pass finds users without
		// another query; a repeated id keeps only the last User in the map.
		final Map<String, User> byId = new HashMap<String, User>();
		try (PreparedStatement statement = context.connection.prepareStatement(SELECT_USERS);
				ResultSet rs = statement.executeQuery()) {
			while (rs.next()) {
				final User user = factory.createUser();
				user.setId(rs.getString(1));
				user.setFamilyName(rs.getString(2));
				user.setGivenName(rs.getString(3));
				user.setOtherName(rs.getString(4));
				// gender codes M and F as the user form stores them
				if ("F".equalsIgnoreCase(rs.getString(5))) {
					user.setGender(Gender.FEMALE);
				} else if ("M".equalsIgnoreCase(rs.getString(5))) {
					user.setGender(Gender.MALE);
				}
				user.setEmail(rs.getString(6));
				user.setLocale(rs.getString(7));
				// A role is always set, even when role_name is null or matches no roles row; its
				// id or name then stays null.
				final Role role = factory.createRole();
				role.setId(rs.getString(8));
				role.setName(rs.getString(9));
				user.setRole(role);
				// Organization is a left join, so a user without an organization id gets no
				// organization entry rather than an empty one.
				if (rs.getString(10) != null) {
					final Organization organization = factory.createOrganization();
					organization.setId(rs.getString(10));
					organization.setName(rs.getString(11));
					user.getOrganization().add(organization);
				}
				users.getUser().add(user);
				byId.put(user.getId(), user);
			}
		}
		try (PreparedStatement statement = context.connection.prepareStatement(SELECT_ATTRIBUTES);
				ResultSet rs = statement.executeQuery()) {
			while (rs.next()) {
				// Rows come ordered by user and then by key, so each user's attribute list is
				// filled in key order.
				final User user = byId.get(rs.getString(1));
				if (user != null) {
					final Attribute attribute = factory.createAttribute();
					attribute.setCode(rs.getString(2));
					attribute.setDescription(rs.getString(3));
					user.getAttribute().add(attribute);
				}
			}
		}
		return users;
	}
}
