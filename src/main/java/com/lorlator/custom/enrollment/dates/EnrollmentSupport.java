package com.lorlator.custom.enrollment.dates;

import com.lorlator.custom.workdays.LookupKeys;
import com.lorlator.util.Pair;

/**
 * Loop switches and key parsing shared by this package's date helpers.
 */
final class EnrollmentSupport
{
    /**
     * Static helpers only; the class cannot be instantiated.
     */
    private EnrollmentSupport(){}

    /**
     * True: the day scans run over every day of their range.
     */
    static boolean continueScan()
    {
        return true;
    }

    /**
     * True: a null key is parsed too (giving a null user id).
     */
    static boolean mapNullValues()
    {
        return true;
    }

    /**
     * The two parts of a composite lookup key; see {@link LookupKeys#parse(String)}.
     */
    static Pair<String, String> split(String value)
    {
        // There is no checking here: a null or unsplittable value goes to LookupKeys.parse as it
        // is.
        return LookupKeys.parse(value);
    }
}
