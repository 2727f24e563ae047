package com.lorlator.tx.home;

import com.lorlator.synd.FeedHistoryRenderer;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Localizable;

/**
 * A Home transaction that displays a list of RSS and/or ATOM
 * entries grouped by the channel they query.
 * @see AbstractHomeTx
 */
public final class RssByChannelHomeTx extends AbstractHomeTx {
	@Override
	final void renderBody(TransactionContext tc) {
		final int x = tc.getContextManager().getSettings().feedEntryCount.getInt();
		final boolean y = tc.getContextManager().getSettings().feedShowDetails.getBoolean();
		final String html = FeedHistoryRenderer.renderByChannel(tc.getContextManager(), tc.getBundle(), x, y);
		tc.getPageBuffer().append(html);
	}

	@Override
	protected final Localizable heading(TransactionContext tc) {
		return defaultHeading(tc);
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
