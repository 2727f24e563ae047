package com.lorlator.util.cell;

import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.ss.usermodel.CellType;

/**
 * Makes the cell values of report tables: texts, numbers and dates.
 */
public final class CellFactory
{
	/** The cell with no value. */
	public static final CellValue EMPTY = new TextCellValue("");

	/**
	 * The very same instance as EMPTY.
	 */
	public static final CellValue BLANK = EMPTY;

	/** The view contexts the cells of the current thread were rendered for; none normally. */
	private static final ThreadLocal<ViewContext[]> VIEW_CONTEXTS = new ThreadLocal<ViewContext[]>();

	private CellFactory()
	{
	}

	/* ---- texts ---- */

	/** A text cell; null makes an empty one. */
	public static CellValue text(String text)
	{
		// Null and "" both give the shared EMPTY instance, so no empty TextCellValue is made here.
		return text == null || text.isEmpty() ? EMPTY : new TextCellValue(text);
	}

	/**
	 * This and the other one-argument String factories up to cell(String) are all text(String)
	 * under other names.
	 */
	public static CellValue of(String text)
	{
		return text(text);
	}

	public static CellValue create(String text)
	{
		return text(text);
	}

	public static CellValue ofText(String text)
	{
		return text(text);
	}

	public static CellValue createCell(String text)
	{
		return text(text);
	}

	public static CellValue fromString(String text)
	{
		return text(text);
	}

	public static CellValue fromText(String text)
	{
		return text(text);
	}

	public static CellValue createText(String text)
	{
		return text(text);
	}

	public static CellValue textCell(String text)
	{
		return text(text);
	}

	public static CellValue cell(String text)
	{
		return text(text);
	}

	/** A cell of formatted text (HTML); see {@link #richText(String)}. */
	public static CellValue createFormatted(String html)
	{
		return richText(html);
	}

	/** A number cell if the text is a number, else a text cell. */
	public static CellValue parse(String text)
	{
		if (text == null)
			return EMPTY;
		// Surrounding blanks are ignored: " 12 " becomes 12.0 and "1e3" becomes 1000.0. A
		// blank-only text fails to parse and stays a text cell.
		try {
			return new NumberCellValue(Double.parseDouble(text.trim()));
		} catch (NumberFormatException e) {
			return text(text);
		}
	}

	/** A cell of formatted text (HTML); it is shown as is and written to spreadsheets as its plain text. */
	public static CellValue richText(String html)
	{
		// Unlike text(String), an empty string gives a RichTextCellValue, not EMPTY.
		return html == null ? EMPTY : new RichTextCellValue(html);
	}

	/* ---- numbers ---- */

	public static CellValue of(int number)
	{
		return new NumberCellValue(number);
	}

	public static CellValue of(float number)
	{
		return new NumberCellValue(number);
	}

	public static CellValue ofNumber(int number)
	{
		return of(number);
	}

	public static CellValue ofNumber(double number)
	{
		return numeric(number);
	}

	public static CellValue ofInteger(int number)
	{
		return of(number);
	}

	public static CellValue number(int number)
	{
		return of(number);
	}

	public static CellValue fromNumber(int number)
	{
		return of(number);
	}

	public static CellValue ofDecimal(float number)
	{
		return of(number);
	}

	public static CellValue numeric(double number)
	{
		return new NumberCellValue(number);
	}

	public static CellValue numberCell(double number)
	{
		return new NumberCellValue(number);
	}

	/* ---- dates ---- */

	/** A date cell, the date shown in the server's time zone; null makes an empty cell. */
	public static CellValue date(Date date)
	{
		// Null gives EMPTY, so a missing date sorts as an empty text, not by nullMarker().
		return date == null ? EMPTY : new NullableDateCellValue(date);
	}

	public static CellValue fromDate(Date date)
	{
		return date(date);
	}

	public static CellValue create(Timestamp date)
	{
		return date(date);
	}

	/** A date and time cell, shown in the given time zone; null makes an empty cell. */
	public static CellValue date(Date date, TimeZone zone)
	{
		return date == null ? EMPTY : new ZonedDateCellValue(date, zone, false, null);
	}

	public static CellValue dateTime(Date date, TimeZone zone)
	{
		return date(date, zone);
	}

	public static CellValue ofDateTime(Date date, TimeZone zone)
	{
		return date(date, zone);
	}

	public static CellValue of(Timestamp date, TimeZone zone)
	{
		return date(date, zone);
	}

	public static CellValue ofDate(Timestamp date, TimeZone zone)
	{
		return date(date, zone);
	}

	public static CellValue dateCell(Timestamp date, TimeZone zone)
	{
		return date(date, zone);
	}

	/* ---- helpers of the cell values ---- */

	/** The sort key of a serialized value; null sorts as empty. */
	public static String encode(String value)
	{
		return value == null ? "" : value;
	}

	/** The sort key of a missing date: after all others. */
	public static String nullMarker()
	{
		return Long.toString(Long.MAX_VALUE);
	}

	/**
	 * The text made safe for a spreadsheet cell: a text that a spreadsheet
	 * would run as a formula gets a leading apostrophe.
	 */
	public static String escape(String text)
	{
		// Null and "" are returned unchanged.
		if (text == null || text.isEmpty())
			return text;
		char first = text.charAt(0);
		// "=SUM(A1)" is written as "'=SUM(A1)". A text such as "-5" gets the apostrophe too.
		if (first == '=' || first == '+' || first == '-' || first == '@' || first == '\t' || first == '\r')
			return "'" + text;
		return text;
	}

	public static ViewContext[] viewContexts()
	{
		return VIEW_CONTEXTS.get();
	}

	public static void setViewContexts(ViewContext[] viewContexts)
	{
		VIEW_CONTEXTS.set(viewContexts);
	}

	/** A cell of plain text. */
	private static final class TextCellValue implements CellValue
	{
		final String text;

		TextCellValue(String text)
		{
			this.text = text;
		}

		@Override
		public String serialize()
		{
			// Locale.ROOT keeps the sort key the same under every default locale, and lower case
			// makes sorting ignore case.
			return encode(text.toLowerCase(Locale.ROOT));
		}

		@Override
		public void writeTo(HSSFCell cell, HSSFCellStyle style, Locale locale)
		{
			cell.setCellType(CellType.STRING);
			// Only the spreadsheet copy is escaped; the display methods return the text as given.
			cell.setCellValue(escape(text));
		}

		@Override
		public String toDisplayString(Locale locale)
		{
			return text;
		}

		@Override
		public String displayText(Locale locale)
		{
			return text;
		}

		@Override
		public boolean isTypedValue()
		{
			return false;
		}

		@Override
		public String toString()
		{
			return text;
		}
	}

	/** A cell of HTML text. */
	private static final class RichTextCellValue implements CellValue
	{
		final String html;

		RichTextCellValue(String html)
		{
			this.html = html;
		}

		private String plainText()
		{
			// Tags become spaces before entities are decoded, so an encoded "&lt;b&gt;" stays as
			// the text "<b>". For example "<b>A</b>&amp;B" gives "A &B".
			return StringEscapeUtils.unescapeHtml4(html.replaceAll("<[^>]*>", " ")).replaceAll("\\s+", " ").trim();
		}

		@Override
		public String serialize()
		{
			return encode(plainText().toLowerCase(Locale.ROOT));
		}

		@Override
		public void writeTo(HSSFCell cell, HSSFCellStyle style, Locale locale)
		{
			cell.setCellType(CellType.STRING);
			cell.setCellValue(escape(plainText()));
		}

		@Override
		public String toDisplayString(Locale locale)
		{
			// The page gets the HTML; displayText, serialize and writeTo use the plain text.
			return html;
		}

		@Override
		public String displayText(Locale locale)
		{
			return plainText();
		}

		@Override
		public boolean isTypedValue()
		{
			return false;
		}
	}
}
