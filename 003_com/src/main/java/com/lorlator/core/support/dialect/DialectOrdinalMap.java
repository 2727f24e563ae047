/*
 * Table indexed by DatabaseType ordinal holding case numbers 1 to 3 for three dialects; any other
 * type maps to 0.
 */
package com.lorlator.core.support.dialect;

import com.lorlator.hierarchy.DatabaseType;

// Maps each dialect's ordinal to its switch case number
class DialectOrdinalMap {
    static final int[] dialectCases = new int[DatabaseType.values().length];

    static {
        // Each entry is guarded separately, so a missing constant leaves only its own slot at 0.
        try {
            dialectCases[DatabaseType.SQL_SERVER.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            dialectCases[DatabaseType.ORACLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            dialectCases[DatabaseType.MYSQL.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
    }
}
