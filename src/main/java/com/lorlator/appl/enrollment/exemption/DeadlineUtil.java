package com.lorlator.appl.enrollment.exemption;

import com.google.common.collect.Ordering;

import java.sql.Timestamp;
import java.util.Map;

/**
 * Dates and standings of exemptions.
 */
public final class DeadlineUtil {

    private DeadlineUtil() {
    }

    /** The later of two dates; null stands for no date, so the other one is returned. */
    public static Timestamp laterOf(Timestamp first, Timestamp second) {
        // nullsFirst makes null the smallest, so max returns the non-null date. Two nulls give
        // null.
        return Ordering.natural().nullsFirst().max(first, second);
    }

    /** The standing on the item of the given code below the given one; null where it has none. */
    public static Exemption findSubstitute(Exemption exemption, String code) {
        Map<String, Exemption> children = exemption.getChildren();
        // A null children map, or a code not in it, gives null.
        if (children != null && children.containsKey(code)) {
            return children.get(code);
        }
        return null;
    }
}
