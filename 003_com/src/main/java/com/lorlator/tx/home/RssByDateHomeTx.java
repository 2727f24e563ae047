/*
 * Home transaction that renders the news feed ordered by date. It always shows the default heading
 * and never renders in summary-only form.
 */
package com.lorlator.tx.home;

import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.LabelValue;

public final class RssByDateHomeTx extends AbstractHomeTx {

    /**
     * {@inheritDoc}
     */
    @Override
    protected final LabelValue heading(final TransactionContext context) {
        return defaultHeading(context);
    }

    @Override
    final void renderBody(TransactionContext context) {
        // Item count and the enabled flag come from system settings on each render. The context's
        // calendar factory is passed to the renderer along with them.
        final int count = context.getContextManager().getSystemSettings().rssItemCount.getInt();
        final boolean enabled = context.getContextManager().getSystemSettings().rssEnabled.getBoolean();
        context.getPageBuffer().append(
                com.lorlator.synd.RssRenderer.renderByDate(context.getContextManager(), context.getBundle(), context
                        .calendarFactory(), count, enabled));
    }

    @Override
    final boolean isSummaryOnly() {
        return false;
    }

    @Override
    protected final boolean isHeadingShown() {
        return true;
    }

}
