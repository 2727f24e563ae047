/*
 * Serves the user list in the newer users XML namespace by fetching it through
 * Users200510XmlService.getUsers and copying each object tree into the matching newer JAXB types.
 * The convert overloads form one pass: the list converter calls the per-user converter, which
 * calls the organization, attribute, role and gender converters. One ObjectFactory is created per
 * call to the list converter and is handed down to every nested converter that builds objects. The
 * service reports itself as hidden and belongs to the user actions category.
 */
package com.lorlator.servlet.xml;

import com.google.common.collect.ImmutableList;
import com.lorlator.api.action.ActionCategory;
import com.lorlator.api.descriptor.FieldSelector;
import com.netdimensions._2005._10.users.Attribute;
import com.netdimensions._2005._10.users.Organization;
import com.netdimensions._2005._10.users.User;
import com.netdimensions.xml.ns.users.Gender;
import com.netdimensions.xml.ns.users.ObjectFactory;
import com.netdimensions.xml.ns.users.Role;
import com.netdimensions.xml.ns.users.Users;

import java.net.URI;
import java.sql.SQLException;

import javax.xml.bind.JAXBException;

final class UsersXmlService extends XmlService {

	private static final String schemaUri = "";

	@Override
	public final ImmutableList<ImmutableList<FieldSelector>> formsWithoutFieldSelectors() {
		return ImmutableList.of(ImmutableList.<FieldSelector>of());
	}

	@Override
	public final Object execute(XmlServiceContext context) throws JAXBException, SQLException {
		// Runs the older service's query and then maps the result, so JAXB and SQL failures
		// propagate unchanged.
		return convert(Users200510XmlService.getUsers(context));
	}

	static final Users convert(com.netdimensions._2005._10.users.Users usersBefore) {
		ObjectFactory objectFactory = new ObjectFactory();
		Users usersAfter = objectFactory.createUsers();

		// Appending in loop order keeps users in the same order as the source list.
		for (User user : usersBefore.getUser()) {
			usersAfter.getUser().add(convert(objectFactory, user));
		}

		return usersAfter;
	}

	private final static com.netdimensions.xml.ns.users.User convert(ObjectFactory objectFactory,
			User user) {
		com.netdimensions.xml.ns.users.User userAfter = objectFactory.createUser();
		userAfter.setEmail(user.getEmail());
		userAfter.setFamilyName(user.getFamilyName());
		// Gender goes through its own converter because the two namespaces use distinct enum
		// types.
		userAfter.setGender(convert(user.getGender()));
		userAfter.setGivenName(user.getGivenName());
		userAfter.setId(user.getId());
		userAfter.setLocale(user.getLocale());
		userAfter.setOtherName(user.getOtherName());
		userAfter.setRole(convert(objectFactory, user.getRole()));

		// Organizations and attributes are copied one at a time into the new lists, keeping their
		// source order.
		for (Organization organization : user.getOrganization()) {
			userAfter.getOrganization().add(convert(objectFactory, organization));
		}

		for (Attribute attribute : user.getAttribute()) {
			userAfter.getAttribute().add(convert(objectFactory, attribute));
		}

		return userAfter;
	}

	private final static com.netdimensions.xml.ns.users.Attribute convert(ObjectFactory objectFactory,
			Attribute attribute) {
		com.netdimensions.xml.ns.users.Attribute attributeAfter = objectFactory.createAttribute();
		attributeAfter.setCode(attribute.getCode());
		attributeAfter.setDescription(attribute.getDescription());
		return attributeAfter;
	}

	private final static com.netdimensions.xml.ns.users.Organization convert(ObjectFactory objectFactory,
			Organization organization) {
		com.netdimensions.xml.ns.users.Organization organizationAfter = objectFactory.createOrganization();
		organizationAfter.setId(organization.getId());
		organizationAfter.setName(organization.getName());
		return organizationAfter;
	}

	private final static Role convert(ObjectFactory objectFactory,
			com.netdimensions._2005._10.users.Role role) {
		Role roleAfter = objectFactory.createRole();
		roleAfter.setId(role.getId());
		roleAfter.setName(role.getName());
		return roleAfter;
	}

	/**
	 * Compares by identity, mapping FEMALE and MALE to their counterparts. Any other value,
	 * including null, leaves the result null.
	 */
	private final static Gender convert(com.netdimensions._2005._10.users.Gender genderBefore) {
		Gender genderAfter = null;

		if (genderBefore == com.netdimensions._2005._10.users.Gender.FEMALE) {
			genderAfter = Gender.FEMALE;
		} else if (genderBefore == com.netdimensions._2005._10.users.Gender.MALE) {
			genderAfter = Gender.MALE;
		}

		return genderAfter;
	}

	@Override
	public final String descriptionKey() {
		return "";
	}

	@Override
	public final boolean hidden() {
		return true;
	}

	@Override
	public final URI schema() {
		// Builds the URI from the constant on each call. URI.create throws
		// IllegalArgumentException if the string is not a valid URI.
		return URI.create(schemaUri);
	}

	@Override
	public final ActionCategory category() {
		return ActionCategory.USER_ACTIONS;
	}

}
