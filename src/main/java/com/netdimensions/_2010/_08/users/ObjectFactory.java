package com.netdimensions._2010._08.users;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the elements of the users document of August 2010.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Each method returns a new, empty object with every field unset.
	 */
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
