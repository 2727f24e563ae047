/*
 * Rejects a task that has more than one assignee. It loads the task's assignee set from the DAO
 * and throws ApplicationContext when the set's size exceeds one.
 */
package com.lorlator.appl.user.check;

import com.lorlator.appl.user.ApplicationContext;
import com.lorlator.dao.appl.user.AcceptedTermsDao;

import java.util.Set;

/**
 * Validates that no more than one assignee is found.
 */
public class AssigneeValidator {
	public void validate(AcceptedTermsDao taskDao, String taskId,
			boolean includeInactive) throws ApplicationContext {
		Set<String> allAssignees = taskDao.findAssignees(taskId, includeInactive);
		try {
			if (hasMultiple(allAssignees))
				throw new ApplicationContext();
		} catch (ApplicationContext ex) {
			// asException returns its argument, so the caught exception is rethrown as the same
			// instance.
			throw asException(ex);
		}
	}

	/**
	 * Sets of size 0 or 1 pass; a set of size 2 makes validate throw.
	 */
	private boolean hasMultiple(Set<String> set) {
		return set.size() > 1; 
	}

	private static ApplicationContext asException(ApplicationContext dv) {
		return dv;
	}
}
