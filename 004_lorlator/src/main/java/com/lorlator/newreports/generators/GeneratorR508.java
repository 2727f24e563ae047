/*
 * Builds report R508 by writing a localized header, any extension data from the report setup, and
 * then one row of cells per record that R508Dao returns for the request's date, type and
 * content-package filters. generate drives the work: it builds the column list from a fixed
 * leading column plus the requested ones, translates the headers, then turns each record's string
 * values into text or date cells depending on which column key they match, using resolveZone to
 * pick the time zone for special modules. Column names and resource keys come from decryptString,
 * which decodes entries of a table built once in the static initializer and caches the results.
 * Formatter calls run in this order: writeHeader, writeData when a setup exists, beginData,
 * writeRow per record, then endData in a finally block.
 */
package com.lorlator.newreports.generators;

import com.lorlator.graph.Clock;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseCategory;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.generators.dao.r508.R508Dao;
import com.lorlator.resources.keys.ReportField;
import com.lorlator.resources.keys.KeyResolver;
import com.lorlator.util.EKPDate;
import com.lorlator.util.ReportCells.CellFactory;
import com.lorlator.util.ReportCells.ReportCell;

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

/**
 * Report generator for report R508.
 * <p>
 * {@link ReportGenerator} implementation handling concrete data processing
 * and formatting of data fetched from the database.
 *
 */
public class GeneratorR508 implements ReportGenerator {

	/**
	 * The columnKey constants hold column names, and they are assigned in the static initializer
	 * rather than here, because they depend on the string tables being built first.
	 */
	private static final String columnKey1;
	private static final String columnKey2;
	/**
	 * Receives every piece of output this generator produces, from the header through endData.
	 */
	private final OutputFormatter formatter;
	/**
	 * Used only by localize2 to turn references into text.
	 */
	private final KeyResolver resolver;
	private static final String columnKey3;
	private static final String columnKey4;
	private static final String columnKey5;
	private static final String columnKey6;
	private static final String columnKey7;
	private static final String columnKey8;
	private static final String columnKey9;
	private static final String columnKey10;
	private static final String columnKey11;
	private static final String columnKey12;
	private static final String columnKey13;
	private static final String columnKey14;
	private static final String columnKey15;
	private static final String columnKey16;

	/**
	 * Constructor.
	 *
	 * @param formatter
	 *            output formatter
	 */
	public GeneratorR508(OutputFormatter formatter) {
		// A new KeyResolver is created for each generator, so resolver state is not shared between
		// instances.
		this.formatter = formatter;
		this.resolver = new KeyResolver();
	}

	/**
	 * Sets the cell with literal.
	 *
	 * @param cells the array of cells
	 * @param column the column index for the value
	 * @param value the literal string
	 */
	private void setCell(ReportCell[] cells, int column, String value) {
		// Indexes past the end of the array are ignored rather than thrown, and the cell is left
		// null.
		if (column < cells.length) {
			cells[column] = CellFactory.ofText(value);
		}
	}

	/**
	 * Sets a date cell.
	 *
	 * @param cells the array of cells
	 * @param column the column index for the date
	 * @param date the actual date
	 * @param timeZone the time zone for presentation
	 */
	private void setDateCell(ReportCell[] cells, int column, Date date, TimeZone timeZone) {
		// Like setCell, an out-of-range column is skipped, leaving that slot null.
		if (column < cells.length) {
			cells[column] = CellFactory.ofDate(date, timeZone);
		}
	}

	/**
	 * Parses a report date, ignoring anything after the first separator.
	 *
	 * @param date the date to parse
	 * @return parsed date
	 */
	public static Date parseDate(String date) {
		// Only the text before the first match of the separator is parsed with the Joda pattern.
		// String.split treats the separator as a regular expression. A null argument throws
		// NullPointerException, and text that does not fit the pattern makes Joda throw
		// IllegalArgumentException.
		return DateTimeFormat.forPattern(
		    decryptString(4491, -25703)).parseDateTime(date.split(decryptString(4539, 28896))[0]).toDate();
	}

	/**
	 * Filters are read from the request before any output, the header and extension data are
	 * written next, and then rows stream from the DAO between beginData and endData.
	 */
	@Override
	public void generate(ReportContext ctx) throws RuntimeException, ReportWizardException {

		// Starts from the user's time zone option, with the JVM default as fallback. resolveZone
		// may replace tz per row, and because tz is reassigned, a zone picked for a special-module
		// row carries over to later rows that keep the incoming zone.
		TimeZone tz = ctx.getUser().getTimeZoneOption().resolve(TimeZone.getDefault());

		// zero: every matched column is handled once and all rows are read
		int sentinel_1 = ReportGeneratorConstants.getSentinel();

		// prepare constants
		HttpServletRequest request = ctx.getRequest();
		// The same bundle supplies header labels, status and category display text, and the
		// fallback for blank values.
		ResourceBundle bundle = ctx.getBundle();

		// prepare columns
		final String[] columns = (String[]) ArrayUtils.addAll(
				new String[] { decryptString(4490, -13693) }, request.getParameterValues(decryptString(4483, -11678)));

		// prepare filters
		final Timestamp startTime = EKPDate.getTimestamp(
		    ReportOptionsKey.START_DATE.toString(), request, ctx.getDateContext());
		// The end bound comes from getDayEndTimestamp, while the start bound uses getTimestamp.
		final Timestamp endTime = EKPDate.getDayEndTimestamp(
		    ReportOptionsKey.END_DATE.toString(), request, ctx.getDateContext());
		// Content package ids arrive as one trimmed request parameter string, and type ids as a
		// raw Set from the context.
		final String filterContentPackageIds = Utility.readTrimmedParam(
		    ReportOptionsKey.CONTENT_PACKAGE_IDS.toString(), request);
		final Set filterTypeIds = ReportOptionsKey.TYPE_IDS.getValues(ctx);

		// print header
		writeHeader(bundle, translateHeaders(columns, bundle), ctx);

		// print data
		emitData(ctx);

		// prepare data filters and emit data
		formatter.beginData();
		// Try-with-resources closes the ResultSet when the loop ends; the connection itself
		// belongs to the context and is not closed here.
		try (ResultSet result = new R508Dao(ctx.getConnection(), filterTypeIds, filterContentPackageIds,
		    startTime, endTime).query()) {
			// A null result from query() produces no rows, but beginData and endData still run.
			while (result != null && result.next()) {
				// A fresh array per record, sized to the full column list including the leading
				// column.
				final ReportCell[] cells = new ReportCell[columns.length];
				String middleNames = "";
				String lastName = "";
				String firstName = "";
				// Starts at 0, the leading column's index, and is moved only when the last-name
				// column is matched.
				int userNameCellIndex = 0;
				// The module is derived from a text column of the current record; isSpecial
				// decides both zone lookup and date conversion below.
				Module mode = Module.fromLabel(result.getString(columnKey15));
				boolean internalMode = mode.isSpecial();

				tz = resolveZone(mode, tz, result);

				for (int cellIndex = 0; cellIndex < columns.length; cellIndex++) {
					final String column = columns[cellIndex];
					// Values are fetched by column label, so every name in columns must exist in
					// the result set or getString throws SQLException.
					String columnValue = result.getString(column);

					if (column.equalsIgnoreCase(columnKey3)) {
						// The stored value is mapped through ReportField to a label key and shown
						// as localized text.
						setCell(cells, cellIndex, bundle.getString(ReportField.fromValue(columnValue).labelKey));
						if (sentinel_1 == 0) continue;
					}
					if (column.equalsIgnoreCase(columnKey4)) {
						// A blank value is replaced by localized text from the bundle instead of
						// being left empty.
						if (StringUtils.isBlank(columnValue)) {
							columnValue = bundle.getString(decryptString(4492, 18809));
						}
						setCell(cells, cellIndex, columnValue);
						if (sentinel_1 == 0) continue;
					}
					if (column.equalsIgnoreCase(decryptString(4496, -10904))) {
						// Middle and last names are kept aside so the name cell can be rebuilt
						// after the loop.
						middleNames = columnValue;
						setCell(cells, cellIndex, columnValue);
						if (sentinel_1 == 0) continue;
					}
					if (column.equalsIgnoreCase(decryptString(4518, 19798))) {
						lastName = columnValue;
						// Remembers where the last name sits so the formatted user name can
						// overwrite that cell.
						userNameCellIndex = cellIndex;
						setCell(cells, cellIndex, columnValue);
						if (sentinel_1 == 0) continue;
					}
					if (column.equalsIgnoreCase(decryptString(4490, -13693))) {
						firstName = columnValue;
						setCell(cells, cellIndex, columnValue);
						if (sentinel_1 == 0) continue;
					}
					if (column.equalsIgnoreCase(columnKey14)) {
						// The value must be an integer status code; null or non-numeric text makes
						// parseInt throw NumberFormatException.
						setCell(cells, cellIndex,
						    CourseStatus.fromCode(
						        Integer.parseInt(columnValue))
						        .getDisplayName().localize(bundle.getLocale()));
						if (sentinel_1 == 0) continue;
					}
					// Date columns: a non-blank value is parsed, shifted with Clock.toZone for
					// special modules, and written as a date cell shown in tz. A blank value skips
					// parsing and falls through to a plain text cell.
					if (column.equalsIgnoreCase(decryptString(4521, 30750))
					    || column.equalsIgnoreCase(decryptString(4487, -24210))
					    || column.equalsIgnoreCase(decryptString(4480, -26079))
					    || column.equalsIgnoreCase(decryptString(4494, -18595))
					    || column.equalsIgnoreCase(columnKey13)) {

						if (!StringUtils.isBlank(columnValue)) {
							Date dateValue = parseDate(columnValue);
							if (internalMode) {
								dateValue = Clock.toZone(dateValue, tz);
							}
							setDateCell(cells, cellIndex, dateValue, tz);
							if (sentinel_1 == 0) continue;
						}
						// Reached for blank date values, so the cell holds the raw text instead of
						// a date.
						setCell(cells, cellIndex, columnValue);
						if (sentinel_1 == 0) continue;
					}
					if (column.equalsIgnoreCase(columnKey16)) {
						// Category codes are parsed as integers and labelled through the bundle,
						// with the same NumberFormatException risk as status codes.
						setCell(cells, cellIndex,
						    CourseCategory.fromCode(
						        Integer.parseInt(columnValue)).getLabel(bundle));
						if (sentinel_1 == 0) continue;
					}
					// Any column matching none of the keys above is copied through as plain text.
					setCell(cells, cellIndex, columnValue);
					if (sentinel_1 != 0) break;
				}

				// replace the name cell with the formatted user name when a name is present
				if (!(StringUtils.isBlank(middleNames) && StringUtils.isBlank(lastName)) && userNameCellIndex >= 0) {
					// Runs when a middle or last name is non-blank and replaces the cell at
					// userNameCellIndex with the name formatter's output built from first, middle
					// and last names.
					cells[userNameCellIndex] = CellFactory.ofText(
					    ctx.getNameFormatter().formatNameAndPidSecure(
					        new UserName(
					            firstName,
					            middleNames,
					            lastName)));
				}

				// One output row is written per database record, after the name cell has been
				// rebuilt.
				formatter.writeRow(cells);
				if (sentinel_1 != 0) break;
			}
		} catch (SQLException e) {
			// ignored; the output is closed in the finally block
		} finally {
			// endData pairs with the beginData call above, so it runs whether the loop finishes or
			// throws.
			formatter.endData();
		}
	}

	/**
	 * Returns the incoming zone unchanged for non-special modules. For ROOT, the zone id is read
	 * from one column, and a nonzero alternate sentinel returns it at once; otherwise a second
	 * column's zone id overrides it. TimeZone.getTimeZone yields GMT for an id it does not
	 * recognise, so a bad value does not throw here.
	 */
	private TimeZone resolveZone(Module mode, TimeZone tz, ResultSet set) throws SQLException {
		int sentinel = ReportGeneratorConstants.getAlternateSentinel();
		if (!mode.isSpecial()) {
			return tz;
		}

		if (Module.ROOT.equals(mode)) {
			tz = TimeZone.getTimeZone(set.getString(decryptString(4524, 9051)));
			if (sentinel != 0) {
				return tz;
			}
		}
		tz = TimeZone.getTimeZone(set.getString(decryptString(4540, 5467)));

		return tz;
	}

	/**
	 * Translates column names (keys) to their corresponding labels in the
	 * resource bundle.
	 *
	 * @param headers
	 *            list of columns to translate
	 * @param bundle
	 *            external localization resource bundle
	 * @return translated header column names
	 */
	private String[] translateHeaders(String[] headers, ResourceBundle bundle) {
		// Builds one label per header, in header order. Known keys map to fixed bundle keys, while
		// the last-name and middle-name columns get no label and stay null. Any other header uses
		// a bundle key built from a prefix, keySegment and the lowercased header, followed by a
		// separator and the raw header. A missing bundle key throws MissingResourceException.
		int daysOn = ReportGeneratorConstants.getAlternateSentinel();

		String[] result = new String[headers.length];
		int index = 0;
		// Resolved once before the loop from the same reference used for columnKey2, so every
		// fallback key shares this segment.
		String keySegment = localize2(decryptString(4500, -17982));
		for (String header : headers) {
			translate: {
				// these columns are left without a label
				if (decryptString(4518, 19798).equalsIgnoreCase(header)
				    || decryptString(4496, -10904).equalsIgnoreCase(header)) {
					break translate;
				}
				if (decryptString(4526, 20887).equalsIgnoreCase(header)) {
					result[index] = bundle.getString(decryptString(4486, 8029));
					// When daysOn is zero, a matched label is not final: control falls through the
					// later checks and the fallback assignment overwrites it.
					if (daysOn != 0) break translate;
				}
				if (decryptString(4541, -16254).equalsIgnoreCase(header)) {
					result[index] = bundle.getString(decryptString(4513, -32268));
					if (daysOn != 0) break translate;
				}
				if (decryptString(4502, -9091).equalsIgnoreCase(header)) {
					result[index] = bundle.getString(decryptString(4514, -7057));
					if (daysOn != 0) break translate;
				}
				if (decryptString(4490, -13693).equalsIgnoreCase(header)) {
					result[index] = bundle.getString(decryptString(4522, -12235));
					if (daysOn != 0) break translate;
				}
				if (decryptString(4521, 30750).equalsIgnoreCase(header)) {
					result[index] = bundle.getString(decryptString(4489, 10803));
					if (daysOn != 0) break translate;
				}
				if (decryptString(4493, -12670).equalsIgnoreCase(header)) {
					result[index] = bundle.getString(decryptString(4507, 30999));
					if (daysOn != 0) break translate;
				}
				if (decryptString(4503, -19412).equalsIgnoreCase(header)) {
					result[index] = bundle.getString(decryptString(4499, 30965));
					if (daysOn != 0) break translate;
				}
				if (decryptString(4488, 13894).equalsIgnoreCase(header)) {
					result[index] = bundle.getString(decryptString(4534, 2631));
					if (daysOn != 0) break translate;
				}
				if (decryptString(4530, -13905).equalsIgnoreCase(header)) {
					result[index] = bundle.getString(decryptString(4533, -24194));
					if (daysOn != 0) break translate;
				}
				result[index] = bundle.getString(
				    decryptString(4484, 17328) +
				    keySegment + "" + header.toLowerCase())
				    + decryptString(4498, -28724) + header + "";
			}
			// The index advances for skipped headers too, which keeps result aligned with the
			// columns array the row cells use.
			++index;

			// With daysOn at zero, only the first header is translated and the rest of result
			// stays null.
			if (daysOn == 0) break;
		}

		return result;
	}

	/**
	 * Emits data supplied by the report setup of the context, if present.
	 *
	 * @param ctx report context
	 */
	private void emitData(final ReportContext ctx) {
		// No setup means no extension data is written. Otherwise the extension found by key
		// supplies a provider whose data goes straight to the formatter, with no null check on the
		// lookup.
		if (ctx.getReportSetup() != null) {
			this.formatter.writeData(
			    ctx.getReportSetup().getExtensions().find(decryptString(4519, -6104))
			        .getProvider().createData(ctx));
		}
	}

	/**
	 * Write report header.
	 *
	 * @param bundle
	 *            localization resource bundle
	 * @param columns
	 *            list of columns headers
	 * @param ctx
	 *            report context
	 */
	private void writeHeader(ResourceBundle bundle, String[] columns, final ReportContext ctx) {
		// The report setup is used here without a null check, unlike in emitData.
		final String reportTitle = ctx.getReportSetup().getReport().getTitle();
		final String reportName;
		final String reportHeader;
		final String reportDescriptionHeader;
		final String reportGeneratedHeader;

		// A null report title falls back to a bundle string as the report name.
		if (reportTitle == null) {
			reportName = bundle.getString(decryptString(4482, -28263));
		} else {
			reportName = reportTitle;
		}
		// The description line is a bundle label, a separator and the report name joined together.
		reportDescriptionHeader = bundle.getString(
		    decryptString(4495, -19988)) + decryptString(4506, -14865) + reportName;

		// The last part is a bundle lookup whose key is the text localize2 resolves for the same
		// reference as keySegment.
		reportGeneratedHeader = bundle.getString(decryptString(4535, 10589)) + decryptString(4485, 7000)
		    + bundle.getString(localize2(decryptString(4500, -17982)));

		reportHeader = bundle.getString(decryptString(4497, -4152));

		// Passes the three header texts and the translated column labels to the formatter in one
		// call.
		formatter.writeHeader(reportGeneratedHeader, reportHeader, reportDescriptionHeader, columns);
	}

	/**
	 * Localize the given reference into a string.
	 *
	 * @param reference
	 *            the value to be treated as a key into localized strings
	 *
	 * @return an empty string for a blank reference, otherwise the resolved
	 *         text.
	 */
	private String localize2(String reference) {
		// Blank references return an empty string without consulting the resolver.
		if (StringUtils.isBlank(reference)) {
			return "";
		}

		return this.resolver.resolve(reference).getText();
	}

	/**
	 * keyIndex is keyId XOR 0x11a2 kept to 16 bits; for keyId 4490 (0x118A) that gives 0x28, which
	 * is 40. The first decode of an entry is stored in decryptedStrings and reused, and the cache
	 * is filled without locking.
	 */
	private static String decryptString(int keyId, int seedValue) {
		final int keyIndex = (0x11a2 ^ keyId) & 0xffff;
		if (decryptedStrings[keyIndex] == null) {
			final char[] chars = encryptedStrings[keyIndex].toCharArray();
			// The low byte of the entry's first character picks a value from the table below; the
			// default covers 255, so every byte value has one.
			final int key = chars[0] & 0xff;
			int xor;
			switch (key) {
			case 0: xor = 239; break;
			case 1: xor = 77; break;
			case 2: xor = 107; break;
			case 3: xor = 19; break;
			case 4: xor = 80; break;
			case 5: xor = 10; break;
			case 6: xor = 181; break;
			case 7: xor = 221; break;
			case 8: xor = 232; break;
			case 9: xor = 230; break;
			case 10: xor = 217; break;
			case 11: xor = 226; break;
			case 12: xor = 149; break;
			case 13: xor = 186; break;
			case 14: xor = 176; break;
			case 15: xor = 225; break;
			case 16: xor = 123; break;
			case 17: xor = 73; break;
			case 18: xor = 135; break;
			case 19: xor = 252; break;
			case 20: xor = 22; break;
			case 21: xor = 187; break;
			case 22: xor = 246; break;
			case 23: xor = 112; break;
			case 24: xor = 210; break;
			case 25: xor = 254; break;
			case 26: xor = 15; break;
			case 27: xor = 215; break;
			case 28: xor = 82; break;
			case 29: xor = 36; break;
			case 30: xor = 146; break;
			case 31: xor = 113; break;
			case 32: xor = 178; break;
			case 33: xor = 83; break;
			case 34: xor = 31; break;
			case 35: xor = 204; break;
			case 36: xor = 201; break;
			case 37: xor = 27; break;
			case 38: xor = 64; break;
			case 39: xor = 14; break;
			case 40: xor = 190; break;
			case 41: xor = 231; break;
			case 42: xor = 43; break;
			case 43: xor = 137; break;
			case 44: xor = 18; break;
			case 45: xor = 93; break;
			case 46: xor = 13; break;
			case 47: xor = 205; break;
			case 48: xor = 121; break;
			case 49: xor = 87; break;
			case 50: xor = 40; break;
			case 51: xor = 241; break;
			case 52: xor = 227; break;
			case 53: xor = 255; break;
			case 54: xor = 155; break;
			case 55: xor = 162; break;
			case 56: xor = 251; break;
			case 57: xor = 17; break;
			case 58: xor = 132; break;
			case 59: xor = 57; break;
			case 60: xor = 133; break;
			case 61: xor = 51; break;
			case 62: xor = 214; break;
			case 63: xor = 173; break;
			case 64: xor = 41; break;
			case 65: xor = 206; break;
			case 66: xor = 224; break;
			case 67: xor = 200; break;
			case 68: xor = 21; break;
			case 69: xor = 129; break;
			case 70: xor = 86; break;
			case 71: xor = 99; break;
			case 72: xor = 222; break;
			case 73: xor = 74; break;
			case 74: xor = 5; break;
			case 75: xor = 91; break;
			case 76: xor = 164; break;
			case 77: xor = 172; break;
			case 78: xor = 157; break;
			case 79: xor = 97; break;
			case 80: xor = 8; break;
			case 81: xor = 66; break;
			case 82: xor = 98; break;
			case 83: xor = 122; break;
			case 84: xor = 70; break;
			case 85: xor = 165; break;
			case 86: xor = 75; break;
			case 87: xor = 115; break;
			case 88: xor = 39; break;
			case 89: xor = 96; break;
			case 90: xor = 56; break;
			case 91: xor = 50; break;
			case 92: xor = 148; break;
			case 93: xor = 203; break;
			case 94: xor = 218; break;
			case 95: xor = 34; break;
			case 96: xor = 153; break;
			case 97: xor = 84; break;
			case 98: xor = 45; break;
			case 99: xor = 166; break;
			case 100: xor = 78; break;
			case 101: xor = 28; break;
			case 102: xor = 49; break;
			case 103: xor = 25; break;
			case 104: xor = 193; break;
			case 105: xor = 110; break;
			case 106: xor = 197; break;
			case 107: xor = 102; break;
			case 108: xor = 103; break;
			case 109: xor = 208; break;
			case 110: xor = 2; break;
			case 111: xor = 48; break;
			case 112: xor = 11; break;
			case 113: xor = 147; break;
			case 114: xor = 243; break;
			case 115: xor = 3; break;
			case 116: xor = 42; break;
			case 117: xor = 194; break;
			case 118: xor = 150; break;
			case 119: xor = 142; break;
			case 120: xor = 116; break;
			case 121: xor = 106; break;
			case 122: xor = 171; break;
			case 123: xor = 216; break;
			case 124: xor = 38; break;
			case 125: xor = 198; break;
			case 126: xor = 101; break;
			case 127: xor = 125; break;
			case 128: xor = 16; break;
			case 129: xor = 124; break;
			case 130: xor = 118; break;
			case 131: xor = 152; break;
			case 132: xor = 1; break;
			case 133: xor = 126; break;
			case 134: xor = 6; break;
			case 135: xor = 23; break;
			case 136: xor = 139; break;
			case 137: xor = 211; break;
			case 138: xor = 179; break;
			case 139: xor = 199; break;
			case 140: xor = 114; break;
			case 141: xor = 202; break;
			case 142: xor = 219; break;
			case 143: xor = 191; break;
			case 144: xor = 154; break;
			case 145: xor = 29; break;
			case 146: xor = 128; break;
			case 147: xor = 85; break;
			case 148: xor = 20; break;
			case 149: xor = 119; break;
			case 150: xor = 79; break;
			case 151: xor = 30; break;
			case 152: xor = 250; break;
			case 153: xor = 120; break;
			case 154: xor = 212; break;
			case 155: xor = 117; break;
			case 156: xor = 60; break;
			case 157: xor = 136; break;
			case 158: xor = 4; break;
			case 159: xor = 63; break;
			case 160: xor = 35; break;
			case 161: xor = 240; break;
			case 162: xor = 71; break;
			case 163: xor = 0; break;
			case 164: xor = 169; break;
			case 165: xor = 248; break;
			case 166: xor = 58; break;
			case 167: xor = 160; break;
			case 168: xor = 182; break;
			case 169: xor = 105; break;
			case 170: xor = 174; break;
			case 171: xor = 140; break;
			case 172: xor = 177; break;
			case 173: xor = 188; break;
			case 174: xor = 44; break;
			case 175: xor = 185; break;
			case 176: xor = 207; break;
			case 177: xor = 151; break;
			case 178: xor = 95; break;
			case 179: xor = 24; break;
			case 180: xor = 168; break;
			case 181: xor = 235; break;
			case 182: xor = 249; break;
			case 183: xor = 62; break;
			case 184: xor = 12; break;
			case 185: xor = 196; break;
			case 186: xor = 184; break;
			case 187: xor = 111; break;
			case 188: xor = 170; break;
			case 189: xor = 209; break;
			case 190: xor = 90; break;
			case 191: xor = 175; break;
			case 192: xor = 69; break;
			case 193: xor = 245; break;
			case 194: xor = 159; break;
			case 195: xor = 65; break;
			case 196: xor = 47; break;
			case 197: xor = 127; break;
			case 198: xor = 46; break;
			case 199: xor = 32; break;
			case 200: xor = 7; break;
			case 201: xor = 228; break;
			case 202: xor = 131; break;
			case 203: xor = 143; break;
			case 204: xor = 213; break;
			case 205: xor = 229; break;
			case 206: xor = 244; break;
			case 207: xor = 158; break;
			case 208: xor = 53; break;
			case 209: xor = 189; break;
			case 210: xor = 26; break;
			case 211: xor = 81; break;
			case 212: xor = 88; break;
			case 213: xor = 242; break;
			case 214: xor = 237; break;
			case 215: xor = 100; break;
			case 216: xor = 68; break;
			case 217: xor = 161; break;
			case 218: xor = 72; break;
			case 219: xor = 134; break;
			case 220: xor = 92; break;
			case 221: xor = 109; break;
			case 222: xor = 37; break;
			case 223: xor = 59; break;
			case 224: xor = 180; break;
			case 225: xor = 104; break;
			case 226: xor = 76; break;
			case 227: xor = 156; break;
			case 228: xor = 52; break;
			case 229: xor = 144; break;
			case 230: xor = 233; break;
			case 231: xor = 247; break;
			case 232: xor = 89; break;
			case 233: xor = 33; break;
			case 234: xor = 67; break;
			case 235: xor = 195; break;
			case 236: xor = 94; break;
			case 237: xor = 223; break;
			case 238: xor = 236; break;
			case 239: xor = 54; break;
			case 240: xor = 192; break;
			case 241: xor = 61; break;
			case 242: xor = 163; break;
			case 243: xor = 167; break;
			case 244: xor = 141; break;
			case 245: xor = 138; break;
			case 246: xor = 108; break;
			case 247: xor = 130; break;
			case 248: xor = 9; break;
			case 249: xor = 238; break;
			case 250: xor = 234; break;
			case 251: xor = 253; break;
			case 252: xor = 183; break;
			case 253: xor = 220; break;
			case 254: xor = 145; break;
			default: xor = 55; break;
			}
			xor &= 0xff;

			int evenKey = seedValue & 0xff;
			// Both running keys are a seed byte minus the table value, wrapped into 0 to 255. A
			// low seed byte of 10 with a table value of 20 gives -10, which becomes 246.
			evenKey = (evenKey - xor);
			if (evenKey < 0) {
				evenKey = 256 + evenKey;
			}
			// The odd-position key starts from the seed's second byte, taken after masking to 16
			// bits.
			int oddKey = (seedValue & 0xffff) >>> 8;
			oddKey = (oddKey - xor);
			if (oddKey < 0) {
				oddKey = 256 + oddKey;
			}

			// even and odd positions use separate rolling keys
			for (int i = 0; i < chars.length; i++) {
				final int parity = i % 2;
				if (parity == 0) {
					char decryptedChar = (char) (chars[i] ^ evenKey);
					chars[i] = decryptedChar;
					// After a character is decoded, the key becomes that character XOR the key
					// rotated left by 5 within a byte. Key 1 rotates to 32, and key 0x80 rotates
					// to 16.
					evenKey = (chars[i] ^ ((int) evenKey << 5 | (int) evenKey >>> 3)) & 0xff;
				} else {
					char decryptedChar = (char) (chars[i] ^ oddKey);
					chars[i] = decryptedChar;
					oddKey = (chars[i] ^ ((int) oddKey << 5 | (int) oddKey >>> 3)) & 0xff;
				}
			}
			// Interning means equal decoded strings share one instance across entries.
			decryptedStrings[keyIndex] = new String(chars).intern();
		}
		return decryptedStrings[keyIndex];
	}

	/**
	 * One entry per index reachable from decryptString, filled by the static initializer.
	 */
	private static final String[] encryptedStrings;
	/**
	 * Parallel cache of decoded text, the same length as encryptedStrings and null until an entry
	 * is first requested.
	 */
	private static final String[] decryptedStrings;

	static {
		// Splits packed text into 58 entries. Each character is XORed with ch XOR a mask that
		// cycles through seven values by position; at position 8, 8 mod 7 is 1, so with ch 237 the
		// character is XORed with 237 XOR 33, which is 204. After an entry, the character at the
		// next position gives the next entry's length. When the first block runs out, the loop
		// restarts once on a second block with its own starting length and ch, and stops when that
		// block runs out too.
		final String[] strings = new String[58];
		int index = 0;
		String encrypted = "";
		int len = "".length();
		int off = 24;
		int pos = -1;
		int ch = 237;
		boolean secondBlock = false;

		while (true) {
			pos++;
			final char[] chars = encrypted.substring(pos, pos + off).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0: mask = 234; break;
				case 1: mask = 33; break;
				case 2: mask = 25; break;
				case 3: mask = 157; break;
				case 4: mask = 201; break;
				case 5: mask = 123; break;
				default: mask = 174; break;
				}
				chars[i] = (char) (chars[i] ^ (ch ^ mask));
				i++;
			} while (i < chars.length);
			strings[index++] = new String(chars).intern();

			// each entry is followed by the length of the next one
			pos += off;
			if (pos < len) {
				off = encrypted.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			// the remaining entries come from a second block with its own key
			encrypted = "";
			len = "".length();
			off = 6;
			pos = -1;
			ch = 210;
			secondBlock = true;
		}
		// Both arrays must be assigned before the decryptString calls below, because decryptString
		// reads them.
		encryptedStrings = strings;
		decryptedStrings = new String[58];

		// Column keys are decoded here, after the tables exist. Some share their arguments with
		// inline decryptString calls, so they resolve to the same cached strings.
		columnKey9 = decryptString(4516, -26641);
		columnKey8 = decryptString(4488, 13894);
		columnKey1 = decryptString(4536, -32615);
		columnKey11 = decryptString(4515, 794);
		columnKey12 = decryptString(4537, -29717);
		columnKey15 = decryptString(4532, -22590);
		columnKey4 = decryptString(4502, -9091);
		columnKey14 = decryptString(4538, 30942);
		columnKey7 = decryptString(4523, 27296);
		columnKey6 = decryptString(4527, 30161);
		columnKey16 = decryptString(4501, 10505);
		columnKey2 = decryptString(4500, -17982);
		columnKey13 = decryptString(4493, -12670);
		columnKey3 = decryptString(4541, -16254);
		columnKey5 = decryptString(4529, -20636);
		columnKey10 = decryptString(4531, -13889);
	}
}
