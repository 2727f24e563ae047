/*
 * Supplies the CalendarFactory that NullableDateCellValue passes to EKPDate.showDate; get returns
 * a new default Calendar and does not use the owner.
 */
package com.lorlator.util.cell;

import com.lorlator.util.CalendarFactory;

import java.util.Calendar;

class CalendarSupplier implements CalendarFactory
{
    final NullableDateCellValue owner;

    CalendarSupplier(NullableDateCellValue owner)
    {
        this.owner = owner;
    }

    @Override
    public final Calendar get()
    {
        return Calendar.getInstance();
    }
}
