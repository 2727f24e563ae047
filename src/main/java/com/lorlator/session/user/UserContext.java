package com.lorlator.session.user;

import com.lorlator.appl.user.name.NameFormat;

import java.io.Serializable;

/**
 * The viewing user's side of a lookup: how the names of the records a reference points to are
 * shown to that user.
 */
public class UserContext implements Serializable {
	private static final long serialVersionUID = 1L;

	private final NameFormat nameFormat;

	public UserContext(NameFormat nameFormat) {
		this.nameFormat = nameFormat;
	}

	public NameFormat getNameFormat() {
		return nameFormat;
	}
}
