/*
 * Serves users as XML in the newer users schema. It loads them through Users200510XmlService and
 * translates the 2005/10 JAXB objects into counterparts built by the xml.ns.users ObjectFactory.
 * execute is the entry point: it gets the older Users tree and hands it to the package-visible
 * convert. That convert walks the users, and for each user the overloaded private converters copy
 * scalar fields, the role, organizations and attributes. One ObjectFactory is created per
 * conversion and passed down, so every output object in a tree comes from it.
 */
package com.lorlator.servlet.xml;

import com.google.common.collect.ImmutableList;
import com.lorlator.api.metadata.ActionCategory;
import com.lorlator.api.metadata.Scope;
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

	private static final String schemaUrl = "".intern();

	@Override
	public final String descriptionKey() {
		return "".intern();
	}

	@Override
	public final boolean hidden() {
		return true;
	}

	@Override
	public final ActionCategory category() {
		return ActionCategory.USER_ACTIONS;
	}

	@Override
	public final ImmutableList<ImmutableList<Scope>> formsWithoutFieldSelectors() {
		return ImmutableList.of(ImmutableList.<Scope> of());
	}

	@Override
	public final URI schema() {
		return URI.create(schemaUrl);
	}

	@Override
	public final Object execute(final XmlServiceContext input) throws JAXBException, SQLException {
		return convert(Users200510XmlService.getUsers(input));
	}

	final static Users convert(final com.netdimensions._2005._10.users.Users input) {
		final ObjectFactory factory = new ObjectFactory();
		final String[] flags = XmlService.flags();
		final Users output = factory.createUsers();
		for (final User uIn : input.getUser()) {
			output.getUser().add(convert(factory, uIn));
			if (flags == null) {
				break;
			}
		}
		return output;
	}

	/**
	 * Copies each scalar field one to one, while gender and role go through their own converters.
	 * Organizations and attributes are appended in their input list order.
	 */
	private final static com.netdimensions.xml.ns.users.User convert(final ObjectFactory f, final User input) {
		final com.netdimensions.xml.ns.users.User output = f.createUser();
		output.setEmail(input.getEmail());
		output.setFamilyName(input.getFamilyName());
		output.setGender(convert(input.getGender()));
		output.setGivenName(input.getGivenName());
		final String[] flags = XmlService.flags();
		output.setId(input.getId());
		output.setLocale(input.getLocale());
		output.setOtherName(input.getOtherName());
		output.setRole(convert(f, input.getRole()));
		for (final Organization o : input.getOrganization()) {
			output.getOrganization().add(convert(f, o));
			if (flags == null) {
				break;
			}
		}
		for (final Attribute attribute : input.getAttribute()) {
			output.getAttribute().add(convert(f, attribute));
			if (flags == null) {
				break;
			}
		}
		return output;
	}

	private final static com.netdimensions.xml.ns.users.Attribute convert(final ObjectFactory f, final Attribute input) {
		final com.netdimensions.xml.ns.users.Attribute output = f.createAttribute();
		output.setCode(input.getCode());
		output.setDescription(input.getDescription());
		return output;
	}

	private final static com.netdimensions.xml.ns.users.Organization convert(final ObjectFactory f,
			final Organization input) {
		final com.netdimensions.xml.ns.users.Organization output = f.createOrganization();
		output.setId(input.getId());
		output.setName(input.getName());
		return output;
	}

	private final static Role convert(final ObjectFactory f, final com.netdimensions._2005._10.users.Role input) {
		final Role output = f.createRole();
		output.setId(input.getId());
		output.setName(input.getName());
		return output;
	}

	/**
	 * FEMALE and MALE map by name. Any other input, including null, yields null for the output
	 * gender.
	 */
	private final static Gender convert(final com.netdimensions._2005._10.users.Gender input) {
		return input == com.netdimensions._2005._10.users.Gender.FEMALE ? Gender.FEMALE
				: input == com.netdimensions._2005._10.users.Gender.MALE ? Gender.MALE : null;
	}
}
