/*
 * Builds one report page as text in a StringBuilder and hands it to writeOutput. The page has a
 * page start, a report header, one rendered section for each cell loaded from a ConditionTypeMap
 * for the condition type taken from the request options, and a four-entry legend. execute sends
 * each cell, by its numeric type, to one of six static section writers. Those writers share
 * appendHeader or appendInfoHeader for their heading rows, and appendLabeledValue or
 * appendLabeledLine for their closing total. The fixed text fragments and resource-bundle keys
 * come from decodeString, which reads a table built once in the static initializer and caches each
 * result. Whether ReportParameters.getParameters() returns null changes how many cells, rows and
 * sections are rendered.
 */
package com.lorlator.tx.report;

import com.lorlator.loader2.ReportCell;
import com.lorlator.loader2.ReportMarkup;
import com.lorlator.newreports.ReportContextImpl;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.report.helper.ReportFlags;
import com.lorlator.util.LayoutUtil;
import com.lorlator.util.Range;
import com.lorlator.view.FormFlags.HeaderCell;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * A final report type whose code and title are set once in the constructor. All rendering happens
 * in execute and the private static helpers. The helpers write only into the StringBuilder passed
 * to them, apart from filling the shared decodedCache.
 */
public final class ReportR303 extends BStageReport {
    /**
     * Code and title come from cache slots 3 and 25 of the string table, because decodeString
     * computes 30280 ^ 0x764b = 3 and 30290 ^ 0x764b = 25.
     */
    public ReportR303() {
        setCode(decodeString(30280, -30491));
        setTitle(decodeString(30290, -5212));
    }

	/**
	 * Renders the whole page in one pass and then writes it out. writeOutput is reached only if
	 * every earlier step returns normally, so an IOException or SQLException thrown on the way
	 * leaves the page unwritten by this method.
	 */
	public final void execute(TransactionContext ctx) throws IOException, SQLException {
        HttpServletRequest request = ctx.getRequest();
        // Read once here for the dispatch decisions below. Each section writer calls getParameters
        // again itself instead of receiving this array.
        String[] parameters = ReportParameters.getParameters();
        ResourceBundle bundle = ctx.getBundle();
        // 3 * 1024 is only the initial capacity of 3072 chars; the builder grows as sections are
        // appended.
        StringBuilder content = new StringBuilder(3 * 1024);

        LayoutUtil.appendPageStart(content, ctx.getContextManager(), ctx);
        // A null option and an empty option are treated alike in the check below.
        String conditionType = getOption(ReportOptionsKey.CONDITION_TYPE.toString(), request);

        boolean isError = false;

        Connection conn = ctx.getConnection();

        // initialize runs before the report header and any section are appended to the builder.
        initialize(ctx);
        content.append(ReportMarkup.reportHeader(1, bundle.getLocale(), ctx.calendarFactory(), bundle));

        // The labelled block lets the empty-condition path jump past the ConditionTypeMap load
        // straight to the closing fragment and the legend.
        report: {
            // With no condition type, a localized message built from two bundle entries is
            // appended first. Whether the body is then skipped depends on parameters.
            if (conditionType == null || "".equals(conditionType)) {
                content.append(ReportMarkup.message(bundle.getString(decodeString(30220, 6576)), bundle.getString(decodeString(30302, 2906))));

                // An empty condition type ends the body only when parameters exist. With null
                // parameters, execution continues and the ConditionTypeMap is built with the null
                // or empty conditionType.
                if (parameters != null) {
                    break report;
                }
            }

            // A localized caption wrapped in two fixed fragments opens the body. It is appended
            // only on the path that goes on to load cells.
            content.append(decodeString(30291, 19592)).append(bundle.getString(decodeString(30309, -4374))).append(decodeString(30222, -18573));
            // The map gets the connection, the condition type, a wrapped ReportContextImpl over
            // ctx and guard, and the context's permitted object pool. load returns a ReportCell
            // that is advanced with next(), so one object stands for each cell in turn.
            ConditionTypeMap condMap = new ConditionTypeMap(conn, conditionType,
                    Utility.wrapContext(new ReportContextImpl(ctx, guard)), ctx.getPermittedObjectPool());
            ReportCell iter = condMap.load();
            content.append(decodeString(30331, -24932));

            // Each next() moves to the following cell. A cell whose type matches no case still
            // gets the closing fragment appended after the switch.
            while (iter.next()) {
                // without parameters each case falls through to the following ones
                switch (iter.getType()) {
                // With parameters set, type 2 renders only the summary rows. With null parameters,
                // a type 2 cell runs all six writers in order, summary through matrix, on the same
                // cell, so it must carry the data each of them reads.
                case 2:
                    appendSummaryRows(iter, conditionType, content, bundle);

                    if (parameters != null) {
                        break;
                    }
                // Type 7 enters here. With null parameters it also runs the grouped, detail, total
                // and matrix writers.
                case 7:
                    appendSelectedRows(iter, conditionType, content, bundle);

                    if (parameters != null) {
                        break;
                    }
                // Type 3 is the only case whose own writer reads getGroups instead of getRows.
                case 3:
                    appendGroupedRows(iter, conditionType, content, bundle);

                    if (parameters != null) {
                        break;
                    }
                // Types 4, 5, 10 and 11 share the detail writer, which reads only the second row
                // array of the cell.
                case 4:
                case 5:
                case 10:
                case 11:
                    appendDetailRows(iter, conditionType, content, bundle);

                    if (parameters != null) {
                        break;
                    }
                // Type 6 adds the cell's first and last labels to its rows and a combined total
                // with detail.
                case 6:
                    appendTotalRows(iter, conditionType, content, bundle);

                    if (parameters != null) {
                        break;
                    }
                // Type 8 is the last case, so nothing follows it even with null parameters. It
                // reads the three-page matrix, count labels and counts.
                case 8:
                    appendMatrixSections(iter, conditionType, content, bundle);
                }
                // Closes the section of each cell, including cell types that have no case.
                content.append(decodeString(30297, -14789));

                // With null parameters, only the first cell from the map is rendered and the loop
                // ends after it. Example: a map with three cells yields three sections when
                // parameters are set and one section when they are null.
                if (parameters == null) {
                    break;
                }
            }
        }

        // Reached both after the cell loop and after the early exit from the labelled block, so
        // both paths get the same page ending.
        content.append(decodeString(30332, -23943));
        // The legend always gets four localized entries, whatever cells were or were not rendered
        // above it.
        content.append(ReportMarkup.legend(new String[]{
                bundle.getString(decodeString(30279, -23254)),
                bundle.getString(decodeString(30277, -31193)),
                bundle.getString(decodeString(30219, -863)),
                bundle.getString(decodeString(30223, -7607))
                }));

        content.append(decodeString(30278, -29444));
        // Success is set just before writeOutput, so an exception thrown earlier leaves it unset
        // by this method.
        setSuccess(!isError);
        writeOutput(ctx, content);
    }

    /**
     * Writes one three-column row for each entry of the cell's first row array, taking the columns
     * from getRows()[0], [1] and [2] at the same index. One row gets a localized note chosen by
     * the cell's selection, and the section ends with the labeled total. The second and third
     * arrays must be at least as long as the first, or indexing fails.
     */
    private static final void appendSummaryRows(ReportCell currCell, String conditionType, StringBuilder content,
            ResourceBundle bundle) {
        String[] parameters = ReportParameters.getParameters();
        appendHeader(currCell, conditionType, content, bundle);
        String[][] sections = currCell.getRows();
        // The selection is read as an integer flag, and only the value 1 counts.
        String indiv = currCell.getSelection();
        boolean hasRemainder = false;

        // Any parse failure, including a null or non-numeric selection, leaves hasRemainder false.
        // Example: a selection of "1" puts the note on row 0, while "2" or "x" puts it on row 1.
        try {
            int individual = Integer.parseInt(indiv);
            hasRemainder = individual == 1;
        } catch (Exception ex) {
            hasRemainder = false;
        }

        // Rows are emitted in index order. With null parameters the loop stops after row 0, so the
        // row-1 note cannot appear then.
        for (int index : Range.of(0, sections[0].length)) {
            content.append(decodeString(30328, 8489)).append(sections[0][index]);
            content.append(decodeString(30300, -28792));
            content.append(decodeString(30275, -2845)).append(sections[1][index]);
            content.append(decodeString(30300, -28792));
            content.append(decodeString(30275, -2845)).append(sections[2][index]);

            // When parameters are set and there are at least two rows, exactly one of these two
            // notes is written per section: row 0 if hasRemainder is true, row 1 otherwise.
            if (index == 0 && hasRemainder) {
                content.append(decodeString(30215, 25489) + bundle.getString(decodeString(30319, 3762)) + "");
            }

            if (index == 1 && !hasRemainder) {
                content.append(decodeString(30215, 25489) + bundle.getString(decodeString(30319, 3762)) + "");
            }

            content.append(decodeString(30297, -14789));

            if (parameters == null) {
                break;
            }
        }

        // The total is written through appendLabeledValue, the same closing that the selected-rows
        // and total-rows writers use.
        appendLabeledValue(currCell.getTotal(), content, bundle);
    }

    /**
     * Same row layout as the summary writer, but any row can carry the note. The selection is
     * turned into a list, and row idx is marked when that list contains the 1-based number idx + 1
     * as a string.
     */
    private static final void appendSelectedRows(ReportCell currCell, String title, StringBuilder targetOut,
            ResourceBundle mgr) {
        appendHeader(currCell, title, targetOut, mgr);
        String[] parameters = ReportParameters.getParameters();
        String[][] contentArray = currCell.getRows();
        // One flag per row of the first array, each false by Java's default array initialization
        // until a match sets it.
        boolean[] fieldPresence = new boolean[contentArray[0].length];
        String fields = currCell.getSelection();
        // A raw List is returned. contains is called with String.valueOf(num), so only string
        // entries such as "3" can match. Example: a list of "1" and "3" marks rows 0 and 2.
        List selectedFields = ReportFlags.toList(fields);

        // Numbers run from 1 to the row count, so each is compared in its 1-based text form. With
        // null parameters only number 1 is checked, and the other flags stay false.
        for (int num : Range.of(1, contentArray[0].length + 1)) {
            fieldPresence[num - 1] = false;

            // An exception from contains is swallowed here, which leaves that row unmarked instead
            // of ending the report.
            try {
                if (selectedFields.contains(String.valueOf(num))) {
                    fieldPresence[num - 1] = true;
                }
            } catch (Exception ex) {}

            if (parameters == null) {
                break;
            }
        }

        // Same three-column output as the summary writer. With null parameters only row 0 is
        // written, so only its flag can show.
        for (int idx : Range.of(0, contentArray[0].length)) {
            targetOut.append(decodeString(30328, 8489)).append(contentArray[0][idx]);
            targetOut.append(decodeString(30300, -28792));
            targetOut.append(decodeString(30275, -2845)).append(contentArray[1][idx]);
            targetOut.append(decodeString(30300, -28792));
            targetOut.append(decodeString(30275, -2845)).append(contentArray[2][idx]);

            if (fieldPresence[idx]) {
                targetOut.append(decodeString(30215, 25489) + mgr.getString(decodeString(30319, 3762)) + "");
            }

            targetOut.append(decodeString(30297, -14789));

            if (parameters == null) {
                break;
            }
        }

        // Closes the section with the labeled total, as the summary writer does.
        appendLabeledValue(currCell.getTotal(), targetOut, mgr);
    }

    /**
     * Renders a square grid. Group 0 gives the row labels and the size n, and group 1 gives the
     * column headings. Groups 2 and 3 are n-by-n arrays whose cells at [x][y] are written side by
     * side with an empty string between them. Opens with appendInfoHeader and ends with
     * appendLabeledLine.
     */
    private static final void appendGroupedRows(ReportCell cell, String conditionName, StringBuilder output,
            ResourceBundle bundle) {
        appendInfoHeader(cell, conditionName, output, bundle);
        String[] parameters = ReportParameters.getParameters();
        // getGroups returns a raw list. The casts below throw ClassCastException if positions 0
        // and 1 are not String[] or positions 2 and 3 are not String[][].
        @SuppressWarnings("rawtypes")
		List groupData = cell.getGroups();
        String[] firstGroup = (String[])((String[])groupData.get(0));
        String[] secondGroup = (String[])((String[])groupData.get(1));
        String[][] thirdGroup = (String[][])((String[][])groupData.get(2));
        String[][] fourthGroup = (String[][])((String[][])groupData.get(3));

        // n comes from the first group alone, so secondGroup and every row of thirdGroup and
        // fourthGroup must hold at least n entries. Example: with 3 row labels, the heading loop
        // writes 3 column headings and each grid row gets 3 cells.
        int groupCount = firstGroup.length;

        // A localized caption and fixed fragments open the grid before the column headings.
        output.append(decodeString(30316, 14528)).append(bundle.getString(decodeString(30322, -10719))).append(decodeString(30326, -32205));
        output.append(decodeString(30209, 28924));
        output.append(decodeString(30321, 26714));

        // Writes the column headings from the second group in index order. With null parameters
        // only the first heading is written.
        for (int i : Range.of(0, groupCount)) {
            output.append(decodeString(30298, 16417)).append(secondGroup[i]).append(decodeString(30284, -29314));

            if (parameters == null) {
                break;
            }
        }

        output.append(decodeString(30218, 18680));

        // Each grid row starts with its label from the first group. With null parameters only the
        // first grid row, and only its first cell, are written.
        for (int x : Range.of(0, groupCount)) {
            output.append(decodeString(30315, -2402)).append(firstGroup[x]).append(decodeString(30284, -29314));

            // The inner loop uses a plain counter but stops after its first pass under the same
            // null-parameters condition as the outer loop.
            for (int y = 0; y < groupCount; y++) {
                output.append(decodeString(30335, 8696)).append(thirdGroup[x][y])
                    .append("").append(fourthGroup[x][y])
                    .append(decodeString(30272, -20541));

                if (parameters == null) {
                    break;
                }
            }

            output.append(decodeString(30218, 18680));

            if (parameters == null) {
                break;
            }
        }

        // A closing fragment ends the grid before the total line is added.
        output.append(decodeString(30294, 6417));
        appendLabeledLine(cell.getTotal(), output, bundle);
    }

    /**
     * Writes one line per entry of getRows()[1], each being a localized label followed by the
     * entry. Arrays 0 and 2 are not read, so detail cells only need the second array. Example: a
     * second array of two entries gives two lines when parameters are set and one line when they
     * are null.
     */
    private static final void appendDetailRows(ReportCell cellRef, String typeId, StringBuilder out, ResourceBundle res) {
        appendInfoHeader(cellRef, typeId, out, res);
        String[] parameters = ReportParameters.getParameters();
        String[][] detailArray = cellRef.getRows();

        for (int index : Range.of(0, detailArray[1].length)) {
            out.append(decodeString(30316, 14528)).append(res.getString(decodeString(30322, -10719))).append(decodeString(30285, 1142))
                    .append(detailArray[1][index]);
            out.append(decodeString(30333, 19014));

            if (parameters == null) {
                break;
            }
        }

        // Ends with appendLabeledLine, the closing shared with the grouped writer.
        appendLabeledLine(cellRef.getTotal(), out, res);
    }

    /**
     * Same three-column rows as the summary writer, with the cell's first label added to row 0 and
     * its last label added to the last row. The closing total combines getTotal, a localized word
     * and getTotalDetail.
     */
    private static final void appendTotalRows(ReportCell cellInput, String id, StringBuilder stream, ResourceBundle labels) {
        appendHeader(cellInput, id, stream, labels);
        String[] parameters = ReportParameters.getParameters();
        String[][] matrix = cellInput.getRows();

        // lastIndex is -1 for an empty first array. The loop then writes no rows, and only the
        // total follows.
        int lastIndex = matrix[0].length - 1;

        for (int v : Range.of(0, matrix[0].length)) {
            stream.append(decodeString(30328, 8489)).append(matrix[0][v]);

            // Example: with 3 rows and parameters set, row 0 gets the first label and row 2 gets
            // the last label. With a single row, lastIndex is 0, so that row takes both branches
            // and the second one is decided by the check below.
            if (v == 0) {
                stream.append("").append(cellInput.getFirstLabel())
                    .append("");
            }

            // the first row only gets the last label as well when no parameters are set
            if (v == lastIndex && (v != 0 || parameters == null)) {
                stream.append("").append(cellInput.getLastLabel())
                    .append("");
            }

            stream.append(decodeString(30300, -28792));
            stream.append(decodeString(30275, -2845)).append(matrix[1][v]);
            stream.append(decodeString(30300, -28792));
            stream.append(decodeString(30275, -2845)).append(matrix[2][v]);
            stream.append(decodeString(30297, -14789));

            // With null parameters only row 0 is written, so a cell with several rows shows its
            // first label but not its last label.
            if (parameters == null) {
                break;
            }
        }

        // The total text is built as one string before appendLabeledValue wraps it, so getTotal
        // and getTotalDetail appear inside the same labeled value.
        appendLabeledValue(cellInput.getTotal() + decodeString(30318, -30163) + labels.getString(decodeString(30216, -6495)) + decodeString(30221, -27537) + cellInput.getTotalDetail(), stream, labels);
    }

    /**
     * Renders one block per row label. Each block repeats three header titles and alternates two
     * localized column captions three times. It then writes one line per column with the column
     * number and the value from each of the three pages, and ends with a counts line. No total
     * line is written for this type.
     */
    private static final void appendMatrixSections(ReportCell dataRef, String sessionKey, StringBuilder out, ResourceBundle res) {
        String[] parameters = ReportParameters.getParameters();
        appendInfoHeader(dataRef, sessionKey, out, res);
        // pages is indexed [page][row][column]. Pages 0 to 2 are read, so the matrix needs three
        // pages, each with a row for every row label.
        String[][][] pages = dataRef.getMatrix();
        String[] headerTitles = dataRef.getColumnHeaders();
        String[] rowLabels = dataRef.getRowLabels();
        String[][] labelSets = dataRef.getCountLabels();
        int[][] counts = dataRef.getCounts();

        // The column count is taken from row 0 of page 0, so every row of every page is read as
        // having that many columns, and at least one row must exist. Example: 4 columns give
        // column numbers 1 to 4 and a span value of 6.
        int totalCols = pages[0][0].length;

        out.append(decodeString(30316, 14528)).append(res.getString(decodeString(30322, -10719))).append(decodeString(30210, 8430));
        out.append(decodeString(30316, 14528));
        // The range line pairs the first label with 1 and the last label with totalCols, the last
        // column number written below.
        out.append(decodeString(30312, -21227)).append(dataRef.getFirstLabel())
            .append("").append(1);
        out.append(decodeString(30211, -11087)).append(dataRef.getLastLabel())
            .append("").append(totalCols);
        out.append(decodeString(30334, -32601));

        for (int rowIdx : Range.of(0, rowLabels.length)) {
            out.append(decodeString(30317, 20382));
            out.append(decodeString(30296, 26545)).append(rowLabels[rowIdx]).append(decodeString(30334, -32601));
            // totalCols + 2 is appended as a number for each block; with 4 columns it is 6.
            out.append(decodeString(30281, -1877)).append(totalCols + 2).append(decodeString(30299, 5312));
            out.append(decodeString(30289, -24923)).append(headerTitles[0]).append(decodeString(30274, -16952));
            out.append(decodeString(30289, -24923)).append(headerTitles[1]).append(decodeString(30274, -16952));
            out.append(decodeString(30289, -24923)).append(headerTitles[2]).append(decodeString(30274, -16952));
            out.append(decodeString(30217, 13725));
            // The six captions alternate between two bundle entries, one pair for each of the
            // three pages.
            out.append(decodeString(30308, 26175));
            out.append(decodeString(30329, -21409))
                .append(res.getString(decodeString(30282, 18310))).append(decodeString(30274, -16952));
            out.append(decodeString(30329, -21409))
                .append(res.getString(decodeString(30310, 23352))).append(decodeString(30274, -16952));
            out.append(decodeString(30329, -21409))
                .append(res.getString(decodeString(30282, 18310))).append(decodeString(30274, -16952));
            out.append(decodeString(30329, -21409))
                .append(res.getString(decodeString(30310, 23352))).append(decodeString(30274, -16952));
            out.append(decodeString(30329, -21409))
                .append(res.getString(decodeString(30282, 18310))).append(decodeString(30274, -16952));
            out.append(decodeString(30329, -21409))
                .append(res.getString(decodeString(30310, 23352))).append(decodeString(30274, -16952));
            out.append(decodeString(30217, 13725));

            // Column numbers are 1-based (colIdx + 1) and are written before each of the three
            // page values. With null parameters only the first column line appears.
            for (int colIdx : Range.of(0, totalCols)) {
                out.append(decodeString(30313, 1995));
                out.append(decodeString(30307, 20513)).append((colIdx + 1)).append(decodeString(30274, -16952));
                out.append(decodeString(30307, 20513)).append(pages[0][rowIdx][colIdx]).append(decodeString(30274, -16952));
                out.append(decodeString(30307, 20513)).append((colIdx + 1)).append(decodeString(30274, -16952));
                out.append(decodeString(30307, 20513)).append(pages[1][rowIdx][colIdx]).append(decodeString(30274, -16952));
                out.append(decodeString(30307, 20513)).append((colIdx + 1)).append(decodeString(30274, -16952));
                out.append(decodeString(30307, 20513)).append(pages[2][rowIdx][colIdx]).append(decodeString(30274, -16952));
                out.append(decodeString(30311, -13475));

                if (parameters == null) {
                    break;
                }
            }

            // In the counts line, each of the three label arrays and count arrays is indexed by
            // the row, not the column. Example: for row 2 it writes labelSets[k][2] next to
            // counts[k][2] for k = 0, 1, 2.
            out.append(decodeString(30304, -29195)).append(res.getString(decodeString(30213, -10076))).append(decodeString(30295, 30526));
            out.append(decodeString(30289, -24923))
                .append(labelSets[0][rowIdx]).append("")
                .append(counts[0][rowIdx]).append(decodeString(30274, -16952));
            out.append(decodeString(30289, -24923))
                .append(labelSets[1][rowIdx]).append("")
                .append(counts[1][rowIdx]).append(decodeString(30274, -16952));
            out.append(decodeString(30289, -24923))
                .append(labelSets[2][rowIdx]).append("")
                .append(counts[2][rowIdx]).append(decodeString(30274, -16952));

            out.append(decodeString(30217, 13725));
            out.append(decodeString(30286, -19461));

            // With null parameters only the first row block is rendered.
            if (parameters == null) {
                break;
            }
        }

        // One closing fragment follows all the row blocks.
        out.append(decodeString(30327, -15960));
    }

    /**
     * Writes two heading rows that each span three columns, then a row of three heading cells, the
     * last two prefixed by fixed fragments. The first heading joins a localized label, the
     * identifier (the condition type passed down from execute) and a second localized label. The
     * second heading joins a localized label and the cell title. The span of 3 matches the three
     * data columns written by the summary, selected and total writers, which call it.
     */
    private static final void appendHeader(ReportCell contextCell, String identifier, StringBuilder buffer, ResourceBundle localizer) {
        buffer.append(decodeString(30273, -23889));
        buffer.append(new HeaderCell(localizer.getString(decodeString(30288, -28125)) + decodeString(30285, 1142)
                + identifier + decodeString(30318, -30163) + localizer.getString(decodeString(30323, 20282))).setColSpan(3));
        buffer.append(decodeString(30208, 5226))
                .append(new HeaderCell(localizer.getString(decodeString(30330, -23072)) + decodeString(30287, 18278) + contextCell.getTitle())
                    .setColSpan(3));
        buffer.append(decodeString(30218, 18680));
        buffer.append(decodeString(30314, 3332))
                .append(new HeaderCell(localizer.getString(decodeString(30282, 18310))));
        buffer.append(new HeaderCell(decodeString(30324, 17642) + localizer.getString(decodeString(30310, 23352))));
        buffer.append(new HeaderCell(decodeString(30276, -9014) + localizer.getString(decodeString(30303, 30317))))
                .append(decodeString(30218, 18680));
    }

    /**
     * Closes a section with a localized label, a separator and the given value between fixed
     * fragments, followed by one more fragment. Used by the writers that open with appendHeader.
     */
    private static final void appendLabeledValue(String valueStr, StringBuilder builder, ResourceBundle bundle) {
        builder.append(decodeString(30301, 13698)).append(bundle.getString(decodeString(30214, -22995))).append(decodeString(30221, -27537))
            .append(valueStr).append(decodeString(30292, -12464));
        builder.append(decodeString(30293, -23123));
    }

    /**
     * Like appendHeader, but without column spans or a column-heading row. The first heading adds
     * the cell's getLabel after the identifier, and the second shows the title. Used by the
     * grouped, detail and matrix writers, whose layouts don't use the three fixed data columns.
     */
    private static final void appendInfoHeader(ReportCell cellRef, String label, StringBuilder buffer, ResourceBundle recBundle) {
        buffer.append(decodeString(30273, -23889))
            .append(new HeaderCell(decodeString(30305, -22330) + label + decodeString(30318, -30163)
                + recBundle.getString(decodeString(30323, 20282)) + decodeString(30306, 9978) + cellRef.getLabel()))
            .append(decodeString(30218, 18680));
        buffer.append(decodeString(30320, 32420))
            .append(new HeaderCell(recBundle.getString(decodeString(30330, -23072)) + decodeString(30285, 1142) + cellRef.getTitle()));
        buffer.append(decodeString(30218, 18680));
    }

    /**
     * Closes a section with a localized label, a separator and the given value, wrapped in
     * different fixed fragments than appendLabeledValue. Used by the grouped and detail writers.
     */
    private static final void appendLabeledLine(String strVal, StringBuilder container, ResourceBundle messages) {
        container.append(decodeString(30325, -22409)).append(messages.getString(decodeString(30214, -22995))).append(decodeString(30221, -27537))
            .append(strVal);
        container.append(decodeString(30283, -28258));
    }

    // obfuscator string decryption
    private static final String[] encodedStrings;
    /**
     * Holds the decoded form of each table slot, filled lazily by decodeString. It has the same 79
     * slots as the encoded table, so any slot index fits both arrays.
     */
    private static final String[] decodedCache;
    static {
        // Holds the encoded text of the first part. It is replaced by the second part's text once
        // the first part is used up.
        String encodedData = "";
        int dataLength = encodedData.length();
        // At most 79 segments fit; an 80th would throw ArrayIndexOutOfBoundsException.
        String[] result = new String[79];
        int index = 0;
        int offset = 0;
        // The first segment of the first part has a fixed length of 22. Later lengths are read
        // from the data itself.
        int segmentLength = 22;
        int key = 110;
        boolean secondPart = false;
        // Runs until both parts are consumed. The break in the final else branch is the only way
        // out.
        while (true) {
            char[] chars = encodedData.substring(offset, offset + segmentLength).toCharArray();
            int i = 0;
            // the first character is always decoded
            do {
                // The mask is chosen by position in the segment and cycles every 7 characters, so
                // position 7 reuses the mask of position 0.
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 20;
                        break;
                    case 1:
                        mask = 97;
                        break;
                    case 2:
                        mask = 194;
                        break;
                    case 3:
                        mask = 13;
                        break;
                    case 4:
                        mask = 166;
                        break;
                    case 5:
                        mask = 82;
                        break;
                    default:
                        mask = 23;
                        break;
                }
                // Each char is XORed with key ^ mask. For key 110 at position 0 that is 110 ^ 20 =
                // 122.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // Segments are stored in the order they are read, so a segment's slot number is its
            // position across both parts.
            result[index++] = new String(chars).intern();
            offset += segmentLength;
            // When data remains, the char at offset gives the next segment's length and is skipped
            // before that segment is read.
            if (offset < dataLength) {
                // each further segment is prefixed by its length
                segmentLength = encodedData.charAt(offset);
                offset++;
            } else if (!secondPart) {
                encodedData = "";
                dataLength = encodedData.length();
                offset = 0;
                segmentLength = 10;
                key = 151;
                secondPart = true;
            } else {
                break;
            }
        }
        // The table is complete here, before any decodeString call in the class can run.
        encodedStrings = result;
        decodedCache = new String[79];
    }
	/**
	 * Maps baseKey to a table slot. The first time a slot is asked for, it decodes that entry with
	 * a two-lane rolling key built from seedVal and stores the result. Later calls for the slot
	 * return the cached string whatever seedVal they pass, so the first seed used for a slot
	 * decides its value.
	 */
	private static String decodeString(int baseKey, int seedVal) {
        // Example: baseKey 30280 gives 30280 ^ 30283 = 3. The & 0xffff keeps the slot in 16 bits,
        // and the slot must be below 79 to index both arrays.
        int hashIndex = (baseKey ^ 0x764b) & 0xffff;
        // null marks a slot that has not been decoded yet.
        if (decodedCache[hashIndex] == null) {
            char[] charArray = encodedStrings[hashIndex].toCharArray();
            int itChar;
            // The low byte of the first encoded char selects a starting value from this fixed
            // 256-entry table. After & 0xff the value is 0 to 255, so the default branch covers
            // only 255.
            switch ((int) charArray[0] & 0xff) {
                case 0:
                    itChar = 140;
                    break;
                case 1:
                    itChar = 188;
                    break;
                case 2:
                    itChar = 18;
                    break;
                case 3:
                    itChar = 35;
                    break;
                case 4:
                    itChar = 201;
                    break;
                case 5:
                    itChar = 24;
                    break;
                case 6:
                    itChar = 215;
                    break;
                case 7:
                    itChar = 125;
                    break;
                case 8:
                    itChar = 211;
                    break;
                case 9:
                    itChar = 193;
                    break;
                case 10:
                    itChar = 92;
                    break;
                case 11:
                    itChar = 113;
                    break;
                case 12:
                    itChar = 235;
                    break;
                case 13:
                    itChar = 130;
                    break;
                case 14:
                    itChar = 224;
                    break;
                case 15:
                    itChar = 181;
                    break;
                case 16:
                    itChar = 155;
                    break;
                case 17:
                    itChar = 59;
                    break;
                case 18:
                    itChar = 159;
                    break;
                case 19:
                    itChar = 71;
                    break;
                case 20:
                    itChar = 146;
                    break;
                case 21:
                    itChar = 240;
                    break;
                case 22:
                    itChar = 84;
                    break;
                case 23:
                    itChar = 115;
                    break;
                case 24:
                    itChar = 23;
                    break;
                case 25:
                    itChar = 61;
                    break;
                case 26:
                    itChar = 135;
                    break;
                case 27:
                    itChar = 198;
                    break;
                case 28:
                    itChar = 94;
                    break;
                case 29:
                    itChar = 116;
                    break;
                case 30:
                    itChar = 20;
                    break;
                case 31:
                    itChar = 144;
                    break;
                case 32:
                    itChar = 231;
                    break;
                case 33:
                    itChar = 27;
                    break;
                case 34:
                    itChar = 243;
                    break;
                case 35:
                    itChar = 242;
                    break;
                case 36:
                    itChar = 96;
                    break;
                case 37:
                    itChar = 45;
                    break;
                case 38:
                    itChar = 190;
                    break;
                case 39:
                    itChar = 90;
                    break;
                case 40:
                    itChar = 6;
                    break;
                case 41:
                    itChar = 168;
                    break;
                case 42:
                    itChar = 214;
                    break;
                case 43:
                    itChar = 22;
                    break;
                case 44:
                    itChar = 106;
                    break;
                case 45:
                    itChar = 164;
                    break;
                case 46:
                    itChar = 228;
                    break;
                case 47:
                    itChar = 234;
                    break;
                case 48:
                    itChar = 132;
                    break;
                case 49:
                    itChar = 117;
                    break;
                case 50:
                    itChar = 2;
                    break;
                case 51:
                    itChar = 149;
                    break;
                case 52:
                    itChar = 207;
                    break;
                case 53:
                    itChar = 244;
                    break;
                case 54:
                    itChar = 11;
                    break;
                case 55:
                    itChar = 63;
                    break;
                case 56:
                    itChar = 91;
                    break;
                case 57:
                    itChar = 247;
                    break;
                case 58:
                    itChar = 109;
                    break;
                case 59:
                    itChar = 3;
                    break;
                case 60:
                    itChar = 232;
                    break;
                case 61:
                    itChar = 216;
                    break;
                case 62:
                    itChar = 83;
                    break;
                case 63:
                    itChar = 70;
                    break;
                case 64:
                    itChar = 69;
                    break;
                case 65:
                    itChar = 254;
                    break;
                case 66:
                    itChar = 73;
                    break;
                case 67:
                    itChar = 158;
                    break;
                case 68:
                    itChar = 126;
                    break;
                case 69:
                    itChar = 180;
                    break;
                case 70:
                    itChar = 212;
                    break;
                case 71:
                    itChar = 176;
                    break;
                case 72:
                    itChar = 111;
                    break;
                case 73:
                    itChar = 248;
                    break;
                case 74:
                    itChar = 241;
                    break;
                case 75:
                    itChar = 204;
                    break;
                case 76:
                    itChar = 205;
                    break;
                case 77:
                    itChar = 31;
                    break;
                case 78:
                    itChar = 187;
                    break;
                case 79:
                    itChar = 133;
                    break;
                case 80:
                    itChar = 47;
                    break;
                case 81:
                    itChar = 65;
                    break;
                case 82:
                    itChar = 128;
                    break;
                case 83:
                    itChar = 79;
                    break;
                case 84:
                    itChar = 9;
                    break;
                case 85:
                    itChar = 26;
                    break;
                case 86:
                    itChar = 0;
                    break;
                case 87:
                    itChar = 54;
                    break;
                case 88:
                    itChar = 8;
                    break;
                case 89:
                    itChar = 152;
                    break;
                case 90:
                    itChar = 142;
                    break;
                case 91:
                    itChar = 95;
                    break;
                case 92:
                    itChar = 250;
                    break;
                case 93:
                    itChar = 154;
                    break;
                case 94:
                    itChar = 206;
                    break;
                case 95:
                    itChar = 1;
                    break;
                case 96:
                    itChar = 80;
                    break;
                case 97:
                    itChar = 42;
                    break;
                case 98:
                    itChar = 197;
                    break;
                case 99:
                    itChar = 251;
                    break;
                case 100:
                    itChar = 16;
                    break;
                case 101:
                    itChar = 75;
                    break;
                case 102:
                    itChar = 87;
                    break;
                case 103:
                    itChar = 162;
                    break;
                case 104:
                    itChar = 43;
                    break;
                case 105:
                    itChar = 34;
                    break;
                case 106:
                    itChar = 161;
                    break;
                case 107:
                    itChar = 179;
                    break;
                case 108:
                    itChar = 120;
                    break;
                case 109:
                    itChar = 160;
                    break;
                case 110:
                    itChar = 167;
                    break;
                case 111:
                    itChar = 7;
                    break;
                case 112:
                    itChar = 55;
                    break;
                case 113:
                    itChar = 226;
                    break;
                case 114:
                    itChar = 172;
                    break;
                case 115:
                    itChar = 58;
                    break;
                case 116:
                    itChar = 182;
                    break;
                case 117:
                    itChar = 118;
                    break;
                case 118:
                    itChar = 150;
                    break;
                case 119:
                    itChar = 217;
                    break;
                case 120:
                    itChar = 219;
                    break;
                case 121:
                    itChar = 56;
                    break;
                case 122:
                    itChar = 15;
                    break;
                case 123:
                    itChar = 208;
                    break;
                case 124:
                    itChar = 112;
                    break;
                case 125:
                    itChar = 153;
                    break;
                case 126:
                    itChar = 137;
                    break;
                case 127:
                    itChar = 46;
                    break;
                case 128:
                    itChar = 88;
                    break;
                case 129:
                    itChar = 44;
                    break;
                case 130:
                    itChar = 29;
                    break;
                case 131:
                    itChar = 171;
                    break;
                case 132:
                    itChar = 185;
                    break;
                case 133:
                    itChar = 53;
                    break;
                case 134:
                    itChar = 138;
                    break;
                case 135:
                    itChar = 236;
                    break;
                case 136:
                    itChar = 21;
                    break;
                case 137:
                    itChar = 101;
                    break;
                case 138:
                    itChar = 119;
                    break;
                case 139:
                    itChar = 218;
                    break;
                case 140:
                    itChar = 62;
                    break;
                case 141:
                    itChar = 186;
                    break;
                case 142:
                    itChar = 136;
                    break;
                case 143:
                    itChar = 252;
                    break;
                case 144:
                    itChar = 124;
                    break;
                case 145:
                    itChar = 38;
                    break;
                case 146:
                    itChar = 249;
                    break;
                case 147:
                    itChar = 246;
                    break;
                case 148:
                    itChar = 89;
                    break;
                case 149:
                    itChar = 191;
                    break;
                case 150:
                    itChar = 81;
                    break;
                case 151:
                    itChar = 30;
                    break;
                case 152:
                    itChar = 25;
                    break;
                case 153:
                    itChar = 97;
                    break;
                case 154:
                    itChar = 245;
                    break;
                case 155:
                    itChar = 60;
                    break;
                case 156:
                    itChar = 102;
                    break;
                case 157:
                    itChar = 213;
                    break;
                case 158:
                    itChar = 52;
                    break;
                case 159:
                    itChar = 13;
                    break;
                case 160:
                    itChar = 166;
                    break;
                case 161:
                    itChar = 28;
                    break;
                case 162:
                    itChar = 64;
                    break;
                case 163:
                    itChar = 14;
                    break;
                case 164:
                    itChar = 239;
                    break;
                case 165:
                    itChar = 227;
                    break;
                case 166:
                    itChar = 85;
                    break;
                case 167:
                    itChar = 237;
                    break;
                case 168:
                    itChar = 238;
                    break;
                case 169:
                    itChar = 68;
                    break;
                case 170:
                    itChar = 223;
                    break;
                case 171:
                    itChar = 78;
                    break;
                case 172:
                    itChar = 202;
                    break;
                case 173:
                    itChar = 145;
                    break;
                case 174:
                    itChar = 104;
                    break;
                case 175:
                    itChar = 5;
                    break;
                case 176:
                    itChar = 37;
                    break;
                case 177:
                    itChar = 173;
                    break;
                case 178:
                    itChar = 50;
                    break;
                case 179:
                    itChar = 32;
                    break;
                case 180:
                    itChar = 210;
                    break;
                case 181:
                    itChar = 17;
                    break;
                case 182:
                    itChar = 122;
                    break;
                case 183:
                    itChar = 178;
                    break;
                case 184:
                    itChar = 221;
                    break;
                case 185:
                    itChar = 72;
                    break;
                case 186:
                    itChar = 194;
                    break;
                case 187:
                    itChar = 222;
                    break;
                case 188:
                    itChar = 230;
                    break;
                case 189:
                    itChar = 177;
                    break;
                case 190:
                    itChar = 33;
                    break;
                case 191:
                    itChar = 39;
                    break;
                case 192:
                    itChar = 51;
                    break;
                case 193:
                    itChar = 200;
                    break;
                case 194:
                    itChar = 12;
                    break;
                case 195:
                    itChar = 147;
                    break;
                case 196:
                    itChar = 163;
                    break;
                case 197:
                    itChar = 67;
                    break;
                case 198:
                    itChar = 86;
                    break;
                case 199:
                    itChar = 77;
                    break;
                case 200:
                    itChar = 98;
                    break;
                case 201:
                    itChar = 203;
                    break;
                case 202:
                    itChar = 127;
                    break;
                case 203:
                    itChar = 139;
                    break;
                case 204:
                    itChar = 148;
                    break;
                case 205:
                    itChar = 220;
                    break;
                case 206:
                    itChar = 129;
                    break;
                case 207:
                    itChar = 10;
                    break;
                case 208:
                    itChar = 170;
                    break;
                case 209:
                    itChar = 165;
                    break;
                case 210:
                    itChar = 121;
                    break;
                case 211:
                    itChar = 151;
                    break;
                case 212:
                    itChar = 183;
                    break;
                case 213:
                    itChar = 134;
                    break;
                case 214:
                    itChar = 40;
                    break;
                case 215:
                    itChar = 229;
                    break;
                case 216:
                    itChar = 225;
                    break;
                case 217:
                    itChar = 141;
                    break;
                case 218:
                    itChar = 255;
                    break;
                case 219:
                    itChar = 253;
                    break;
                case 220:
                    itChar = 103;
                    break;
                case 221:
                    itChar = 184;
                    break;
                case 222:
                    itChar = 82;
                    break;
                case 223:
                    itChar = 41;
                    break;
                case 224:
                    itChar = 100;
                    break;
                case 225:
                    itChar = 156;
                    break;
                case 226:
                    itChar = 4;
                    break;
                case 227:
                    itChar = 66;
                    break;
                case 228:
                    itChar = 36;
                    break;
                case 229:
                    itChar = 195;
                    break;
                case 230:
                    itChar = 196;
                    break;
                case 231:
                    itChar = 93;
                    break;
                case 232:
                    itChar = 123;
                    break;
                case 233:
                    itChar = 114;
                    break;
                case 234:
                    itChar = 76;
                    break;
                case 235:
                    itChar = 209;
                    break;
                case 236:
                    itChar = 19;
                    break;
                case 237:
                    itChar = 48;
                    break;
                case 238:
                    itChar = 57;
                    break;
                case 239:
                    itChar = 108;
                    break;
                case 240:
                    itChar = 107;
                    break;
                case 241:
                    itChar = 110;
                    break;
                case 242:
                    itChar = 169;
                    break;
                case 243:
                    itChar = 105;
                    break;
                case 244:
                    itChar = 143;
                    break;
                case 245:
                    itChar = 174;
                    break;
                case 246:
                    itChar = 233;
                    break;
                case 247:
                    itChar = 189;
                    break;
                case 248:
                    itChar = 49;
                    break;
                case 249:
                    itChar = 131;
                    break;
                case 250:
                    itChar = 99;
                    break;
                case 251:
                    itChar = 157;
                    break;
                case 252:
                    itChar = 192;
                    break;
                case 253:
                    itChar = 74;
                    break;
                case 254:
                    itChar = 199;
                    break;
                default:
                    itChar = 175;
                    break;
            }
            // The low byte of seedVal minus the table value, wrapped into 0..255, seeds the lane
            // for even positions. Example: seed -30491 has 16 low bits 0x88E5, so its low byte is
            // 229, and 229 - 240 = -11 wraps to 245.
            int seedMod1 = (seedVal & 0xff) - itChar;
            if (seedMod1 < 0) {
                seedMod1 += 256;
            }
            // The high byte of seedVal's low 16 bits (0x88, or 136, for seed -30491) seeds the
            // lane for odd positions, with the same wrap into 0..255.
            int seedMod2 = ((seedVal & 0xffff) >>> 8) - itChar;
            if (seedMod2 < 0) {
                seedMod2 += 256;
            }
            // Even positions use lane 1 and odd positions use lane 2. Each char is XORed with its
            // lane's current value, and then that lane is updated, so every output char depends on
            // all earlier chars in the same lane.
            for (int i = 0; i < charArray.length; i++) {
                char c = charArray[i];
                if (i % 2 == 0) {
                    charArray[i] = (char)(c ^ seedMod1);
                    // (s >>> 3 | s << 5) & 0xff rotates the lane right by 3 bits within 8 bits,
                    // and the result is then mixed with the char just decoded. Example: 245
                    // (11110101) rotates to 190 (10111110).
                    seedMod1 = ((seedMod1 >>> 3 | seedMod1 << 5) ^ charArray[i]) & 0xff;
                } else {
                    charArray[i] = (char)(c ^ seedMod2);
                    seedMod2 = ((seedMod2 >>> 3 | seedMod2 << 5) ^ charArray[i]) & 0xff;
                }
            }
            // The decoded string is interned and cached, so later calls for this slot skip the
            // work above.
            decodedCache[hashIndex] = new String(charArray).intern();
        }
        // Returns the cached entry, which is the value decoded on the first call for this slot.
        return decodedCache[hashIndex];
    }

}
