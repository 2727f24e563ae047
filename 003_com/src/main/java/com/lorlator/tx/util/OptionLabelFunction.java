/*
 * Turns a ReportFormat2 into a ListItem whose value is the format id and whose label is built from
 * that id and the localized name.
 */
package com.lorlator.tx.util;

import com.google.common.base.Function;
import com.lorlator.appl.report.ReportFormat2;
import com.lorlator.model.ListItem;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.catalogtree.LabelFormatter;

final class OptionLabelFunction implements Function<ReportFormat2, ListItem> {

    final TransactionContext ctx;

    OptionLabelFunction(TransactionContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public ListItem apply(ReportFormat2 from) {
        // The bundle is read from the context on every call, and the id goes both into the item
        // and into LabelFormatter.
        return new ListItem(from.getId(),
                LabelFormatter.format(from.getId(), ctx.getBundle().getString(from.getNameKey())));
    }
}
