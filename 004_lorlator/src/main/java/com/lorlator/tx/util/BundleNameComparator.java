/*
 * Orders ReportFormat2 values by the text their name keys resolve to in a single resource bundle.
 */
package com.lorlator.tx.util;

import com.lorlator.appl.report.ReportFormat2;

import java.util.Comparator;
import java.util.ResourceBundle;

final class BundleNameComparator implements Comparator<ReportFormat2> {
    final ResourceBundle bundle;

    BundleNameComparator(ResourceBundle resourceBundle) {
        this.bundle = resourceBundle;
    }

    @Override
    public int compare(ReportFormat2 formatA, ReportFormat2 formatB) {
        // String.compareTo compares UTF-16 code units, so the order is case-sensitive and ignores
        // locale, and a missing key makes getString throw.
        return this.bundle.getString(formatA.getNameKey())
                .compareTo(this.bundle.getString(formatB.getNameKey()));
    }
}
