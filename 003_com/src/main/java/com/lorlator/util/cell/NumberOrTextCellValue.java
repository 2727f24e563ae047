/*
 * Cell value carrying a number and optional text, where blank text means the number stands for the
 * cell. toDisplayString returns the text when present and otherwise the locale-formatted number.
 * writeTo writes a numeric cell for blank text and a string cell with escaped text otherwise.
 * Whether CellFactory.viewContexts() is null decides if a blank-text cell falls through to the
 * string write. isTypedValue reports false.
 */
package com.lorlator.util.cell;

import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.ss.usermodel.CellType;

final class NumberOrTextCellValue implements CellValue
{
    final double number;
    final String text;

    NumberOrTextCellValue(double number, String text)
    {
        this.number = number;
        this.text = text;
    }

    @Override
    public final String serialize()
    {
        String vStr = Double.toString(number);
        // The number is serialized even when text is present, so the text has no effect on the
        // serialized form.
        return CellFactory.encode(StringUtils.leftPad(vStr, 25 - vStr.length()) + vStr);
    }

    @Override
    public final void writeTo(HSSFCell cell, HSSFCellStyle style, Locale l)
    {
        ViewContext[] viewContexts = CellFactory.viewContexts();

        if (Validate.isBlank(text))
        {
            cell.setCellType(CellType.NUMERIC);
            cell.setCellValue(number);

            // With view contexts set, the numeric write is followed by the string branch, which
            // turns the cell into a string holding the escaped text.
            if (viewContexts == null)
            {
                return;
            }
        }

        cell.setCellType(CellType.STRING);
        cell.setCellValue(CellFactory.escape(text));
    }

    @Override
    public final String toDisplayString(Locale l)
    {
        if (Validate.isBlank(text))
        {
            return number == 0 ? "0" : NumberFormat.getNumberInstance(l).format(number);
        }
        else
        {
            return text;
        }
    }

    @Override
    public final String displayText(Locale l)
    {
        return toDisplayString(l);
    }

    @Override
    public final boolean isTypedValue()
    {
        return false;
    }
}
