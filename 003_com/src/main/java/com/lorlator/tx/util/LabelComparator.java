/*
 * Orders ReportFormat2 values by their localized labels, looking up each name key in the given
 * ResourceBundle.
 */
package com.lorlator.tx.util;

import com.lorlator.appl.report.ReportFormat2;

import java.util.Comparator;
import java.util.ResourceBundle;

final class LabelComparator implements Comparator<ReportFormat2> {

    final ResourceBundle bundle;

    LabelComparator(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public int compare(ReportFormat2 o1, ReportFormat2 o2) {
        // The order comes from String.compareTo, so it is case-sensitive and follows character
        // codes; a key absent from the bundle makes getString throw MissingResourceException.
        return bundle.getString(o1.getNameKey())
                .compareTo(bundle
                        .getString(o2.getNameKey()));
    }
}
