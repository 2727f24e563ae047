/*
 * Cell value for a date with an optional time zone, a flag to show the zone, and override text
 * that wins when non-blank. formatDate renders a medium date with a short time in the locale, and
 * may append a short zone name. writeTo attaches the style and, for blank text and a non-null
 * date, writes either an Excel date serial or the display string. A non-null
 * CellFactory.viewContexts() lets control fall through to the later writes, so the last write
 * decides the cell's content.
 */
package com.lorlator.util.cell;

import com.lorlator.util.EKPDate;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;

final class ZonedDateCellValue implements CellValue
{
    final Date date;
    final TimeZone timeZone;
    final boolean showZone;
    final String text;

    ZonedDateCellValue(Date date, TimeZone timeZone, boolean showZone, String text)
    {
        this.date = date;
        this.timeZone = timeZone;
        this.showZone = showZone;
        this.text = text;
    }

    @Override
    public final String serialize()
    {
        // Unlike the other date values, a zero time serializes as CellFactory.nullMarker() instead
        // of Long.MAX_VALUE.
        String dateStr = date.getTime() == 0 ? CellFactory.nullMarker() : Long.toString(date.getTime());
        return CellFactory.encode(dateStr);
    }

    public String formatDate(Date date, final Locale locale)
    {
        final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
        final ViewContext[] context = CellFactory.viewContexts();

        // zone only names the appended suffix; the formatter itself uses timeZone when one is set.
        TimeZone zone;
        if (timeZone != null)
        {
            zone = timeZone;
            dateTimeFormat.setTimeZone(zone);

            // With view contexts present, the suffix names the JVM default zone while the date
            // text is still formatted in timeZone.
            if (context != null)
            {
                zone = TimeZone.getDefault();
            }
        }
        else
        {
            zone = TimeZone.getDefault();
        }

        final String dateTime = dateTimeFormat.format(date);

        if (showZone)
        {
            return dateTime + " " + zone.getDisplayName(false, TimeZone.SHORT, locale);
        }
        else if (ViewContext.current() != null)
        {
            // Without a zone suffix and with a current ViewContext, CellFactory gets a new
            // one-element array whose slot is null.
            ViewContext[] curContext = new ViewContext[1];
            CellFactory.setViewContexts(curContext);
        }

        return dateTime;
    }

    @Override
    public final void writeTo(HSSFCell cell, HSSFCellStyle style, Locale locale)
    {
        ViewContext[] viewContexts = CellFactory.viewContexts();
        cell.setCellStyle(style);

        if (Validate.isBlank(text))
        {
            if (EKPDate.isNull(date))
            {
                return;
            }

            // Only when no zone suffix is wanted and the style carries a non-zero data format does
            // the cell get a numeric Excel date serial.
            if (!showZone && cell.getCellStyle().getDataFormat() > 0)
            {
                final Calendar calendar = Calendar.getInstance(locale);
                calendar.setTime(date);
                if (timeZone != null)
                {
                    calendar.setTimeZone(timeZone);
                }
                cell.setCellValue(HSSFDateUtil.getExcelDate(calendar.getTime()));

                // With view contexts set, the serial is then replaced by the display string below.
                if (viewContexts == null)
                {
                    return;
                }
            }

            if (EKPDate.isNull(date))
            {
                return;
            }

            // Otherwise the cell holds the formatted text, which includes the zone suffix when
            // showZone is set.
            cell.setCellValue(toDisplayString(locale));

            if (viewContexts == null)
            {
                return;
            }
        }

        // Reached for non-blank text, or for blank text when view contexts are set; the escaped
        // text replaces any value written above.
        cell.setCellValue(CellFactory.escape(text));
    }

    @Override
    public final String toDisplayString(Locale locale)
    {
        if (Validate.isBlank(text))
        {
            return EKPDate.isNull(date) ? "" : formatDate(date, locale);
        }
        else
        {
            return text;
        }
    }

    @Override
    public final String displayText(Locale locale)
    {
        return toDisplayString(locale);
    }

    @Override
    public final boolean isTypedValue()
    {
        return true;
    }
}
