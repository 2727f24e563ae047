/*
 * Abstract popup page that writes two statistics maps into the page buffer, each keyed by a Long
 * and formatted through DeadlockKind.format.
 */
package com.lorlator.tx.system.instr;

import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.util.SortedMap;

public abstract class DeadlockStatisticsPage extends BasePage {

	/**
	 * The constructor keeps the caller's map references, so changes made to them before rendering
	 * appear on the page.
	 */
	private SortedMap<Long, String> nonDeadlockStats;

	private SortedMap<Long, String> deadlockStats;

	public DeadlockStatisticsPage(SortedMap<Long, String> nonDeadlockStats, SortedMap<Long, String> deadlockStats) {
		this.nonDeadlockStats = nonDeadlockStats;
		this.deadlockStats = deadlockStats;
	}

	/**
	 * Appends the non-deadlock and deadlock statistics
	 *
	 * @param context
	 *            the context in which the page is being rendered
	 */
	@Override
	protected void formatBody(ViewContext context) {
		StringBuilder sb = context.getPageBuffer();
		// The non-deadlock section is appended before the deadlock section, and that order is the
		// order on the page.
		sb.append(DeadlockKind.format(DeadlockKind.NON_DEADLOCK, this.nonDeadlockStats));
		sb.append(DeadlockKind.format(DeadlockKind.DEADLOCK, this.deadlockStats));
	}

	@Override
	protected boolean isPopup() {
		// Both popup checks return true whatever the context.
		return true;
	}

	@Override
	protected boolean isPopupView(ViewContext context) {
		return true;
	}

}
