package com.lorlator.appl.user.model;

import com.lorlator.appl.user.UserAccessException;
import com.lorlator.dao.appl.rows.AccessDao;

import java.util.Set;

public class UserSetValidator
{
	public void enforceSingleAssignee(AccessDao paramAccessDao, String paramString, boolean paramBoolean)
	throws UserAccessException
	{
		Set<String> localSet = paramAccessDao.findAssignees(paramString, paramBoolean);

		if (hasMultiple(localSet))
			throw new UserAccessException();
	}

	private boolean hasMultiple(Set<String> paramSet) {
		return paramSet.size() > 1;
	}
}
