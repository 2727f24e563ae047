package com.lorlator.appl.rules.model;

import com.lorlator.appl.user.name.PersonName;

import java.util.Objects;

/**
 * A user named in a report: the user's id and name. Two entries of the same user are equal.
 */
public class UserNameEntry {

	private final PersonName name;
	private final String userId;

	public UserNameEntry(final PersonName name, final String userId) {
		this.name = name;
		this.userId = userId;
	}

	public PersonName getName() {
		return name;
	}

	public String getUserId() {
		return userId;
	}

	@Override
	public boolean equals(final Object o) {
		// Only the user id counts, so entries with different names but the same id are equal, and
		// so are two null ids.
		return o instanceof UserNameEntry && Objects.equals(userId, ((UserNameEntry) o).userId);
	}

	@Override
	public int hashCode() {
		// Hashes the id alone, to agree with equals.
		return Objects.hashCode(userId);
	}
}
