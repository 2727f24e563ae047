/*
 * Decides whether a ReportFormat2 passes a text filter applied to its localized label. A disabled
 * filter accepts every input.
 */
package com.lorlator.tx.util;

import com.google.common.base.Predicate;
import com.lorlator.appl.report.ReportFormat2;

import java.util.ResourceBundle;
import java.util.regex.Pattern;

final class LabelFilter implements Predicate<ReportFormat2> {
    private static final String wildcardReplacement = "".intern();
    final boolean enabled;
    final String text;
    final ResourceBundle bundle;

    LabelFilter(boolean enabled, String text, ResourceBundle bundle) {
        this.enabled = enabled;
        this.text = text;
        this.bundle = bundle;
    }

    @Override
    public boolean apply(ReportFormat2 input) {
        if (!enabled) {
            return true;
        }
        // When the text holds a '*', each '*' is replaced with wildcardReplacement and the result
        // is compiled as a regex, which must match the whole label rather than a part of it.
        if (text.contains("*")) {
            Pattern pattern = Pattern
                    .compile(text.replace("*", wildcardReplacement));
            return pattern.matcher(bundle.getString(input.getNameKey())).matches();
        }
        // Without a '*', any label that contains the text as a substring passes.
        return bundle.getString(input.getNameKey()).contains(text);
    }
}
