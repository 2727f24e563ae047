/*
 * Sizes an int array to the number of Column constants and stores case numbers 1 to 4 at four
 * columns' ordinals; every other slot stays 0.
 */
package com.lorlator.appl.appraisal;

/**
 * Maps Column ordinals to switch case indices.
 */
class ObjectiveFieldMap
{
    static final int ordinalMap[];
    
    static
    {
        ordinalMap = (new int[Column.values().length]);
        // Each assignment has its own try, so a constant absent from Column at run time leaves its
        // slot at 0 instead of failing class initialization.
        try
        {
            ordinalMap[Column.OBJECTIVES.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            ordinalMap[Column.TARGET_DATE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            ordinalMap[Column.HOW.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            ordinalMap[Column.DETAILS.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
