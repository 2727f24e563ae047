/*
 * Reads the entry count and show-details flag from the context manager's settings, passes them
 * with the bundle and calendar factory to the date renderer, and appends the returned HTML to the
 * page buffer.
 */
package com.lorlator.tx.home;

import com.lorlator.synd.FeedHistoryRenderer;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Localizable;

/**
 * A Home transaction that displays a list of RSS and/or ATOM
 * entries grouped by date.
 * @see AbstractHomeTx
 */
public final class RssByDateHomeTx extends AbstractHomeTx {
	@Override
	protected final Localizable heading(TransactionContext tc) {
		return defaultHeading(tc);
	}

	@Override
	final void renderBody(TransactionContext tc) {
		final int x = tc.getContextManager().getSettings().feedEntryCount.getInt();
		final boolean y = tc.getContextManager().getSettings().feedShowDetails.getBoolean();
		final String html = FeedHistoryRenderer.renderByDate(tc.getContextManager(), tc.getBundle(), tc
				.calendarFactory(), x, y);
		tc.getPageBuffer().append(html);
	}

	@Override
	protected final boolean isFeedView() {
		return true;
	}

	@Override
	final boolean isCustomizable() {
		return false;
	}
}
