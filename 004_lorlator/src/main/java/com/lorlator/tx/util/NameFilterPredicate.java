/*
 * Guava predicate that decides whether a ReportFormat2 passes a name filter, tested against the
 * text its name key resolves to in a resource bundle. The flag, pattern and bundle are fixed at
 * construction. The filter is either off, a wildcard pattern, or a plain substring.
 */
package com.lorlator.tx.util;

import com.google.common.base.Predicate;
import com.lorlator.appl.report.ReportFormat2;

import java.util.ResourceBundle;
import java.util.regex.Pattern;

final class NameFilterPredicate implements Predicate<ReportFormat2> {
    /**
     * Computed once when the class loads, and put in place of every '*' before a wildcard pattern
     * is compiled.
     */
    private static final String wildcardReplacement = decode("");
    final boolean filterEnabled;
    final String namePattern;
    final ResourceBundle bundle;

    NameFilterPredicate(boolean filterEnabled, String namePattern, ResourceBundle bundle) {
        this.filterEnabled = filterEnabled;
        this.namePattern = namePattern;
        this.bundle = bundle;
    }

    @Override
    public boolean apply(ReportFormat2 arg) {
        boolean isMatch;
        // A disabled filter accepts every item without reading the bundle or the pattern.
        if (!this.filterEnabled) {
            isMatch = true;
        } else {
            if (this.namePattern.contains("*")) {
                // matches() needs the whole localized name to fit, not just a part of it; the
                // pattern is recompiled on each call and its other characters keep their regex
                // meaning.
                isMatch = Pattern.compile(this.namePattern.replace("*", wildcardReplacement))
                        .matcher(this.bundle.getString(arg.getNameKey())).matches();
            } else {
                // Case-sensitive substring test, so pattern "Sales" accepts "Monthly Sales" but
                // not "monthly sales".
                isMatch = this.bundle.getString(arg.getNameKey()).contains(this.namePattern);
            }
        }
        return isMatch;
    }

    // XOR-decodes an obfuscated literal with a position-dependent key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 159;
                    break;
                case 4:
                    key = 37;
                    break;
                case 5:
                    key = 227;
                    break;
                default:
                    key = 118;
                    break;
            }
            // The mask is 146 XORed with the key picked by position modulo 7, so it repeats every
            // seven characters.
            chars[i] = (char) (chars[i] ^ (146 ^ key));
        }
        // Interning returns the pooled instance shared by equal strings.
        return new String(chars).intern();
    }

}
