package com.lorlator.tx.util;

import com.lorlator.appl.page.PageHandler;

import java.util.Comparator;
import java.util.ResourceBundle;

final class LabelComparator implements Comparator<PageHandler> {

    final ResourceBundle bundle;

    LabelComparator(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public int compare(PageHandler o1, PageHandler o2) {
        return bundle.getString(o1.getLabelKey())
                .compareTo(bundle
                        .getString(o2.getLabelKey()));
    }
}
