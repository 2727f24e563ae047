package com.lorlator.util.cell;

import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;

/**
 * The value of one cell of a report table: shown on a page, written to a
 * spreadsheet cell, and sorted by its serialized form.
 */
public interface CellValue
{
	/** A text that sorts the values of a column in their natural order. */
	String serialize();

	/** Writes the value into a spreadsheet cell, typed where it can be. */
	void writeTo(HSSFCell cell, HSSFCellStyle style, Locale locale);

	/** The value as shown, in the given locale. */
	String toDisplayString(Locale locale);

	/** The value as text, in the given locale. */
	String displayText(Locale locale);

	/** Whether the value has a type of its own (number, date) rather than being text. */
	boolean isTypedValue();
}
