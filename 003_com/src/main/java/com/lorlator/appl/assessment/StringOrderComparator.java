/*
 * Orders strings by natural, case-sensitive compareTo order; a null first argument throws.
 */
package com.lorlator.appl.assessment;

import java.util.Comparator;

final class StringOrderComparator implements Comparator<String> {
    @Override
    public int compare(String a, String b) {
        return a.compareTo(b);
    }
}
