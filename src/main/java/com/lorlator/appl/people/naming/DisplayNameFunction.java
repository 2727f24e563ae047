package com.lorlator.appl.people.naming;

import com.google.common.base.Function;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;

/**
 * The name of a user as shown, in the given name format.
 */
public class DisplayNameFunction implements Function<UserName, String> {

	private final NameFormat nameFormat;

	public DisplayNameFunction(final NameFormat nameFormat) {
		this.nameFormat = nameFormat;
	}

	@Override
	public String apply(final UserName name) {
		// The layout is entirely up to the NameFormat given, so one function formats every name
		// the same way.
		return nameFormat.formatName(name);
	}
}
