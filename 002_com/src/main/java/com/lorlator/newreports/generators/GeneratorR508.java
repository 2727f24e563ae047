/*
 * Builds a tabular report and streams it to an OutputFormatter. generate reads a date range, a
 * time-zone preference and roles from the request, then writes a localized header and a filter
 * summary. It then turns each R508Dao result row into text or date cells, one per requested
 * column. Column names, bundle keys and separators all come from decodeString, which decodes
 * entries of a static table built in the class initializer and caches each result. The formatter
 * is driven in a fixed order: writeHeader, writeSummary, startRows, one writeRow per record, then
 * close in a finally block.
 */
package com.lorlator.newreports.generators;

import com.lorlator.hierarchy.Clock;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseCode;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.generators.dao.r508.R508Dao;
import com.lorlator.attribute.mapping.DynamicAttributeMapper;
import com.lorlator.attribute.mapping.KeyDecoder;
import com.lorlator.util.EKPDate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.format.DateTimeFormat;

public class GeneratorR508 implements ReportGenerator {
	/**
	 * Used only by decodeText, which keeps the key part of what this decoder returns.
	 */
	private final KeyDecoder decoder;
	/**
	 * The only output sink; generate calls it in header, summary, rows order and always closes it
	 * at the end.
	 */
	private final OutputFormatter formatter;

	public GeneratorR508(OutputFormatter formatter) {
		this.formatter = formatter;
		this.decoder = new KeyDecoder();
	}

	/**
	 * Drops the write silently when index is past the row's end. In generate each row has
	 * columns.length cells and i stays below that, so every column gets a cell.
	 */
	private void putValue(CellValue[] row, int index, String value) {
		if (index < row.length) {
			row[index] = CellFactory.ofText(value);
		}
	}

	/**
	 * value must be non-null because getTime is called on it; generate only calls this after
	 * checking that the raw text is not blank.
	 */
	private void putDateValue(CellValue[] row, int index, Date value, TimeZone tz) {
		if (index < row.length) {
			row[index] = CellFactory.ofDate(new Timestamp(value.getTime()), tz);
		}
	}

	/**
	 * String.split treats the separator as a regex, and only the text before its first match is
	 * parsed with the Joda pattern. Joda throws IllegalArgumentException when that text does not
	 * fit the pattern, and the exception passes out of generate.
	 */
	public static Date parseDate(String dateStr) {
		return DateTimeFormat.forPattern(decodeString(26069, 17302)).parseDateTime(dateStr.split(decodeString(26064, 19442))[0]).toDate();
	}

	@Override
	public void generate(ReportContext context) throws RuntimeException,
			ReportWizardException {
		// Default zone for every cell; resolveTimeZone may replace it per row.
		TimeZone tz = context.getUser().getTimeZone();
		HttpServletRequest request = context.getRequest();
		ResourceBundle rb = context.getResourceBundle();

		// A fixed column is always prepended, so the report has at least one column. If the
		// request parameter is absent, ArrayUtils.addAll returns a copy of just the fixed array.
		String[] columns = (String[]) ArrayUtils.addAll(
				new String[] { decodeString(26066, -25620) },
				request.getParameterValues(decodeString(26081, 536))
		);

		// Both bounds are read through the context's calendar factory and passed unchanged to
		// R508Dao together with roles and the time-zone preference.
		Timestamp startTime = EKPDate.getTimestamp(ReportOptionsKey.FROM_DATE.toString(), request, context.getCalendarFactory());
		Timestamp endTime = EKPDate.getDayEndTimestamp(ReportOptionsKey.TO_DATE.toString(), request, context.getCalendarFactory());

		String timeZonePref = Utility.readRequestParam(ReportOptionsKey.TIME_ZONE.toString(), request);
		Set roles = ReportOptionsKey.ROLES.getValues(context);

		// The header labels are built from the same columns array as the row cells, so label i
		// always sits over cell i; writeHeader must come before startRows.
		writeHeader(rb, localizeColumns(columns, rb), context);

		writeFilterSummary(context);
		formatter.startRows();

		// try-with-resources closes the ResultSet before the finally block closes the formatter.
		try(ResultSet rs = new R508Dao(context.getConnection(), roles, timeZonePref, startTime, endTime).query()) {
			while (rs != null && rs.next()) {
				CellValue[] row = new CellValue[columns.length];
				// The three name parts are reset for each record so that values from an earlier
				// row never reach this row's name cell.
				String lastname = "", pid = "", firstname = "";
				int pidIndex = 0;

				// The row's module decides both the cell zone and whether date values are shifted
				// into it.
				Module navItem = Module.fromLabel(rs.getString(decodeString(26089, 11635)));
				boolean isAdminOnly = navItem.isSpecial();
				TimeZone rowTz = resolveTimeZone(navItem, tz, rs);

				for (int i = 0; i < columns.length; i++) {
					String col = columns[i];
					// Every column is read by its name, so each requested name must match a
					// result-set column label; an unknown name raises SQLException and ends the
					// loop.
					String value = rs.getString(col);

					if (col.equalsIgnoreCase(decodeString(26095, -8195))) {
						// The raw value is a code; its mapper entry supplies a bundle key, and the
						// localized label from that key becomes the cell.
						putValue(row, i, rb.getString(DynamicAttributeMapper.fromCode(value).labelKey));
					} else if (col.equalsIgnoreCase(decodeString(26100, -6755))) {
						// A blank or null value is replaced by a localized placeholder text.
						putValue(row, i, StringUtils.isBlank(value) ? rb.getString(decodeString(26085, 29704)) : value);
					} else if (col.equalsIgnoreCase(decodeString(26088, -23952))) {
						// Captured for the combined name-and-pid cell built after the loop.
						lastname = value;
						putValue(row, i, value);
					} else if (col.equalsIgnoreCase(decodeString(26067, 19237))) {
						// pidIndex records where the combined name cell will overwrite this raw
						// value.
						pid = value;
						pidIndex = i;
						putValue(row, i, value);
					} else if (col.equalsIgnoreCase(decodeString(26066, -25620))) {
						// This is the same column that was prepended to columns, so firstname is
						// filled for every row.
						firstname = value;
						putValue(row, i, value);
					} else if (col.equalsIgnoreCase(decodeString(26073, 12729))) {
						// The value must be a numeric status code; null or non-numeric text throws
						// NumberFormatException from Integer.parseInt.
						putValue(row, i, CourseStatus.fromCode(Integer.parseInt(value)).getDisplayName().localize(rb.getLocale()));
					} else if (col.equalsIgnoreCase(decodeString(26096, -17800)) || col.equalsIgnoreCase(decodeString(26076, 9728))
							|| col.equalsIgnoreCase(decodeString(26110, -27852))
							|| col.equalsIgnoreCase(decodeString(26058, -30177)) || col.equalsIgnoreCase(decodeString(26080, -5813))) {
						// Blank date text is written as a plain text cell, so parseDate is never
						// given an empty string.
						if (!StringUtils.isBlank(value)) {
							Date date = parseDate(value);
							// Only special modules shift the date into the row's zone; for the
							// others rowTz is the user's zone and the date is kept as parsed.
							if (isAdminOnly) date = Clock.toTimeZone(date, rowTz);
							putDateValue(row, i, date, rowTz);
						}
						else {
							putValue(row, i, value);
						}
					} else if (col.equalsIgnoreCase(decodeString(26048, 20801))) {
						// As with status, the value must parse as an int; the label then comes
						// from CourseCode through the bundle.
						putValue(row, i, CourseCode.fromValue(Integer.parseInt(value)).getLabel(rb));
					} else {
						putValue(row, i, value);
					}
				}

				// Runs when at least one of lastname and pid is non-blank. For example, a blank
				// lastname with a pid still triggers it. It replaces the raw pid cell with the
				// name formatter's combined text built from all three parts.
				if (!(StringUtils.isBlank(lastname) && StringUtils.isBlank(pid)) && pidIndex >= 0)
					row[pidIndex] = CellFactory.ofText(context.getNameFormatter().formatNameAndPidSecure(new UserName(firstname, lastname, pid)));

				formatter.writeRow(row);
			}
		} catch (SQLException e) {
			return;
		} finally {
			formatter.close();
		}
	}

	/**
	 * For special modules the zone ID is read from the row: Module.ROOT reads it from one column,
	 * every other special module from a different one. TimeZone.getTimeZone returns GMT for an ID
	 * it does not recognise. Non-special modules keep the passed-in zone.
	 */
	private TimeZone resolveTimeZone(Module navItem, TimeZone tz, ResultSet rs) throws SQLException {
		boolean isAdminOnly = navItem.isSpecial();
		if (isAdminOnly) {
			if (navItem == Module.ROOT) return tz = TimeZone.getTimeZone(rs.getString(decodeString(26093, -10671)));
			else return tz = TimeZone.getTimeZone(rs.getString(decodeString(26068, -26537)));
		}
		return tz;
	}

	/**
	 * Returns one label per column in the same order. The two columns skipped in the loop stay
	 * null in the result.
	 */
	private String[] localizeColumns(String[] columns, ResourceBundle rb) {
		String[] outCols = new String[columns.length];

		// keyPart is computed once because it is the same for every column that falls to the
		// generic key branch.
		String keyPart = decodeText(decodeString(26083, -27356));
		for (int i = 0; i < columns.length; i++) {
			String col = columns[i];

			if (decodeString(26067, 19237).equalsIgnoreCase(col) || decodeString(26088, -23952).equalsIgnoreCase(col)) {
				// left without a heading
				continue;
			}

			if (decodeString(26057, 6884).equalsIgnoreCase(col)) {
				outCols[i] = rb.getString(decodeString(26050, 14954));
			} else if (decodeString(26095, -8195).equalsIgnoreCase(col)) {
				outCols[i] = rb.getString(decodeString(26070, -15046));
			} else if (decodeString(26100, -6755).equalsIgnoreCase(col)) {
				outCols[i] = rb.getString(decodeString(26052, 20326));
			} else if (decodeString(26066, -25620).equalsIgnoreCase(col)) {
				outCols[i] = rb.getString(decodeString(26102, 3624));
			} else if (decodeString(26096, -17800).equalsIgnoreCase(col)) {
				outCols[i] = rb.getString(decodeString(26091, 31033));
			} else if (decodeString(26080, -5813).equalsIgnoreCase(col)) {
				outCols[i] = rb.getString(decodeString(26094, 26512));
			} else if (decodeString(26075, 28078).equalsIgnoreCase(col)) {
				outCols[i] = rb.getString(decodeString(26072, -2144));
			} else if (decodeString(26111, 26236).equalsIgnoreCase(col)) {
				outCols[i] = rb.getString(decodeString(26079, -10692));
			} else if (decodeString(26092, 32443).equalsIgnoreCase(col)) {
				outCols[i] = rb.getString(decodeString(26097, -30148));
			} else {
				// For columns with no fixed label, the bundle key is a decoded prefix, then
				// keyPart, then the lowercased column name. A decoded separator and the raw column
				// name are appended to the looked-up text. ResourceBundle.getString throws
				// MissingResourceException when the built key is absent.
				outCols[i] = rb.getString(decodeString(26056, 25361) + keyPart + "" + col.toLowerCase()) + decodeString(26090, 19840) + col + "";
			}
		}
		return outCols;
	}

	private void writeFilterSummary(ReportContext context) {
		// The context builds the summary text from a decoded key; it is written before startRows.
		formatter.writeSummary(context.getParameterSummary(decodeString(26062, -7887)));
	}

	private void writeHeader(ResourceBundle rb, String[] columns, ReportContext context) {
		String phaseName = context.getTitle();
		// Falls back to a bundle text when the context has no title.
		if (phaseName == null) phaseName = rb.getString(decodeString(26099, 6102));

		String phase = rb.getString(decodeString(26074, 6526)) + decodeString(26078, -7454) + phaseName;
		// The first header argument joins a bundle label with the bundle text for the same decoded
		// key that localizeColumns uses as keyPart.
		formatter.writeHeader(
				rb.getString(decodeString(26101, 3621)) + decodeString(26103, -28117) + rb.getString(decodeText(decodeString(26083, -27356))),
				rb.getString(decodeString(26087, -19174)),
				phase,
				columns
		);
	}

	/**
	 * Returns an empty string for blank input instead of passing it to the decoder.
	 */
	private String decodeText(String text) {
		if (StringUtils.isBlank(text)) {
			return "";
		}
		return decoder.decode(text).getKey();
	}

	/**
	 * Filled once in the static block with 58 entries; decodeString indexes it.
	 */
	private static final String[] encodedStrings;

	/**
	 * A lazy cache parallel to encodedStrings; a null slot means that entry has not been decoded
	 * yet.
	 */
	private static final String[] decodedStrings;

	/**
	 * Each of these is assigned exactly once at class initialisation through decodeString.
	 */
	private static final String keyColumn;
	private static final String defaultColumn;
	private static final String labelColumn;
	private static final String blankCheckColumn;
	private static final String timeZoneColumn;
	private static final String dateColumn;
	private static final String courseColumn;
	private static final String rowIndexColumn;
	private static final String typeColumn;
	private static final String modeColumn;
	private static final String statusColumn;
	private static final String pathColumn;
	private static final String nameColumn;
	private static final String titleColumn;
	private static final String idColumn;
	private static final String headerKey;

	static {
		// Splits two packed blocks into the 58 entries of the table. Every chunk of a block is
		// preceded by its own length character, except the first, whose length is set here.
		String[] table = new String[58];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0013';
		int pos = -1;
		int key = 35;
		boolean lastPart = false;
		while (true) {
			// pos sits on a length character, or on -1 at the start, so stepping once lands on the
			// chunk's first char.
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// Each char is XORed with key ^ mask, where the mask cycles through seven values
				// by position. For example, position 0 of the first block uses 35 ^ 137 = 170.
				switch (index % 7) {
				case 0:
					mask = 137;
					break;
				case 1:
					mask = 160;
					break;
				case 2:
					mask = 127;
					break;
				case 3:
					mask = 149;
					break;
				case 4:
					mask = 97;
					break;
				case 5:
					mask = 6;
					break;
				default:
					mask = 42;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			// After the chunk, pos points at the next length character; when it reaches the end of
			// the block, the block is finished.
			if ((pos += chunkLength) < packedLength) {
				// the next chunk's length is stored in front of it
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// switch over to the second packed block
			packed = "";
			packedLength = "".length();
			// The second block starts with an 18-char chunk and uses key 67; lastPart makes the
			// loop stop after this block.
			chunkLength = '\u0012';
			pos = -1;
			key = 67;
			lastPart = true;
		}
		encodedStrings = table;
		// The cache must exist before the decodeString calls below, since decodeString reads both
		// arrays.
		decodedStrings = new String[58];
		headerKey = decodeString(26060, -6543);
		pathColumn = decodeString(26061, -23665);
		titleColumn = decodeString(26111, 26236);
		nameColumn = decodeString(26065, -14252);
		idColumn = decodeString(26058, -30177);
		modeColumn = decodeString(26110, -27852);
		typeColumn = decodeString(26080, -5813);
		rowIndexColumn = decodeString(26053, 24268);
		timeZoneColumn = decodeString(26049, 10128);
		dateColumn = decodeString(26076, 9728);
		statusColumn = decodeString(26082, 27107);
		blankCheckColumn = decodeString(26100, -6755);
		courseColumn = decodeString(26048, 20801);
		labelColumn = decodeString(26095, -8195);
		keyColumn = decodeString(26059, -20125);
		defaultColumn = decodeString(26066, -25620);
	}

	/**
	 * Returns the cached string for the slot chosen by code, decoding it on the first call. The
	 * cache is keyed by slot only, so every call for a given code must pass the same localKey or
	 * it gets the first result.
	 */
	private static String decodeString(int code, int localKey) {
		// Maps code to a table slot. For example, 26066 (0x65D2) ^ 0x65C7 = 0x15, which is slot
		// 21; 26048 gives slot 7.
		int c = (code ^ 0x65c7) & 0xffff;
		if (decodedStrings[c] == null) {
			String e = encodedStrings[c];
			int keystartPw = 0;
			// The low byte of the entry's first char picks a start value from a 256-case table;
			// 255 falls to the default 108.
			switch (e.toCharArray()[0] & 0xFF) {
			case 0:
				keystartPw = 209;
				break;
			case 1:
				keystartPw = 11;
				break;
			case 2:
				keystartPw = 174;
				break;
			case 3:
				keystartPw = 6;
				break;
			case 4:
				keystartPw = 225;
				break;
			case 5:
				keystartPw = 16;
				break;
			case 6:
				keystartPw = 168;
				break;
			case 7:
				keystartPw = 213;
				break;
			case 8:
				keystartPw = 130;
				break;
			case 9:
				keystartPw = 236;
				break;
			case 10:
				keystartPw = 42;
				break;
			case 11:
				keystartPw = 138;
				break;
			case 12:
				keystartPw = 158;
				break;
			case 13:
				keystartPw = 28;
				break;
			case 14:
				keystartPw = 248;
				break;
			case 15:
				keystartPw = 56;
				break;
			case 16:
				keystartPw = 103;
				break;
			case 17:
				keystartPw = 95;
				break;
			case 18:
				keystartPw = 50;
				break;
			case 19:
				keystartPw = 120;
				break;
			case 20:
				keystartPw = 246;
				break;
			case 21:
				keystartPw = 175;
				break;
			case 22:
				keystartPw = 195;
				break;
			case 23:
				keystartPw = 107;
				break;
			case 24:
				keystartPw = 126;
				break;
			case 25:
				keystartPw = 106;
				break;
			case 26:
				keystartPw = 39;
				break;
			case 27:
				keystartPw = 44;
				break;
			case 28:
				keystartPw = 146;
				break;
			case 29:
				keystartPw = 231;
				break;
			case 30:
				keystartPw = 24;
				break;
			case 31:
				keystartPw = 60;
				break;
			case 32:
				keystartPw = 245;
				break;
			case 33:
				keystartPw = 93;
				break;
			case 34:
				keystartPw = 57;
				break;
			case 35:
				keystartPw = 46;
				break;
			case 36:
				keystartPw = 124;
				break;
			case 37:
				keystartPw = 86;
				break;
			case 38:
				keystartPw = 17;
				break;
			case 39:
				keystartPw = 51;
				break;
			case 40:
				keystartPw = 7;
				break;
			case 41:
				keystartPw = 90;
				break;
			case 42:
				keystartPw = 186;
				break;
			case 43:
				keystartPw = 165;
				break;
			case 44:
				keystartPw = 230;
				break;
			case 45:
				keystartPw = 67;
				break;
			case 46:
				keystartPw = 32;
				break;
			case 47:
				keystartPw = 35;
				break;
			case 48:
				keystartPw = 118;
				break;
			case 49:
				keystartPw = 22;
				break;
			case 50:
				keystartPw = 71;
				break;
			case 51:
				keystartPw = 3;
				break;
			case 52:
				keystartPw = 157;
				break;
			case 53:
				keystartPw = 26;
				break;
			case 54:
				keystartPw = 254;
				break;
			case 55:
				keystartPw = 145;
				break;
			case 56:
				keystartPw = 43;
				break;
			case 57:
				keystartPw = 18;
				break;
			case 58:
				keystartPw = 104;
				break;
			case 59:
				keystartPw = 238;
				break;
			case 60:
				keystartPw = 85;
				break;
			case 61:
				keystartPw = 224;
				break;
			case 62:
				keystartPw = 129;
				break;
			case 63:
				keystartPw = 19;
				break;
			case 64:
				keystartPw = 161;
				break;
			case 65:
				keystartPw = 98;
				break;
			case 66:
				keystartPw = 154;
				break;
			case 67:
				keystartPw = 91;
				break;
			case 68:
				keystartPw = 239;
				break;
			case 69:
				keystartPw = 179;
				break;
			case 70:
				keystartPw = 76;
				break;
			case 71:
				keystartPw = 177;
				break;
			case 72:
				keystartPw = 198;
				break;
			case 73:
				keystartPw = 251;
				break;
			case 74:
				keystartPw = 210;
				break;
			case 75:
				keystartPw = 78;
				break;
			case 76:
				keystartPw = 212;
				break;
			case 77:
				keystartPw = 159;
				break;
			case 78:
				keystartPw = 66;
				break;
			case 79:
				keystartPw = 208;
				break;
			case 80:
				keystartPw = 69;
				break;
			case 81:
				keystartPw = 127;
				break;
			case 82:
				keystartPw = 4;
				break;
			case 83:
				keystartPw = 140;
				break;
			case 84:
				keystartPw = 20;
				break;
			case 85:
				keystartPw = 105;
				break;
			case 86:
				keystartPw = 193;
				break;
			case 87:
				keystartPw = 185;
				break;
			case 88:
				keystartPw = 180;
				break;
			case 89:
				keystartPw = 115;
				break;
			case 90:
				keystartPw = 169;
				break;
			case 91:
				keystartPw = 100;
				break;
			case 92:
				keystartPw = 137;
				break;
			case 93:
				keystartPw = 234;
				break;
			case 94:
				keystartPw = 8;
				break;
			case 95:
				keystartPw = 1;
				break;
			case 96:
				keystartPw = 30;
				break;
			case 97:
				keystartPw = 75;
				break;
			case 98:
				keystartPw = 112;
				break;
			case 99:
				keystartPw = 58;
				break;
			case 100:
				keystartPw = 176;
				break;
			case 101:
				keystartPw = 243;
				break;
			case 102:
				keystartPw = 172;
				break;
			case 103:
				keystartPw = 204;
				break;
			case 104:
				keystartPw = 192;
				break;
			case 105:
				keystartPw = 111;
				break;
			case 106:
				keystartPw = 188;
				break;
			case 107:
				keystartPw = 14;
				break;
			case 108:
				keystartPw = 136;
				break;
			case 109:
				keystartPw = 49;
				break;
			case 110:
				keystartPw = 80;
				break;
			case 111:
				keystartPw = 79;
				break;
			case 112:
				keystartPw = 199;
				break;
			case 113:
				keystartPw = 252;
				break;
			case 114:
				keystartPw = 200;
				break;
			case 115:
				keystartPw = 73;
				break;
			case 116:
				keystartPw = 34;
				break;
			case 117:
				keystartPw = 253;
				break;
			case 118:
				keystartPw = 109;
				break;
			case 119:
				keystartPw = 52;
				break;
			case 120:
				keystartPw = 249;
				break;
			case 121:
				keystartPw = 203;
				break;
			case 122:
				keystartPw = 116;
				break;
			case 123:
				keystartPw = 139;
				break;
			case 124:
				keystartPw = 156;
				break;
			case 125:
				keystartPw = 143;
				break;
			case 126:
				keystartPw = 196;
				break;
			case 127:
				keystartPw = 27;
				break;
			case 128:
				keystartPw = 48;
				break;
			case 129:
				keystartPw = 94;
				break;
			case 130:
				keystartPw = 219;
				break;
			case 131:
				keystartPw = 217;
				break;
			case 132:
				keystartPw = 97;
				break;
			case 133:
				keystartPw = 237;
				break;
			case 134:
				keystartPw = 70;
				break;
			case 135:
				keystartPw = 153;
				break;
			case 136:
				keystartPw = 122;
				break;
			case 137:
				keystartPw = 164;
				break;
			case 138:
				keystartPw = 247;
				break;
			case 139:
				keystartPw = 23;
				break;
			case 140:
				keystartPw = 150;
				break;
			case 141:
				keystartPw = 110;
				break;
			case 142:
				keystartPw = 25;
				break;
			case 143:
				keystartPw = 216;
				break;
			case 144:
				keystartPw = 241;
				break;
			case 145:
				keystartPw = 96;
				break;
			case 146:
				keystartPw = 83;
				break;
			case 147:
				keystartPw = 5;
				break;
			case 148:
				keystartPw = 160;
				break;
			case 149:
				keystartPw = 148;
				break;
			case 150:
				keystartPw = 0;
				break;
			case 151:
				keystartPw = 121;
				break;
			case 152:
				keystartPw = 54;
				break;
			case 153:
				keystartPw = 117;
				break;
			case 154:
				keystartPw = 162;
				break;
			case 155:
				keystartPw = 53;
				break;
			case 156:
				keystartPw = 2;
				break;
			case 157:
				keystartPw = 77;
				break;
			case 158:
				keystartPw = 36;
				break;
			case 159:
				keystartPw = 227;
				break;
			case 160:
				keystartPw = 220;
				break;
			case 161:
				keystartPw = 142;
				break;
			case 162:
				keystartPw = 128;
				break;
			case 163:
				keystartPw = 228;
				break;
			case 164:
				keystartPw = 29;
				break;
			case 165:
				keystartPw = 38;
				break;
			case 166:
				keystartPw = 119;
				break;
			case 167:
				keystartPw = 131;
				break;
			case 168:
				keystartPw = 201;
				break;
			case 169:
				keystartPw = 223;
				break;
			case 170:
				keystartPw = 10;
				break;
			case 171:
				keystartPw = 45;
				break;
			case 172:
				keystartPw = 151;
				break;
			case 173:
				keystartPw = 40;
				break;
			case 174:
				keystartPw = 135;
				break;
			case 175:
				keystartPw = 240;
				break;
			case 176:
				keystartPw = 191;
				break;
			case 177:
				keystartPw = 214;
				break;
			case 178:
				keystartPw = 9;
				break;
			case 179:
				keystartPw = 113;
				break;
			case 180:
				keystartPw = 255;
				break;
			case 181:
				keystartPw = 166;
				break;
			case 182:
				keystartPw = 181;
				break;
			case 183:
				keystartPw = 211;
				break;
			case 184:
				keystartPw = 171;
				break;
			case 185:
				keystartPw = 33;
				break;
			case 186:
				keystartPw = 61;
				break;
			case 187:
				keystartPw = 235;
				break;
			case 188:
				keystartPw = 187;
				break;
			case 189:
				keystartPw = 178;
				break;
			case 190:
				keystartPw = 194;
				break;
			case 191:
				keystartPw = 173;
				break;
			case 192:
				keystartPw = 229;
				break;
			case 193:
				keystartPw = 226;
				break;
			case 194:
				keystartPw = 218;
				break;
			case 195:
				keystartPw = 197;
				break;
			case 196:
				keystartPw = 74;
				break;
			case 197:
				keystartPw = 152;
				break;
			case 198:
				keystartPw = 88;
				break;
			case 199:
				keystartPw = 125;
				break;
			case 200:
				keystartPw = 134;
				break;
			case 201:
				keystartPw = 221;
				break;
			case 202:
				keystartPw = 207;
				break;
			case 203:
				keystartPw = 183;
				break;
			case 204:
				keystartPw = 65;
				break;
			case 205:
				keystartPw = 206;
				break;
			case 206:
				keystartPw = 99;
				break;
			case 207:
				keystartPw = 215;
				break;
			case 208:
				keystartPw = 155;
				break;
			case 209:
				keystartPw = 15;
				break;
			case 210:
				keystartPw = 59;
				break;
			case 211:
				keystartPw = 133;
				break;
			case 212:
				keystartPw = 149;
				break;
			case 213:
				keystartPw = 101;
				break;
			case 214:
				keystartPw = 205;
				break;
			case 215:
				keystartPw = 37;
				break;
			case 216:
				keystartPw = 141;
				break;
			case 217:
				keystartPw = 147;
				break;
			case 218:
				keystartPw = 182;
				break;
			case 219:
				keystartPw = 64;
				break;
			case 220:
				keystartPw = 242;
				break;
			case 221:
				keystartPw = 170;
				break;
			case 222:
				keystartPw = 63;
				break;
			case 223:
				keystartPw = 31;
				break;
			case 224:
				keystartPw = 81;
				break;
			case 225:
				keystartPw = 250;
				break;
			case 226:
				keystartPw = 222;
				break;
			case 227:
				keystartPw = 84;
				break;
			case 228:
				keystartPw = 114;
				break;
			case 229:
				keystartPw = 202;
				break;
			case 230:
				keystartPw = 232;
				break;
			case 231:
				keystartPw = 72;
				break;
			case 232:
				keystartPw = 244;
				break;
			case 233:
				keystartPw = 87;
				break;
			case 234:
				keystartPw = 144;
				break;
			case 235:
				keystartPw = 41;
				break;
			case 236:
				keystartPw = 92;
				break;
			case 237:
				keystartPw = 47;
				break;
			case 238:
				keystartPw = 55;
				break;
			case 239:
				keystartPw = 167;
				break;
			case 240:
				keystartPw = 184;
				break;
			case 241:
				keystartPw = 123;
				break;
			case 242:
				keystartPw = 21;
				break;
			case 243:
				keystartPw = 12;
				break;
			case 244:
				keystartPw = 189;
				break;
			case 245:
				keystartPw = 233;
				break;
			case 246:
				keystartPw = 13;
				break;
			case 247:
				keystartPw = 163;
				break;
			case 248:
				keystartPw = 62;
				break;
			case 249:
				keystartPw = 68;
				break;
			case 250:
				keystartPw = 190;
				break;
			case 251:
				keystartPw = 89;
				break;
			case 252:
				keystartPw = 102;
				break;
			case 253:
				keystartPw = 132;
				break;
			case 254:
				keystartPw = 82;
				break;
			default:
				keystartPw = 108;
			}
			int ikeyPart1 = keystartPw;
			// Both running keys are localKey bytes minus the start value, taken mod 256. For
			// example, -25620 & 0xFFFF = 0x9BEC; with start 209, sk1 = 236 - 209 = 27 and sk2 =
			// 155 - 209 + 256 = 202.
			int sk1 = (localKey & 255) - ikeyPart1;
			if (sk1 < 0) sk1 += 256;
			int sk2 = (localKey & 65535) >>> 8;
			sk2 -= ikeyPart1;
			if (sk2 < 0) sk2 += 256;
			char[] es = e.toCharArray();
			// Even positions use sk1 and odd positions use sk2, so each key advances only over its
			// own half of the chars.
			for (int index = 0; index < es.length; index++) {
				if (index % 2 == 0) {
					es[index] = (char)(es[index] ^ sk1);
					// The key is rotated right by 3 within 8 bits, then XORed with the char just
					// decoded. For example, sk1 = 27 rotates to 3 | 96 = 99 before that XOR.
					sk1 = (sk1 >>> 3 | sk1 << 5 & 255) ^ es[index];
					sk1 &= 255;
				} else {
					es[index] = (char)(es[index] ^ sk2);
					sk2 = (sk2 >>> 3 | sk2 << 5 & 255) ^ es[index];
					sk2 &= 255;
				}
			}
			// The interned result fills the cache slot, so later calls for this code skip the
			// decoding.
			decodedStrings[c] = new String(es).intern();
		}
		return decodedStrings[c];
	}
}
