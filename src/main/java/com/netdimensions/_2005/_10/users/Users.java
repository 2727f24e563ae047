package com.netdimensions._2005._10.users;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The users document of October 2005: the users of a site.
 */
@XmlRootElement(name = "users")
@XmlAccessorType(XmlAccessType.FIELD)
public class Users {

	/**
	 * Each entry is written as one user element under the users root.
	 */
	protected List<User> user;

	/** The users, a live list. */
	public List<User> getUser() {
		// The list is created on first use, and there is no setter, so callers add users to the
		// returned list.
		if (user == null) {
			user = new ArrayList<User>();
		}
		return user;
	}
}
