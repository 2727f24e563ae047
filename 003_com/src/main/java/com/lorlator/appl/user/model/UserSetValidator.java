/*
 * Checks that an object has at most one assignee. It asks AccessDao for the assignee set,
 * optionally including inactive ones, and throws UserAccessException when the set holds two or
 * more; an empty or single-entry set passes.
 */
package com.lorlator.appl.user.model;

import com.lorlator.appl.user.UserAccessException;
import com.lorlator.dao.appl.rows.AccessDao;

import java.util.Set;

public class UserSetValidator
{
	public void enforceSingleAssignee(AccessDao accessDao, String objectId, boolean includeInactive)
	throws UserAccessException
	{
		Set<String> assignees = accessDao.findAssignees(objectId, includeInactive);

		if (hasMultiple(assignees))
			throw new UserAccessException();
	}

	private boolean hasMultiple(Set<String> assignees) {
		return assignees.size() > 1;
	}
}
