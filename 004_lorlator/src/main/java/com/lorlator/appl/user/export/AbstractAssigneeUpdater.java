/*
 * Base type for assignment updaters. Each subclass must supply the detailed update, while the
 * shorter applyAssignment does nothing unless overridden. A static int array is shared behind a
 * public getter and setter, and the static initializer installs a four-element array when the
 * field is still null.
 */
package com.lorlator.appl.user.export;

import com.google.common.base.Optional;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.query.AccessFilter;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.logging.Roster;
import com.lorlator.core.DataException;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.List;

public abstract class AbstractAssigneeUpdater {
	private static int[] guard;

	static {
		// Runs once, when the class is initialized.
		if (getGuard() == null) {
			int[] initial = new int[4];
			setGuard(initial);
		}
	}

	/**
	 * Does nothing by default; subclasses may override.
	 */
	protected void applyAssignment(final ContextManager beanCommandFactory, final Connection conn,
		final User user, final String identifier, final String programName,
		final AccessFilter groupType, final boolean notifyChanges) throws DataException {
	}

	/**
	 * Subclasses must implement this. Unlike applyAssignment, it declares no checked exception, so
	 * implementations cannot throw DataException from it.
	 */
	protected abstract void applyAssignmentDetailed(
		ContextManager beanCommandFactory, Connection conn,
		User user, String identifier,
		String programName, AccessContext loadedRules, Roster userDao,
		SignatureContext term, boolean notify,
		boolean messageException, boolean reportable, boolean processedIds,
		Optional<Boolean> inRole, AccessFilter groupDao,
		List<Pair<String, String>> caveatsCollection);

	/**
	 * Stores the given array reference itself, replacing it for every caller of getGuard.
	 */
	public static void setGuard(int[] guard) {
		AbstractAssigneeUpdater.guard = guard;
	}

	public static int[] getGuard() {
		return guard;
	}
}
