/*
 * Turns a ReportFormat2 into a ListItem keyed by its id and labeled with text from the context's
 * resource bundle.
 */
package com.lorlator.tx.util;

import com.google.common.base.Function;
import com.lorlator.appl.report.ReportFormat2;
import com.lorlator.model.ListItem;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.catalogtree.LabelFormatter;

final class BundleItemMapper implements Function<ReportFormat2, ListItem> {
    final TransactionContext context;

    BundleItemMapper(TransactionContext context) {
        this.context = context;
    }

    @Override
    public ListItem apply(ReportFormat2 input) {
        // LabelFormatter gets the id and the localized name, and the bundle is fetched from the
        // context again on every call.
        return new ListItem(input.getId(), LabelFormatter.format(input.getId(), this.context.getBundle().getString(input.getNameKey())));
    }
}
