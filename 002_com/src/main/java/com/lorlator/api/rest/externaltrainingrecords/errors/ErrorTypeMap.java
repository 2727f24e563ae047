/*
 * Builds a lookup table, indexed by ErrorType ordinal, that turns each listed error type into a
 * case number from 1 to 7. Code in this package can then switch on those numbers, and the table is
 * filled once when the class initialises.
 */
package com.lorlator.api.rest.externaltrainingrecords.errors;

import com.lorlator.appl.ErrorType;

class ErrorTypeMap {
    /**
     * The array is sized to the enum's constant count, so any ErrorType not assigned below keeps
     * the default 0, which matches none of the case numbers.
     */
    static final int[] ordinals;
    
    static {
        ordinals = new int[ErrorType.values().length];
        // Each assignment has its own try, so a constant missing from ErrorType at run time skips
        // only its own entry and class initialisation still completes.
        try {
            ErrorTypeMap.ordinals[ErrorType.PERMISSION.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            ErrorTypeMap.ordinals[ErrorType.NOT_EXIST.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError2) {}
        try {
            ErrorTypeMap.ordinals[ErrorType.CONFLICT.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError3) {}
        try {
            ErrorTypeMap.ordinals[ErrorType.EMPTY_LIST.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError4) {}
        try {
            ErrorTypeMap.ordinals[ErrorType.IN_USED.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError5) {}
        try {
            ErrorTypeMap.ordinals[ErrorType.PRECONDITION.ordinal()] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError6) {}
        try {
            ErrorTypeMap.ordinals[ErrorType.GENERAL.ordinal()] = 7;
        }
        catch (NoSuchFieldError noSuchFieldError7) {}
    }
}
