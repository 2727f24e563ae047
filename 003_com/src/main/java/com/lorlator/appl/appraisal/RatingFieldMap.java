/*
 * Sizes an int array to the number of Column constants and stores case numbers 1 to 10 at ten
 * columns' ordinals; unlisted columns keep 0. Compared with ObjectiveFieldMap, it has
 * PAST_TARGET_DATE where that map has TARGET_DATE, and it adds the three rating columns,
 * ALLOW_COPY, AUTO_COPY and RATING_NA.
 */
package com.lorlator.appl.appraisal;

/**
 * Maps Column ordinals to switch case indices.
 */
class RatingFieldMap
{
    static final int ordinalMap[];

    static
    {
        ordinalMap = (new int[Column.values().length]);
        // As in ObjectiveFieldMap, each entry has its own try, so a Column constant absent at run
        // time leaves only its slot at 0 and the later entries are still filled.
        try
        {
            ordinalMap[Column.OBJECTIVES.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            ordinalMap[Column.PAST_TARGET_DATE.ordinal()] = 2;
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
        try
        {
            ordinalMap[Column.APPRAISEE_RATING.ordinal()] = 5;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            ordinalMap[Column.APPRAISER_RATING.ordinal()] = 6;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            ordinalMap[Column.AGREED_RATING.ordinal()] = 7;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            ordinalMap[Column.ALLOW_COPY.ordinal()] = 8;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            ordinalMap[Column.AUTO_COPY.ordinal()] = 9;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            ordinalMap[Column.RATING_NA.ordinal()] = 10;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
