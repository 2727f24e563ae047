package com.netdimensions._2010._08.users;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The users document of August 2010: the users of a site.
 */
@XmlRootElement(name = "users")
@XmlAccessorType(XmlAccessType.FIELD)
public class Users {

	/**
	 * Each user element adds one entry. No element name is given, so the field name user is used.
	 */
	protected List<User> user;

	/** The users, a live list. */
	public List<User> getUser() {
		if (user == null) {
			user = new ArrayList<User>();
		}
		return user;
	}
}
