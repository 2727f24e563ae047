/*
 * CalendarFactory that PlainDateCellValue hands to EKPDate.showDateWithoutCheckingNull; get
 * returns a new default Calendar and ignores its owner.
 */
package com.lorlator.util.cell;

import com.lorlator.util.CalendarFactory;

import java.util.Calendar;

class PlainDateCalendarSupplier implements CalendarFactory
{
    final PlainDateCellValue owner;

    PlainDateCalendarSupplier(PlainDateCellValue owner)
    {
        this.owner = owner;
    }

    @Override
    public final Calendar get()
    {
        return Calendar.getInstance();
    }
}
