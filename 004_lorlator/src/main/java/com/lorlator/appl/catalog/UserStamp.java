/*
 * Pairs a user name with a timestamp. CatalogService builds one for each distinct row owner, and
 * the timestamp is null when no matching transcript stamp was found.
 */
package com.lorlator.appl.catalog;

import com.lorlator.appl.user.name.UserName;

import java.sql.Timestamp;

public class UserStamp {
	private UserName userName;
	private Timestamp timestamp;

	public UserStamp(UserName userName, Timestamp timestamp) {
		this.userName = userName;
		this.timestamp = timestamp;
	}

	public UserName getUserName() {
		return this.userName;
	}

	public void setUserName(UserName name) {
		this.userName = name;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public Timestamp getTimestamp() {
		return this.timestamp;
	}
}
