/*
 * Maps each Phase ordinal to a switch index: PRE_PROCESSING to 1, POST_PROCESSING to 2, every
 * other phase to 0.
 */
package com.lorlator.appl.calendar;

class PhaseOrdinalMap {

    static final int[] ordinalMap;

    static {
        ordinalMap = new int[Phase.values().length];
        try {
            ordinalMap[Phase.PRE_PROCESSING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinalMap[Phase.POST_PROCESSING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
