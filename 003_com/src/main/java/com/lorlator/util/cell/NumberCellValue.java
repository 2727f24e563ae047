/*
 * Cell value holding a plain double. serialize builds a padded string of the number and passes it
 * to CellFactory.encode, writeTo stores it as a numeric cell, and the display text uses the
 * locale's number format.
 */
package com.lorlator.util.cell;

import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.ss.usermodel.CellType;

final class NumberCellValue implements CellValue
{
    final double value;

    NumberCellValue(double value)
    {
        this.value = value;
    }

    @Override
    public final String serialize()
    {
        String vStr = Double.toString(value);
        // leftPad pads to width 25 minus the length, and the value is then appended again: "1.5"
        // gives 19 spaces, "1.5", "1.5", 25 characters in all. Past 12 characters no padding is
        // added.
        return CellFactory.encode(StringUtils.leftPad(vStr, 25 - vStr.length()) + vStr);
    }

    @Override
    public final void writeTo(HSSFCell cell, HSSFCellStyle style, Locale l)
    {
        cell.setCellType(CellType.NUMERIC);
        cell.setCellValue(value);
    }

    @Override
    public final String toDisplayString(Locale l)
    {
        // Zero, including -0.0, skips the formatter and is shown as "0".
        return value == 0 ? "0" : NumberFormat.getNumberInstance(l).format(value);
    }

    @Override
    public final String displayText(Locale l)
    {
        return toDisplayString(l);
    }

    @Override
    public final boolean isTypedValue()
    {
        return true;
    }
}
