/*
 * Cell value for a date that may be null, as judged by EKPDate.isNull. serialize encodes the epoch
 * milliseconds through CellFactory.encode. writeTo gives the shared style a built-in format while
 * attaching it to the cell, and sets a value only for a non-null date. toDisplayString returns
 * empty text for a null date and otherwise formats through EKPDate.showDate with a
 * CalendarSupplier.
 */
package com.lorlator.util.cell;

import com.lorlator.util.EKPDate;

import java.util.Date;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;

final class NullableDateCellValue implements CellValue
{
    final Date date;

    NullableDateCellValue(Date date)
    {
        this.date = date;
    }

    @Override
    public final String serialize()
    {
        // A zero time is mapped to Long.MAX_VALUE, so a date at the epoch serializes as
        // "9223372036854775807" rather than "0"; date itself must be non-null here.
        long time = date.getTime() == 0 ? Long.MAX_VALUE : date.getTime();
        return CellFactory.encode(Long.toString(time));
    }

    /**
     * Name looked up with HSSFDataFormat.getBuiltinFormat in writeTo to pick the date format.
     */
    private static final String builtinFormatKey;

    static
    {
        // the format name is stored XOR-encoded
        char[] chars = "".toCharArray();
        int i = 0;
        do
        {
            int key;
            switch (i % 7)
            {
                case 0:
                    key = 223;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 216;
                    break;
                case 4:
                    key = 156;
                    break;
                case 5:
                    key = 44;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (84 ^ key));
            i++;
        }
        while (i < chars.length);
        builtinFormatKey = new String(chars).intern();
    }

    @Override
    public final void writeTo(HSSFCell cell, HSSFCellStyle style, Locale locale)
    {
        // The style object is shared by the caller, so its current format is kept and put back at
        // the end of the method.
        short oldDataFormat = style.getDataFormat();
        style.setDataFormat(HSSFDataFormat.getBuiltinFormat(builtinFormatKey));
        cell.setCellStyle(style);

        // For a null date the cell gets only the style and keeps whatever value it already had.
        if (!EKPDate.isNull(date))
        {
            cell.setCellValue(date);
        }

        style.setDataFormat(oldDataFormat);
    }

    @Override
    public final String toDisplayString(Locale locale)
    {
        return EKPDate.isNull(date) ? "" : EKPDate.showDate(date, locale, new CalendarSupplier(this));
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
