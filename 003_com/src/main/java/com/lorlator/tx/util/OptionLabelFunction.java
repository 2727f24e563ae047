package com.lorlator.tx.util;

import com.google.common.base.Function;
import com.lorlator.appl.page.PageHandler;
import com.lorlator.model.SelectOption;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.catalogtree.LabelFormatter;

final class OptionLabelFunction implements Function<PageHandler, SelectOption> {

    final TransactionContext ctx;

    OptionLabelFunction(TransactionContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public SelectOption apply(PageHandler from) {
        return new SelectOption(from.getId(),
                LabelFormatter.format(from.getId(), ctx.getBundle().getString(from.getLabelKey())));
    }
}
