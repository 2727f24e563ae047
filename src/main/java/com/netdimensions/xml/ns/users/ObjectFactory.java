/*
 * Gives JAXB and callers a no-argument factory for the Users, User, Role, Organization and
 * Attribute types; each method only returns a new, empty instance.
 */
package com.netdimensions.xml.ns.users;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the elements of the users document.
 */
@XmlRegistry
public class ObjectFactory {

	public Users createUsers() {
		return new Users();
	}

	public User createUser() {
		return new User();
	}

	public Role createRole() {
		return new Role();
	}

	public Organization createOrganization() {
		return new Organization();
	}

	public Attribute createAttribute() {
		return new Attribute();
	}
}
