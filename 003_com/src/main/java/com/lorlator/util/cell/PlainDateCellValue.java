/*
 * Cell value for a date that is written and displayed without any null check. serialize encodes
 * epoch milliseconds, with zero mapped to Long.MAX_VALUE. writeTo switches the shared style to a
 * built-in date format, attaches it, writes the date and puts the previous format back.
 * toDisplayString delegates to EKPDate.showDateWithoutCheckingNull with a
 * PlainDateCalendarSupplier.
 */
package com.lorlator.util.cell;

import com.lorlator.util.EKPDate;

import java.util.Date;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;

final class PlainDateCellValue implements CellValue
{
    /**
     * Name passed to HSSFDataFormat.getBuiltinFormat in writeTo; it is set once in the static
     * block and interned.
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
                    key = 177;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 237;
                    break;
                case 3:
                    key = 1;
                    break;
                case 4:
                    key = 238;
                    break;
                case 5:
                    key = 32;
                    break;
                default:
                    key = 182;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (78 ^ key));
            i++;
        }
        while (i < chars.length);
        builtinFormatKey = new String(chars).intern();
    }

    final Date date;

    PlainDateCellValue(Date date)
    {
        this.date = date;
    }

    @Override
    public final String serialize()
    {
        // date must be non-null. A zero time becomes Long.MAX_VALUE, so the epoch serializes as
        // "9223372036854775807".
        long time = date.getTime() == 0 ? Long.MAX_VALUE : date.getTime();
        return CellFactory.encode(Long.toString(time));
    }

    @Override
    public final void writeTo(HSSFCell cell, HSSFCellStyle style, Locale locale)
    {
        // The format must be set before setCellStyle and restored only after the value is written,
        // because the style object is shared with the caller.
        short oldDataFormat = style.getDataFormat();
        style.setDataFormat(HSSFDataFormat.getBuiltinFormat(builtinFormatKey));
        cell.setCellStyle(style);
        cell.setCellValue(date);
        style.setDataFormat(oldDataFormat);
    }

    @Override
    public final String toDisplayString(Locale locale)
    {
        return EKPDate.showDateWithoutCheckingNull(date, locale, new PlainDateCalendarSupplier(this));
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
