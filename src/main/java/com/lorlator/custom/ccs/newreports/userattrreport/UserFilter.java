/*
 * Fills the user query's placeholders in order: the group id at index 1, then each attribute from
 * index 2 upward in the set's iteration order, so three attributes fill 2, 3 and 4.
 */
package com.lorlator.custom.ccs.newreports.userattrreport;

import com.lorlator.jdbc.ParameterSetter;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Set;

/**
 * Binds the user query's parameters: the group, then the user attributes chosen (if any).
 */
final class UserFilter implements ParameterSetter {

	private final String groupId;
	private final Set<String> userAttributes;

	UserFilter(String groupId, Set<String> userAttributes) {
		this.groupId = groupId;
		this.userAttributes = userAttributes;
	}

	@Override
	public void setValues(PreparedStatement ps) throws SQLException {
		int index = 1;
		ps.setString(index++, groupId);
		// A null set binds the group id alone.
		if (userAttributes != null) {
			for (String value : userAttributes) {
				ps.setString(index++, value);
			}
		}
	}
}
