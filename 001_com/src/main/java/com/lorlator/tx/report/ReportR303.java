/*
 * Builds one report page as markup text in a StringBuilder. execute writes the page header, loads
 * a ReportModel through ReportQuery for the requested report id, and walks its sections, sending
 * each to a renderer picked by section type, then adds notes and passes the text to writeOutput.
 * The renderers share helpers for the title rows (appendHeader, appendInfoHeader) and the footers
 * (appendSummary, appendCaption), and read the model's rows as parallel column arrays. Most fixed
 * markup fragments and resource keys come from decode, which maps a coded id to a cached string
 * from the static table. The array returned by ReportParameters.getFlags acts as a shared switch:
 * when it is non-null, loops stop after their first pass and the section switch falls through into
 * later cases.
 */
package com.lorlator.tx.report;

import com.lorlator.newreports.ReportContextImpl;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.reporting.ReportFormatter;
import com.lorlator.reporting.ReportModel;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.ContentWriter;
import com.lorlator.util.IntRange;
import com.lorlator.view.table.HeaderCell;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public final class ReportR303 extends BStageReport {
	// Encrypted string table; entries are decoded lazily by decode().
	private static final String[] ENCRYPTED;

	/**
	 * Cache filled by decode, one slot per table entry. A null slot means that entry has not been
	 * decoded yet; once a slot is set, it is returned unchanged on every later call.
	 */
	private static final String[] DECODED;

	static {
		// The table and the cache both have 79 slots, so every index that decode computes must
		// fall in 0 to 78. The ids used in this class map into exactly that range.
		String[] strings = new String[79];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		// Only the first chunk length is fixed here. Each later length is read from the character
		// that follows the previous chunk, so a blob interleaves length characters with chunk
		// data.
		int chunkLength = 22;
		// position starts one before the blob because the loop increments it before slicing. That
		// same increment later steps past each length character.
		int position = -1;
		// The seed is fixed per blob and is combined with a mask that cycles every 7 characters,
		// so each character is XORed with seed ^ mask for its position in the chunk.
		int seed = 189;
		boolean lastBlob = false;
		while (true) {
			position++;
			char[] chars = blob.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 41;
					break;
				case 1:
					mask = 175;
					break;
				case 2:
					mask = 135;
					break;
				case 3:
					mask = 36;
					break;
				case 4:
					mask = 194;
					break;
				case 5:
					mask = 247;
					break;
				default:
					mask = 180;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			// Chunks are interned and stored in order, so count at this point is the table index
			// that decode later computes for this entry.
			strings[count++] = new String(chars).intern();
			// When more data remains, the character at the new position becomes the next chunk
			// length, and the next pass's increment skips over it.
			if ((position += chunkLength) < blobLength) {
				chunkLength = blob.charAt(position);
				continue;
			}
			// When the first blob runs out, the loop switches to a second blob with its own seed
			// and first chunk length. lastBlob makes the second exhaustion end the loop.
			if (lastBlob) {
				break;
			}
			blob = "";
			blobLength = "".length();
			chunkLength = 6;
			position = -1;
			seed = 237;
			lastBlob = true;
		}
		ENCRYPTED = strings;
		// The cache starts with every slot null; decode fills each slot on first use.
		DECODED = new String[79];
	}

	public ReportR303() {
		// Both values come from the table. Id -29519 gives index (id ^ 0xffff8cbf) & 0xffff = 14,
		// and id -29530 gives index 25.
		setIdentifier(decode(-29519, -24278));
		setLabel(decode(-29530, -1062));
	}

	@Override
	public final void execute(final TransactionContext tc)
			throws IOException, SQLException {
		final HttpServletRequest request = tc.getRequest();
		final ResourceBundle bundle = tc.getBundle();
		// 3072 is only the starting capacity; the builder grows as sections are appended.
		final StringBuilder writer = new StringBuilder(3072);

		// The context content is written first, so all report text follows it in the same buffer.
		ContentWriter.write(writer, tc.getContextManager(), tc);

		// The report id comes from the request option. A null or empty value is handled just
		// below, not by the query.
		final String reportId = getOption(ReportOptionsKey.z.toString(), request);

		int resultCount = 0;
		boolean isEmpty;

		final int[] flags = ReportParameters.getFlags();
		final Connection con = tc.getConnection();

		prepare(tc);

		writer.append(ReportFormatter.formatHeader(1, bundle.getLocale(), tc
				.calendarFactory(), bundle));

		boolean showReport = true;
		// A blank id adds a message built from two bundle strings. With flags null, showReport
		// then becomes false and no query runs. With flags non-null, the body is still built using
		// that blank id.
		if (reportId == null || "".equals(reportId)) {
			writer.append(ReportFormatter.formatMessage(bundle.getString(decode(-29517, -17552)), bundle
					.getString(decode(-29538, 14085))));
			showReport = flags != null;
		}
		if (showReport) {
			writer.append(decode(-29557, -24263)).append(
					bundle.getString(decode(-29518, 25553)))
					.append(decode(-29442, 1055));
			// ReportQuery gets the connection, the id, a query context that wraps tc with this
			// report's options, and the permitted-object pool. load() returns the model that the
			// while loop then walks section by section.
			ReportModel rm = new ReportQuery(con, reportId,
					Utility.createQueryContext(new ReportContextImpl(tc, reportOptions)),
					tc.getPermittedObjectPool()).load();
			writer.append(decode(-29506, 22525));
			while (rm.next()) {
				// the section type decides the layout
				switch (rm.getSectionType()) {
				// With flags null, each case ends after its own renderer. With flags non-null, a
				// type-2 section falls through every case below and runs all six renderers, and a
				// type-3 section runs the matrix, subsection, totals and detail renderers. The
				// while loop then stops after that one section.
				case 2:
					appendTable(rm, reportId, writer, bundle);
					if (flags == null)
						break;
				case 7:
					appendFlaggedTable(rm, reportId, writer, bundle);
					if (flags == null)
						break;
				case 3:
					appendMatrixTable(rm, reportId, writer, bundle);
					if (flags == null)
						break;
				case 4:
				case 5:
				case 10:
				case 11:
					appendSubsections(rm, reportId, writer, bundle);
					if (flags == null)
						break;
				case 6:
					appendTotals(rm, reportId, writer, bundle);
					if (flags == null)
						break;
				case 8:
					appendDetailSheet(rm, reportId, writer, bundle);
					break;
				// Other section types render nothing, but they still get the closing fragment
				// below.
				default:
					break;
				}
				// Appended after every section, including ones whose type matched no case.
				writer.append(decode(-29533, 2071));
				if (flags != null)
					break;
			}
		}

		// The notes block is built from four bundle strings and always follows the report body,
		// even when no query ran.
		writer.append(decode(-29549, -10216));
		writer.append(ReportFormatter.formatNotes(new String[] {
				bundle.getString(decode(-29441, 30866)),
				bundle.getString(decode(-29516, -27067)),
				bundle.getString(decode(-29508, 15985)),
				bundle.getString(decode(-29449, -26929)) }));
		writer.append(decode(-29509, 1085));
		isEmpty = resultCount == 0;

		setEmpty(isEmpty);

		// writeOutput receives the whole buffer once, after every section and the notes are in
		// place.
		writeOutput(tc, writer);

	}

	/**
	 * Renders a three-column table. encoded[0], [1] and [2] are parallel columns and row i takes
	 * element i of each, so all three must be at least as long as encoded[0]. The flag spec
	 * decides which single row carries the extra marker text.
	 */
	private static final void appendTable(ReportModel rm, String title,
			StringBuilder writer, ResourceBundle bundle) {
		appendHeader(rm, title, writer, bundle);

		final String encoded[][] = rm.getValues();

		final String flagColumn = rm.getFlagSpec();

		final int[] flags = ReportParameters.getFlags();
		boolean flag = false;

		// A flag spec that parses to exactly 1 marks row 0. Any other number, a null spec, or
		// non-numeric text marks row 1 instead, because the NumberFormatException from parseInt is
		// swallowed and flag stays false. For example, spec "1" marks row 0, while "2" or "x"
		// marks row 1.
		try {
			if (Integer.parseInt(flagColumn) == 1) {
				flag = true;
			}
		} catch (Exception e) {
		}

		// encoded[0].length sets the row count; the other two columns are indexed with the same i.
		for (Integer integer : IntRange.of(0, encoded[0].length)) {// row

			int i = integer;
			writer.append(decode(-29552, -23876))
					.append(encoded[0][i]);

			writer.append(decode(-29564, 4339));

			writer.append(decode(-29451, -32151))
					.append(encoded[1][i]);

			writer.append(decode(-29564, 4339));

			writer.append(decode(-29451, -32151))
					.append(encoded[2][i]);

			// At most one row gets the marker. With flag false and only one row, no row gets it.
			if (i == 0 && flag)
				writer.append(
						decode(-29515, 17609)
								+ bundle.getString(decode(-29535, 22886))
								+ "");

			else if (i == 1 && !flag)
				writer.append(
						decode(-29515, 17609)
								+ bundle.getString(decode(-29535, 22886))
								+ "");

			// Closes the row. When flags is non-null, only the first row is written.
			writer.append(decode(-29533, 2071));
			if (flags != null)
				break;
		}

		appendSummary(rm.getSummary(), writer, bundle);

		return;
	}

	/**
	 * Works like appendTable, but the flag spec becomes a list of 1-based row numbers, so any
	 * number of rows can carry the marker.
	 */
	private static final void appendFlaggedTable(ReportModel rm, String title,
			StringBuilder writer, ResourceBundle bundle) {
		appendHeader(rm, title, writer, bundle);

		final int[] flags = ReportParameters.getFlags();
		final String encoded[][] = rm.getValues();
		// One slot per row, indexed the same way as the rendering loop below.
		boolean[] doFlag = new boolean[encoded[0].length];
		List flagList = com.lorlator.tx.report.helper.StringListHelper
				.toList(rm.getFlagSpec());

		// Positions run 1-based here: i starts at 1 and fills slot i-1, matched against list
		// entries equal to the decimal text of i. A list holding "1" and "3" sets doFlag[0] and
		// doFlag[2].
		for (Integer integer : IntRange.of(1, encoded[0].length + 1)) {
			int i = integer;
			doFlag[(i - 1)] = false;

			// An exception from contains, such as a NullPointerException when the list is null,
			// leaves the slot false rather than failing the page.
			try {
				if (flagList.contains(String.valueOf(i))) {
					doFlag[(i - 1)] = true;
				}
			} catch (Exception ignored) {
			}

			// With flags non-null, only the first slot is checked, and the rest keep their default
			// false.
			if (flags != null)
				break;
		}

		for (Integer integer : IntRange.of(0, encoded[0].length)) {
			int j = integer;
			writer.append(decode(-29552, -23876))
					.append(encoded[0][j]);

			writer.append(decode(-29564, 4339));

			writer.append(decode(-29451, -32151))
					.append(encoded[1][j]);

			writer.append(decode(-29564, 4339));

			writer.append(decode(-29451, -32151))
					.append(encoded[2][j]);

			if (doFlag[j] == true)
				writer.append(
						decode(-29515, 17609)
								+ bundle.getString(decode(-29535, 22886))
								+ "");
			writer.append(decode(-29533, 2071));
			if (flags != null)
				break;
		}

		appendSummary(rm.getSummary(), writer, bundle);

		return;
	}

	/**
	 * Renders a grid from rm.getMatrix(). Element 0 holds the row headers, 1 the column headers, 2
	 * the cell values and 3 the per-cell notes. The casts are unchecked, so an element of the
	 * wrong type throws ClassCastException.
	 */
	private static final void appendMatrixTable(ReportModel rm, String title,
			StringBuilder writer, ResourceBundle bundle) {
		appendInfoHeader(rm, title, writer, bundle);

		List matrix = rm.getMatrix();

		String rowHeader[] = (String[]) matrix
				.get(0);
		String columnHeader[] = (String[]) matrix
				.get(1);
		final int[] flags = ReportParameters.getFlags();
		String data[][] = (String[][]) matrix
				.get(2);

		String notes[][] = (String[][]) matrix
				.get(3);

		// numColumns is the row-header count, and it bounds both the column loop and the row loop.
		// columnHeader must therefore have at least that many entries, and data and notes must be
		// at least numColumns by numColumns. A 3-entry rowHeader reads a 3 by 3 grid.
		int numColumns = rowHeader.length;

		writer.append(decode(-29505, -14359)).append(
				bundle.getString(decode(-29527, -9261))).append(decode(-29567, -23656));

		writer.append(decode(-29548, -29889));

		writer.append(decode(-29556, 22187));
		// The header row takes its labels from columnHeader, while each body row below starts with
		// its rowHeader entry.
		for (Integer integer : IntRange.of(0, numColumns)) {
			int column = integer;

			writer.append(decode(-29565, 20368)).append(
					columnHeader[column])
					.append(decode(-29551, -26805));

			if (flags != null)
				break;
		}
		writer.append(decode(-29526, 26422));
		for (Integer integer : IntRange.of(0, numColumns)) {
			int row = integer;

			writer.append(decode(-29512, -9166)).append(
					rowHeader[row]).append(decode(-29551, -26805));

			for (int k = 0; k < numColumns; k++) {
				// Each cell joins the value and its note with an empty string between them.
				writer.append(decode(-29537, 21377)).append(
						data[row][k]).append("").append(
						notes[row][k]).append(decode(-29524, -26750));
				if (flags != null)
					break;
			}
			writer.append(decode(-29526, 26422));
			if (flags != null)
				break;
		}
		writer.append(decode(-29511, 17888));

		// Ends with a caption rather than the summary used by the three-column renderers.
		appendCaption(rm.getSummary(), writer, bundle);

		return;
	}

	/**
	 * Only encoded[1] is read: each of its entries becomes its own block, opened by a bundle label
	 * and closed by the fragment at the loop end.
	 */
	private static final void appendSubsections(ReportModel rm, String title,
			StringBuilder writer, ResourceBundle bundle) {
		appendInfoHeader(rm, title, writer, bundle);

		String encoded[][] = rm.getValues();

		final int[] flags = ReportParameters.getFlags();

		for (Integer integer : IntRange.of(0, encoded[1].length)) {
			int index = integer;

			writer.append(decode(-29505, -14359)).append(
					bundle.getString(decode(-29527, -9261)))
					.append(decode(-29547, 15723))
					.append(encoded[1][index]);
			writer.append(decode(-29443, -2893));
			if (flags != null)
				break;
		}
		appendCaption(rm.getSummary(), writer, bundle);

		return;
	}

	/**
	 * Uses the same three-column layout as appendTable, adds start and end labels to the first and
	 * last rows, and ends with a summary that appends the model's total.
	 */
	private static final void appendTotals(ReportModel rm, String title,
			StringBuilder writer, ResourceBundle bundle) {
		final int[] flags = ReportParameters.getFlags();
		appendHeader(rm, title, writer, bundle);

		String data[][] = rm.getValues();
		// lastColumn is the index of the final row, data[0].length - 1, and is compared with the
		// loop index below.
		int lastColumn = data[0].length - 1;

		for (Integer integer : IntRange.of(0, data[0].length)) {
			int col = integer;
			writer.append(decode(-29552, -23876)).append(
					data[0][col]);
			// The do-while(false) lets the break skip the end-label check. With flags null, row 0
			// gets only the start label, so a one-row table never gets the end label; with flags
			// non-null, row 0 can get both. With three rows, row 0 gets the start label and row 2
			// the end label.
			do {
				if (col == 0) {
					writer.append("").append(rm.getStartLabel())
							.append("");
					if (flags == null)
						break;
				}
				if (col == lastColumn)
					writer.append("").append(rm.getEndLabel())
							.append("");
			} while (false);
			writer.append(decode(-29564, 4339));

			writer.append(decode(-29451, -32151)).append(
					data[1][col]);
			writer.append(decode(-29564, 4339));

			writer.append(decode(-29451, -32151)).append(
					data[2][col]);

			writer.append(decode(-29533, 2071));
			if (flags != null)
				break;
		}
		// The summary text is the model summary, two fragments around a bundle string, and then
		// rm.getTotal() converted by string concatenation.
		appendSummary(rm.getSummary()
				+ decode(-29560, -27881)
				+ bundle.getString(decode(-29446, 27153))
				+ decode(-29553, -32094) + rm.getTotal(),
				writer, bundle);

		return;
	}

	/**
	 * Renders one block per dimension title, each a table showing three series side by side. data
	 * is indexed [series][dimension][position], labels names the three series, and totals and
	 * counts supply per-series, per-dimension footers.
	 */
	private static final void appendDetailSheet(ReportModel rm, String title,
			StringBuilder writer, ResourceBundle bundle) {
		appendInfoHeader(rm, title, writer, bundle);

		String data[][][] = rm.getSeriesData();
		String labels[] = rm.getSeriesLabels();
		int[] flags = ReportParameters.getFlags();
		String dimensionTitles[] = rm.getDimensionTitles();
		String totals[][] = rm.getTotals();
		int[][] counts = rm.getCounts();
		// The row count comes from data[0][0] alone and is used for every dimension and series, so
		// each data[s][i] must hold at least that many values, and labels, totals and counts must
		// have three entries.
		int dataLength = data[0][0].length;
		writer.append(decode(-29505, -14359)).append(
				bundle.getString(decode(-29527, -9261))).append(decode(-29563, -864));

		writer.append(decode(-29505, -14359));

		// The range line prints 1 and dataLength; with 12 positions it shows 1 and 12.
		writer.append(decode(-29510, 22069)).append(rm.getStartLabel())
				.append("").append(1);

		writer.append(decode(-29544, 3191)).append(rm.getEndLabel())
				.append("").append(dataLength);

		writer.append(decode(-29540, 18240));
		for (Integer integer : IntRange.of(0, dimensionTitles.length)) {
			int i = integer;
			writer.append(decode(-29539, -9987));

			writer.append(decode(-29444, -21616)).append(
					dimensionTitles[i]).append(decode(-29540, 18240));
			// The value appended is derived from the row count: 12 positions give 14.
			writer.append(decode(-29445, -19489)).append(
					dataLength + 2).append(decode(-29521, 31463));

			writer.append(decode(-29554, -31194)).append(
					labels[0]).append(decode(-29558, 24503));

			writer.append(decode(-29554, -31194)).append(
					labels[1]).append(decode(-29558, 24503));

			writer.append(decode(-29554, -31194)).append(
					labels[2]).append(decode(-29558, 24503));

			writer.append(decode(-29555, 30285));
			writer.append(decode(-29454, 13836));

			// The six header cells alternate two bundle strings, one pair for each of the three
			// series.
			writer.append(decode(-29543, 8040))
					.append(bundle.getString(decode(-29523, -3945)))
					.append(decode(-29558, 24503));

			writer.append(decode(-29543, 8040))
					.append(bundle.getString(decode(-29448, 1187)))
					.append(decode(-29558, 24503));

			writer.append(decode(-29543, 8040))
					.append(bundle.getString(decode(-29523, -3945)))
					.append(decode(-29558, 24503));

			writer.append(decode(-29543, 8040))
					.append(bundle.getString(decode(-29448, 1187)))
					.append(decode(-29558, 24503));

			writer.append(decode(-29543, 8040))
					.append(bundle.getString(decode(-29523, -3945)))
					.append(decode(-29558, 24503));

			writer.append(decode(-29543, 8040))
					.append(bundle.getString(decode(-29448, 1187)))
					.append(decode(-29558, 24503));

			writer.append(decode(-29555, 30285));
			// Each row repeats the 1-based position before each series value, so position index 0
			// appears as 1 three times in that row.
			for (Integer integer1 : IntRange.of(0, dataLength)) {
				int index = integer1;

				writer.append(decode(-29531, -30360));

				writer.append(decode(-29514, 2799)).append(
						index + 1).append(decode(-29558, 24503));

				writer.append(decode(-29514, 2799)).append(
						data[0][i][index]).append(decode(-29558, 24503));

				writer.append(decode(-29514, 2799)).append(
						index + 1).append(decode(-29558, 24503));

				writer.append(decode(-29514, 2799)).append(
						data[1][i][index]).append(decode(-29558, 24503));

				writer.append(decode(-29514, 2799)).append(
						index + 1).append(decode(-29558, 24503));

				writer.append(decode(-29514, 2799)).append(
						data[2][i][index]).append(decode(-29558, 24503));

				writer.append(decode(-29450, -12033));
				if (flags != null)
					break;
			}
			// The footer row pairs each series total with its count for dimension i.
			writer.append(decode(-29513, -24750))
					.append(bundle.getString(decode(-29542, 7077)))
					.append(decode(-29550, 23177));

			writer.append(decode(-29554, -31194)).append(
					totals[0][i]).append("")
					.append(counts[0][i]).append(decode(-29558, 24503));

			writer.append(decode(-29554, -31194)).append(
					totals[1][i]).append("")
					.append(counts[1][i]).append(decode(-29558, 24503));

			writer.append(decode(-29554, -31194)).append(
					totals[2][i]).append("")
					.append(counts[2][i]).append(decode(-29558, 24503));

			writer.append(decode(-29555, 30285));
			writer.append(decode(-29455, -13962));
			// With flags non-null, only the first dimension block is written before the closing
			// fragment.
			if (flags != null)
				break;
		}
		writer.append(decode(-29562, -15474));

		return;
	}

	/**
	 * Writes the title and subtitle rows as HeaderCell objects spanning 3 columns, to line up with
	 * the three data columns, and then one header row of three cells. StringBuilder.append(Object)
	 * adds each cell through its toString.
	 */
	private static final void appendHeader(ReportModel rm, String title,
			StringBuilder writer, ResourceBundle bundle) {
		writer.append(decode(-29528, -12102));

		writer.append(new HeaderCell(bundle.getString(decode(
				-29536, 19420))
				+ decode(-29547, 15723) + title + decode(-29560, -27881)
				+ bundle.getString(decode(-29529, 666)))
				.setColSpan(3));

		writer.append(decode(-29525, -31575)).append(new HeaderCell(
				bundle.getString(decode(-29507, 1166))
						+ decode(-29534, 7402) + rm.getSubtitle())
				.setColSpan(3));

		writer.append(decode(-29526, 26422));

		writer.append(decode(-29568, -20938)).append(new HeaderCell(
				bundle.getString(decode(-29523, -3945))));

		writer.append(new HeaderCell(decode(-29447, 2462)
				+ bundle.getString(decode(-29448, 1187))));

		writer.append(new HeaderCell(decode(-29522, -1823)
				+ bundle.getString(decode(-29545, 21537))))
				.append(decode(-29526, 26422));
	}

	/**
	 * The label comes from the bundle and info is appended after it unchanged. appendTable,
	 * appendFlaggedTable and appendTotals close their tables with this.
	 */
	private static final void appendSummary(String info, StringBuilder writer,
			ResourceBundle bundle) {
		writer.append(decode(-29452, 5594))
				.append(bundle.getString(decode(-29566, 16751)))
				.append(decode(-29553, -32094)).append(info)
				.append(decode(-29561, -32138));

		writer.append(decode(-29546, 10128));

		return;
	}

	/**
	 * Like appendHeader, except the title cell also carries rm.getDescription() and neither cell
	 * sets a column span.
	 */
	private static final void appendInfoHeader(ReportModel rm, String title,
			StringBuilder writer, ResourceBundle bundle) {
		writer.append(
				decode(-29528, -12102))
				.append(
						new HeaderCell(decode(-29532, -27454) + title
								+ decode(-29560, -27881)
								+ bundle.getString(decode(-29529, 666))
								+ decode(-29520, 29425) + rm.getDescription()))
				.append(decode(-29526, 26422));

		writer.append(decode(-29559, -15070)).append(
				new HeaderCell(bundle.getString(decode(-29507, 1166))
						+ decode(-29547, 15723) + rm.getSubtitle()));

		writer.append(decode(-29526, 26422));

		return;
	}

	/**
	 * Same label-plus-info text as appendSummary but wrapped in different fragments. The matrix
	 * and subsection renderers close with this.
	 */
	private static final void appendCaption(String info, StringBuilder writer,
			ResourceBundle bundle) {
		writer.append(decode(-29453, -3891))
				.append(bundle.getString(decode(-29566, 16751)))
				.append(decode(-29553, -32094)).append(info);
		writer.append(decode(-29541, -2021));

		return;
	}

	/**
	 * Returns the string at table index (id ^ 0xffff8cbf) & 0xffff, decoding it on first use and
	 * caching it in DECODED. key only affects the first call for each index, so every call site
	 * for one id passes the same key.
	 */
	private static String decode(int id, int key) {
		// The XOR clears the sign-extended upper half and the mask keeps 16 bits. For example,
		// -29519 is 0xffff8cb1, which gives 0xe, or 14.
		int index = (id ^ 0xffff8cbf) & 0xffff;
		if (DECODED[index] == null) {
			char[] chars = ENCRYPTED[index].toCharArray();
			int k;
			// The low byte of the stored first character selects a shift k from this fixed
			// 256-entry switch. Cases cover 0 to 254, and the default covers 255.
			switch (chars[0] & 0xff) {
			case 0:
				k = 69;
				break;
			case 1:
				k = 182;
				break;
			case 2:
				k = 40;
				break;
			case 3:
				k = 119;
				break;
			case 4:
				k = 72;
				break;
			case 5:
				k = 87;
				break;
			case 6:
				k = 179;
				break;
			case 7:
				k = 61;
				break;
			case 8:
				k = 244;
				break;
			case 9:
				k = 84;
				break;
			case 10:
				k = 103;
				break;
			case 11:
				k = 162;
				break;
			case 12:
				k = 79;
				break;
			case 13:
				k = 82;
				break;
			case 14:
				k = 255;
				break;
			case 15:
				k = 12;
				break;
			case 16:
				k = 13;
				break;
			case 17:
				k = 139;
				break;
			case 18:
				k = 210;
				break;
			case 19:
				k = 83;
				break;
			case 20:
				k = 21;
				break;
			case 21:
				k = 29;
				break;
			case 22:
				k = 245;
				break;
			case 23:
				k = 176;
				break;
			case 24:
				k = 229;
				break;
			case 25:
				k = 236;
				break;
			case 26:
				k = 126;
				break;
			case 27:
				k = 80;
				break;
			case 28:
				k = 221;
				break;
			case 29:
				k = 118;
				break;
			case 30:
				k = 3;
				break;
			case 31:
				k = 86;
				break;
			case 32:
				k = 177;
				break;
			case 33:
				k = 131;
				break;
			case 34:
				k = 228;
				break;
			case 35:
				k = 226;
				break;
			case 36:
				k = 180;
				break;
			case 37:
				k = 2;
				break;
			case 38:
				k = 212;
				break;
			case 39:
				k = 106;
				break;
			case 40:
				k = 124;
				break;
			case 41:
				k = 98;
				break;
			case 42:
				k = 146;
				break;
			case 43:
				k = 25;
				break;
			case 44:
				k = 68;
				break;
			case 45:
				k = 154;
				break;
			case 46:
				k = 225;
				break;
			case 47:
				k = 4;
				break;
			case 48:
				k = 156;
				break;
			case 49:
				k = 96;
				break;
			case 50:
				k = 43;
				break;
			case 51:
				k = 108;
				break;
			case 52:
				k = 105;
				break;
			case 53:
				k = 133;
				break;
			case 54:
				k = 209;
				break;
			case 55:
				k = 47;
				break;
			case 56:
				k = 194;
				break;
			case 57:
				k = 20;
				break;
			case 58:
				k = 62;
				break;
			case 59:
				k = 198;
				break;
			case 60:
				k = 204;
				break;
			case 61:
				k = 178;
				break;
			case 62:
				k = 52;
				break;
			case 63:
				k = 161;
				break;
			case 64:
				k = 9;
				break;
			case 65:
				k = 55;
				break;
			case 66:
				k = 216;
				break;
			case 67:
				k = 94;
				break;
			case 68:
				k = 51;
				break;
			case 69:
				k = 11;
				break;
			case 70:
				k = 101;
				break;
			case 71:
				k = 130;
				break;
			case 72:
				k = 148;
				break;
			case 73:
				k = 116;
				break;
			case 74:
				k = 185;
				break;
			case 75:
				k = 166;
				break;
			case 76:
				k = 168;
				break;
			case 77:
				k = 31;
				break;
			case 78:
				k = 92;
				break;
			case 79:
				k = 112;
				break;
			case 80:
				k = 57;
				break;
			case 81:
				k = 169;
				break;
			case 82:
				k = 48;
				break;
			case 83:
				k = 50;
				break;
			case 84:
				k = 8;
				break;
			case 85:
				k = 138;
				break;
			case 86:
				k = 203;
				break;
			case 87:
				k = 37;
				break;
			case 88:
				k = 60;
				break;
			case 89:
				k = 140;
				break;
			case 90:
				k = 1;
				break;
			case 91:
				k = 122;
				break;
			case 92:
				k = 214;
				break;
			case 93:
				k = 19;
				break;
			case 94:
				k = 165;
				break;
			case 95:
				k = 167;
				break;
			case 96:
				k = 30;
				break;
			case 97:
				k = 205;
				break;
			case 98:
				k = 81;
				break;
			case 99:
				k = 34;
				break;
			case 100:
				k = 218;
				break;
			case 101:
				k = 35;
				break;
			case 102:
				k = 117;
				break;
			case 103:
				k = 137;
				break;
			case 104:
				k = 134;
				break;
			case 105:
				k = 45;
				break;
			case 106:
				k = 73;
				break;
			case 107:
				k = 172;
				break;
			case 108:
				k = 111;
				break;
			case 109:
				k = 75;
				break;
			case 110:
				k = 237;
				break;
			case 111:
				k = 46;
				break;
			case 112:
				k = 110;
				break;
			case 113:
				k = 153;
				break;
			case 114:
				k = 66;
				break;
			case 115:
				k = 171;
				break;
			case 116:
				k = 208;
				break;
			case 117:
				k = 151;
				break;
			case 118:
				k = 246;
				break;
			case 119:
				k = 24;
				break;
			case 120:
				k = 206;
				break;
			case 121:
				k = 190;
				break;
			case 122:
				k = 36;
				break;
			case 123:
				k = 152;
				break;
			case 124:
				k = 251;
				break;
			case 125:
				k = 53;
				break;
			case 126:
				k = 115;
				break;
			case 127:
				k = 65;
				break;
			case 128:
				k = 67;
				break;
			case 129:
				k = 150;
				break;
			case 130:
				k = 0;
				break;
			case 131:
				k = 252;
				break;
			case 132:
				k = 144;
				break;
			case 133:
				k = 39;
				break;
			case 134:
				k = 254;
				break;
			case 135:
				k = 158;
				break;
			case 136:
				k = 129;
				break;
			case 137:
				k = 230;
				break;
			case 138:
				k = 243;
				break;
			case 139:
				k = 189;
				break;
			case 140:
				k = 136;
				break;
			case 141:
				k = 28;
				break;
			case 142:
				k = 196;
				break;
			case 143:
				k = 188;
				break;
			case 144:
				k = 63;
				break;
			case 145:
				k = 147;
				break;
			case 146:
				k = 217;
				break;
			case 147:
				k = 44;
				break;
			case 148:
				k = 18;
				break;
			case 149:
				k = 38;
				break;
			case 150:
				k = 22;
				break;
			case 151:
				k = 17;
				break;
			case 152:
				k = 197;
				break;
			case 153:
				k = 248;
				break;
			case 154:
				k = 234;
				break;
			case 155:
				k = 191;
				break;
			case 156:
				k = 211;
				break;
			case 157:
				k = 224;
				break;
			case 158:
				k = 128;
				break;
			case 159:
				k = 64;
				break;
			case 160:
				k = 239;
				break;
			case 161:
				k = 15;
				break;
			case 162:
				k = 174;
				break;
			case 163:
				k = 77;
				break;
			case 164:
				k = 125;
				break;
			case 165:
				k = 202;
				break;
			case 166:
				k = 220;
				break;
			case 167:
				k = 90;
				break;
			case 168:
				k = 42;
				break;
			case 169:
				k = 247;
				break;
			case 170:
				k = 114;
				break;
			case 171:
				k = 16;
				break;
			case 172:
				k = 41;
				break;
			case 173:
				k = 104;
				break;
			case 174:
				k = 241;
				break;
			case 175:
				k = 170;
				break;
			case 176:
				k = 223;
				break;
			case 177:
				k = 78;
				break;
			case 178:
				k = 100;
				break;
			case 179:
				k = 54;
				break;
			case 180:
				k = 175;
				break;
			case 181:
				k = 242;
				break;
			case 182:
				k = 107;
				break;
			case 183:
				k = 70;
				break;
			case 184:
				k = 10;
				break;
			case 185:
				k = 6;
				break;
			case 186:
				k = 215;
				break;
			case 187:
				k = 32;
				break;
			case 188:
				k = 200;
				break;
			case 189:
				k = 59;
				break;
			case 190:
				k = 149;
				break;
			case 191:
				k = 95;
				break;
			case 192:
				k = 85;
				break;
			case 193:
				k = 74;
				break;
			case 194:
				k = 113;
				break;
			case 195:
				k = 192;
				break;
			case 196:
				k = 250;
				break;
			case 197:
				k = 91;
				break;
			case 198:
				k = 164;
				break;
			case 199:
				k = 109;
				break;
			case 200:
				k = 145;
				break;
			case 201:
				k = 199;
				break;
			case 202:
				k = 227;
				break;
			case 203:
				k = 235;
				break;
			case 204:
				k = 121;
				break;
			case 205:
				k = 249;
				break;
			case 206:
				k = 155;
				break;
			case 207:
				k = 132;
				break;
			case 208:
				k = 76;
				break;
			case 209:
				k = 33;
				break;
			case 210:
				k = 159;
				break;
			case 211:
				k = 193;
				break;
			case 212:
				k = 143;
				break;
			case 213:
				k = 88;
				break;
			case 214:
				k = 97;
				break;
			case 215:
				k = 163;
				break;
			case 216:
				k = 207;
				break;
			case 217:
				k = 183;
				break;
			case 218:
				k = 186;
				break;
			case 219:
				k = 58;
				break;
			case 220:
				k = 89;
				break;
			case 221:
				k = 195;
				break;
			case 222:
				k = 157;
				break;
			case 223:
				k = 160;
				break;
			case 224:
				k = 219;
				break;
			case 225:
				k = 181;
				break;
			case 226:
				k = 93;
				break;
			case 227:
				k = 7;
				break;
			case 228:
				k = 26;
				break;
			case 229:
				k = 238;
				break;
			case 230:
				k = 99;
				break;
			case 231:
				k = 213;
				break;
			case 232:
				k = 56;
				break;
			case 233:
				k = 120;
				break;
			case 234:
				k = 135;
				break;
			case 235:
				k = 231;
				break;
			case 236:
				k = 127;
				break;
			case 237:
				k = 5;
				break;
			case 238:
				k = 14;
				break;
			case 239:
				k = 23;
				break;
			case 240:
				k = 184;
				break;
			case 241:
				k = 71;
				break;
			case 242:
				k = 232;
				break;
			case 243:
				k = 123;
				break;
			case 244:
				k = 240;
				break;
			case 245:
				k = 173;
				break;
			case 246:
				k = 201;
				break;
			case 247:
				k = 27;
				break;
			case 248:
				k = 233;
				break;
			case 249:
				k = 142;
				break;
			case 250:
				k = 222;
				break;
			case 251:
				k = 49;
				break;
			case 252:
				k = 253;
				break;
			case 253:
				k = 102;
				break;
			case 254:
				k = 141;
				break;
			default:
				k = 187;
				break;
			}
			int shift = k;
			// The key's low byte seeds the even positions and its second byte the odd ones, each
			// reduced by k and wrapped into 0 to 255. For key -24278 (0xa12a), if k were 50,
			// evenKey would be 42 - 50 + 256 = 248 and oddKey 161 - 50 = 111.
			int evenKey = (key & 0xff) - shift;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((key & 0xffff) >>> 8) - shift;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Each character is XORed with the running key for its parity. That key then becomes
			// its own 8-bit right rotation by 3, XORed with the decoded character. A wrong key
			// therefore corrupts every later character of that parity.
			for (int pos = 0; pos < chars.length; pos++) {
				if (pos % 2 == 0) {
					chars[pos] = (char) (chars[pos] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
				} else {
					chars[pos] = (char) (chars[pos] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
				}
			}
			// The result is interned and cached, so later calls with this id skip decoding and
			// return the same instance.
			DECODED[index] = new String(chars).intern();
		}
		return DECODED[index];
	}
}
