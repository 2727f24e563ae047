/*
 * Builds an HTML report page into one StringBuilder and hands it to writeOutput. The page has a
 * timestamp, a note when the option read in execute is empty, one section per record from a
 * ReportQuery, and a closing list of localized strings. execute walks the LoaderSettings records
 * and sends each one, by its type code, to one of six section writers. The writers share the
 * header and footer helpers and read their label keys from the ResourceBundle. Every literal
 * fragment and bundle key comes from decode, which reads a table the static initializer fills when
 * the class loads.
 */
package com.lorlator.tx.report;

import com.lorlator.newreports.ReportContextImpl;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Ranges;
import com.lorlator.util.TemplateWriter;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.HtmlCell;
import com.lorlator.loader.HeaderFormatter;
import com.lorlator.loader.LoaderSettings;
import com.lorlator.tx.report.helper.ReportQueries;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Every method besides execute and the constructor is private static and writes only into the
 * StringBuilder it is given. No instance state is kept between calls apart from what BStageReport
 * holds.
 */
public final class ReportR303 extends BStageReport
{

    /**
     * Holds the 79 encoded entries built by the static initializer. decode reads them by index and
     * never changes them.
     */
    private static final String encodedStrings[];
    /**
     * Cache of decoded entries, parallel to encodedStrings. A null slot means that index has not
     * been decoded yet. decode fills each slot the first time it is asked for it.
     */
    private static final String decodedStrings[];

    // Unpacks the encoded string table used by decode()
    static
    {
        // Both passes write into this array through the shared counter count. Together they must
        // produce at most 79 chunks, or the assignment into strings throws
        // ArrayIndexOutOfBoundsException.
        String strings[] = new String[79];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk's length is fixed here at 9, since '\t' is char 9. Every later chunk's
        // length is read from the packed string itself.
        char chunkLength = '\t';
        int pos = -1;
        // Per-pass key that is XORed with the positional mask. The second pass replaces it with a
        // different value.
        int key = 37;
        boolean lastPart = false;
        while(true)
        {
            pos++;
            // pos has just been advanced past the length character, so the chunk starts right
            // after it. The packed layout is chunk, length char, chunk, length char and so on,
            // with no length char before the first chunk.
            char chars[] = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                // The mask cycles with period 7 over the character position inside the chunk.
                // Position 8, for example, uses the same mask as position 1.
                switch(index % 7)
                {
                case 0:
                    mask = 218;
                    break;

                case 1:
                    mask = 199;
                    break;

                case 2:
                    mask = 232;
                    break;

                case 3:
                    mask = 140;
                    break;

                case 4:
                    mask = 206;
                    break;

                case 5:
                    mask = 172;
                    break;

                default:
                    mask = 210;
                    break;
                }
                // Each character is XORed with the pass key combined with the positional mask.
                // Applying the same XOR again gives back the input.
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            } while(index < chars.length);
            // Interning makes equal table entries share one String instance.
            strings[count++] = (new String(chars)).intern();
            // pos now points at the character after the chunk. If that is still inside the packed
            // string, it supplies the next chunk's length, and the loop's pos++ then steps over
            // it.
            if((pos += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // The loop ends only after the second pass has used up its packed string. When the
            // first pass runs out, execution falls through to set up the second.
            if(lastPart)
                break;
            // Second pass setup: it gets its own packed string, a first chunk length of 8 ('\b'),
            // a different key and a reset position. count is not reset, so its chunks follow the
            // first pass's in the table.
            packed = "";
            packedLength = packed.length();
            chunkLength = '\b';
            pos = -1;
            key = 154;
            lastPart = true;
        }
        // The arrays are published only after both passes have finished, so decode never sees a
        // partly filled table.
        encodedStrings = strings;
        decodedStrings = new String[79];
    }

    /**
     * The name and title both come from decode. That works here because class initialization has
     * already run the static block before any constructor runs.
     */
    public ReportR303()
    {
        setReportName(decode(19007, -19478));
        setReportTitle(decode(18998, -8730));
    }

    @Override
    public final void execute(TransactionContext ctx)
        throws IOException, SQLException
    {
        HttpServletRequest req = ctx.getRequest();
        ResourceBundle bundle = ctx.getBundle();
        StringBuilder sb = new StringBuilder(3072);
        TemplateWriter.writePageStart(sb, ctx.getContextManager(), ctx);
        // When ReportParameters returns a non-null array, every loop in this class stops after its
        // first pass, and the switch below falls through from case to case. All comments about
        // full iteration assume this value is null.
        ViewContext context[] = ReportParameters.getPageContexts();
        // Report option whose text is also given to ReportQuery and shown in each section heading.
        // A null or empty value triggers the notice below.
        String ps = getOption(ReportOptionsKey.z.toString(), req);
        Connection c = ctx.getConnection();
        boolean err = false;
        // initialize runs before ReportQuery is built, and reportOptions is read during that
        // build. Keep this order.
        initialize(ctx);
        // The timestamp heading is always the first body content after the page start, whichever
        // branch follows.
        sb.append(HeaderFormatter.formatTimestamp(1, bundle.getLocale(), ctx.calendarFactory(), bundle));
        // Labeled block: a break from it skips the query and all sections, but still writes the
        // closing list, sets the success flag and writes the output.
        report:
        {
            // A null or empty option writes a localized notice. With no page contexts it then
            // leaves the block, so no query is run for an empty option.
            if(ps == null || "".equals(ps))
            {
                sb.append(HeaderFormatter.formatMessage(bundle.getString(decode(18951, 2660)), bundle.getString(decode(19001, -9388))));
                if(context == null)
                    break report;
            }
            sb.append(decode(18946, -27141)).append(bundle.getString(decode(18987, 23544))).append(decode(19000, 16218));
            // The query gets the connection, the option, extended parameters built from the
            // transaction context plus reportOptions, and the permitted-object pool. What those
            // parameters contain is decided in Utility.buildExtendedParams.
            ReportQuery rq = new ReportQuery(c, ps, Utility.buildExtendedParams(new ReportContextImpl(ctx, reportOptions)), ctx.getPermittedObjectPool());
            // run returns a cursor-like LoaderSettings object: next() moves to the following
            // record, and the getters read the current one.
            LoaderSettings l = rq.run();
            sb.append(decode(19071, 13979));
            // One pass per record. The fragment appended after the switch closes each record,
            // including records whose type matches no case.
            while(l.next())
            {
                // With no page contexts, each type renders exactly one section: 2 single answer, 7
                // multiple answers, 3 matrix, 4, 5, 10 and 11 free responses, 6 scale, 8 grid. Any
                // other code writes nothing but the record's closing fragment.
                switch(l.getType())
                {
                case 2: // '\002'
                    writeSingleAnswer(l, ps, sb, bundle);
                    if(context == null)
                        break;
                    // fall through

                case 7: // '\007'
                    writeMultipleAnswers(l, ps, sb, bundle);
                    if(context == null)
                        break;
                    // fall through

                case 3: // '\003'
                    writeMatrix(l, ps, sb, bundle);
                    if(context == null)
                        break;
                    // fall through

                case 4: // '\004'
                // These four type codes share one renderer, writeResponses, and are handled the
                // same way.
                case 5: // '\005'
                case 10: // '\n'
                case 11: // '\013'
                    writeResponses(l, ps, sb, bundle);
                    if(context == null)
                        break;
                    // fall through

                case 6: // '\006'
                    writeScale(l, ps, sb, bundle);
                    if(context == null)
                        break;
                    // fall through

                case 8: // '\b'
                    writeGrid(l, ps, sb, bundle);
                    break;

                // Unknown type codes are skipped without error. The loop goes on to the next
                // record.
                default:
                    break;
                }
                sb.append(decode(18984, 13754));
                if(context != null)
                    break;
            }
        }
        // Reached both after the loop and after an early break from the labeled block, so the
        // closing list is written in both cases.
        sb.append(decode(18961, 32042));
        // The four strings are looked up in the bundle at render time. A missing key makes
        // ResourceBundle.getString throw MissingResourceException.
        sb.append(HeaderFormatter.formatList(new String[] {
            bundle.getString(decode(19056, 3334)), bundle.getString(decode(19006, 27347)), bundle.getString(decode(18947, -21603)), bundle.getString(decode(19065, -25917))
        }));
        sb.append(decode(18976, 5956));
        // err starts as false, and the success flag is set from it just before the buffer is
        // written.
        setSuccess(!err);
        writeOutput(ctx, sb);
    }

    /**
     * Renders a two-choice answer table. Each column of rows is one choice, and rows 0, 1 and 2
     * supply the three cells of that choice's line. rows must have at least three arrays, and
     * rows[1] and rows[2] must be at least as long as rows[0].
     */
    private static final void writeSingleAnswer(LoaderSettings l, String pn, StringBuilder sb, ResourceBundle k)
    {
        ViewContext context[] = ReportParameters.getPageContexts();
        writeTableHeader(l, pn, sb, k);
        String rows[][] = l.getRows();
        // The default value decides which of the first two choices gets the marker text.
        String datadefault = l.getDefaultValue();
        boolean f = false;
        // Any parse failure leaves f false, including a null or non-numeric default. The marker
        // then goes to the second choice. For example "1" marks choice 0, while "2", "abc" or null
        // mark choice 1.
        try
        {
            f = Integer.parseInt(datadefault) == 1;
        }
        catch(Exception e) { }
        // rows[0].length sets the number of choice lines. With zero choices only the header and
        // footer are written.
        for(int el : Ranges.of(0, rows[0].length))
        {
            sb.append(decode(18968, -29316)).append(rows[0][el]);
            sb.append(decode(18965, -20046));
            sb.append(decode(18945, -26098)).append(rows[1][el]);
            sb.append(decode(18965, -20046));
            sb.append(decode(18945, -26098)).append(rows[2][el]);
            // Only indices 0 and 1 can carry the marker, so at most one marker is written per
            // table, and choices after the second never get one.
            if(el == 0 && f)
                sb.append(decode(18948, -11443) + k.getString(decode(18958, -25246)) + "");
            if(el == 1 && !f)
                sb.append(decode(18948, -11443) + k.getString(decode(18958, -25246)) + "");
            sb.append(decode(18984, 13754));
            if(context != null)
                break;
        }
        writeTableFooter(l.getTotal(), sb, k);
    }

    /**
     * Renders a multi-select answer table. Like writeSingleAnswer it needs three parallel row
     * arrays, but here any number of choices can be marked.
     */
    private static final void writeMultipleAnswers(LoaderSettings l, String pn, StringBuilder sb, ResourceBundle k)
    {
        writeTableHeader(l, pn, sb, k);
        String rows[][] = l.getRows();
        ViewContext context[] = ReportParameters.getPageContexts();
        // One flag per choice, indexed from zero, while the default value lists choices by
        // one-based number.
        boolean fs[] = new boolean[rows[0].length];
        // Choice numbers come from splitting the stored default value. Matching below compares
        // strings, so an entry such as " 2" or "02" would not match choice 2.
        List<String> list = ReportQueries.splitValues(l.getDefaultValue());
        // The loop runs over one-based numbers 1 to n, and each number is stored at index el - 1.
        // If the list holds "1" and "3" with four choices, the flags become true, false, true,
        // false.
        for(int el : Ranges.of(1, rows[0].length + 1))
        {
            fs[el - 1] = false;
            try
            {
                if(list.contains(String.valueOf(el)))
                    fs[el - 1] = true;
            }
            catch(Exception e) { }
            if(context != null)
                break;
        }
        // Second pass over zero-based indices, writing each choice's three cells and appending the
        // marker text only where its flag is set.
        for(int el : Ranges.of(0, rows[0].length))
        {
            sb.append(decode(18968, -29316)).append(rows[0][el]);
            sb.append(decode(18965, -20046));
            sb.append(decode(18945, -26098)).append(rows[1][el]);
            sb.append(decode(18965, -20046));
            sb.append(decode(18945, -26098)).append(rows[2][el]);
            // More than one choice can be marked here, unlike the single-answer table.
            if(fs[el])
            {
                sb.append(decode(18948, -11443) + k.getString(decode(18958, -25246)) + "");
            }
            sb.append(decode(18984, 13754));
            if(context != null)
                break;
        }
        writeTableFooter(l.getTotal(), sb, k);
    }

    /**
     * Renders a cross-tab from four group entries in order: row labels, column labels, a value
     * grid and a percentage grid. Each cell shows its value and percentage side by side.
     */
    private static final void writeMatrix(LoaderSettings l, String pn, StringBuilder sb, ResourceBundle k)
    {
        ViewContext context[] = ReportParameters.getPageContexts();
        writeHeader(l, pn, sb, k);
        // getGroups returns a raw List, and each entry is cast to its expected array type. An
        // entry of another type throws ClassCastException.
        List gr = l.getGroups();
        String rowLabels[] = (String[])gr.get(0);
        String columnLabels[] = (String[])gr.get(1);
        String values[][] = (String[][])gr.get(2);
        String percentages[][] = (String[][])gr.get(3);
        // The row-label count sizes both dimensions. columnLabels and every values and percentages
        // row must be at least that long. A 3x3 grid, for example, needs three column labels and
        // rows of at least three entries.
        int total = rowLabels.length;
        sb.append(decode(19003, -32338)).append(k.getString(decode(18989, -21064))).append(decode(18969, 23358));
        sb.append(decode(18978, -22271));
        sb.append(decode(18970, -32188));
        // The heading row writes one cell per column label, for total columns.
        for(int el : Ranges.of(0, total))
        {
            sb.append(decode(18963, -27330)).append(columnLabels[el]).append(decode(18974, 28976));
            if(context != null)
                break;
        }
        sb.append(decode(18979, -25362));
        // One table row per row label. Its cells come from values[el] and percentages[el] at the
        // same column index.
        for(int el : Ranges.of(0, total))
        {
            sb.append(decode(19004, -9835)).append(rowLabels[el]).append(decode(18974, 28976));
            int i1 = 0;
            // Inner loop over columns, bounded by the same total as the outer loop.
            while(i1 < total)
            {
                // The value and its percentage go into the same cell, with an empty string between
                // them.
                sb.append(decode(19058, -10172)).append(values[el][i1]).append("").append(percentages[el][i1]).append(decode(18956, -26126));
                i1++;
                if(context != null)
                    break;
            }
            sb.append(decode(18979, -25362));
            if(context != null)
                break;
        }
        sb.append(decode(19005, 10820));
        writeFooter(l.getTotal(), sb, k);
    }

    /**
     * Renders free-text responses as a list with one line per entry of rows[1]. Only rows[1] is
     * read, so rows[0] and rows[2] may be empty. Uses the plain header and footer, not the
     * three-column table ones.
     */
    private static final void writeResponses(LoaderSettings l, String pn, StringBuilder sb, ResourceBundle k)
    {
        ViewContext context[] = ReportParameters.getPageContexts();
        writeHeader(l, pn, sb, k);
        String rows[][] = l.getRows();
        // With zero responses only the header and footer are written.
        for(int el : Ranges.of(0, rows[1].length))
        {
            sb.append(decode(19003, -32338)).append(k.getString(decode(18989, -21064))).append(decode(18994, 27660)).append(rows[1][el]);
            sb.append(decode(18986, 26670));
            if(context != null)
                break;
        }
        writeFooter(l.getTotal(), sb, k);
    }

    /**
     * Renders a rating-scale table with one line per scale point from three parallel row arrays.
     * The first and last points also show the scale's end labels.
     */
    private static final void writeScale(LoaderSettings l, String pn, StringBuilder sb, ResourceBundle k)
    {
        writeTableHeader(l, pn, sb, k);
        ViewContext context[] = ReportParameters.getPageContexts();
        String rows[][] = l.getRows();
        // With no points last is -1, so no line matches it and the loop body never runs.
        int last = rows[0].length - 1;
        for(int el : Ranges.of(0, rows[0].length))
        {
            sb.append(decode(18968, -29316)).append(rows[0][el]);
            // The first-point label is written inside the first cell, right after its value.
            if(el == 0)
            {
                sb.append("").append(l.getFirstLabel()).append("");
            }
            // With several points the last one gets the last label. With exactly one point and no
            // page contexts, el is both 0 and last, so only the first label is written on that
            // line.
            if(el == last && (el != 0 || context != null))
            {
                sb.append("").append(l.getLastLabel()).append("");
            }
            sb.append(decode(18965, -20046));
            sb.append(decode(18945, -26098)).append(rows[1][el]);
            sb.append(decode(18965, -20046));
            sb.append(decode(18945, -26098)).append(rows[2][el]);
            sb.append(decode(18984, 13754));
            if(context != null)
                break;
        }
        // The footer joins the total, a localized label and the scale summary into one string, and
        // writeTableFooter shows it in the total row.
        writeTableFooter(l.getTotal() + decode(18983, 16210) + k.getString(decode(18957, 13913)) + decode(18962, -29873) + l.getSummary(), sb, k);
    }

    /**
     * Renders a grid question that has three value sets per row label. For each row it writes a
     * block with the column labels, a subheading, one line per scale point and a totals line. No
     * shared footer is written, and the table is closed at the end.
     */
    private static final void writeGrid(LoaderSettings l, String pn, StringBuilder sb, ResourceBundle k)
    {
        writeHeader(l, pn, sb, k);
        ViewContext context[] = ReportParameters.getPageContexts();
        // Indexed as [set][row][point], with set 0 to 2. Each of the three sets needs one entry
        // per row label and nrc points per row.
        String values[][][] = l.getGridValues();
        String columnLabels[] = l.getColumnLabels();
        String rowLabels[] = l.getRowLabels();
        String totals[][] = l.getTotals();
        int counts[][] = l.getCounts();
        // The number of scale points comes from set 0, row 0, so a grid with no rows throws
        // ArrayIndexOutOfBoundsException here.
        int nrc = values[0][0].length;
        sb.append(decode(19003, -32338)).append(k.getString(decode(18989, -21064))).append(decode(19057, -22210));
        sb.append(decode(19003, -32338));
        // The scale legend pairs the first label with point 1 and the last label with point nrc.
        // For a five-point scale it reads first label 1 and last label 5.
        sb.append(decode(19061, -18109)).append(l.getFirstLabel()).append("").append(1);
        sb.append(decode(18955, 1726)).append(l.getLastLabel()).append("").append(nrc);
        sb.append(decode(18992, -24279));
        // One block per row label. totals and counts must also hold three arrays, each with one
        // entry per row.
        for(int row : Ranges.of(0, rowLabels.length))
        {
            sb.append(decode(18991, -2374));
            sb.append(decode(18988, 29801)).append(rowLabels[row]).append(decode(18992, -24279));
            // The number appended is nrc + 2, so for five points the value 7 is written between
            // the two fragments.
            sb.append(decode(18996, 4897)).append(nrc + 2).append(decode(19068, 10980));
            // Only the first three column labels are read, one per value set, so getColumnLabels
            // must return at least three.
            sb.append(decode(18990, -11920)).append(columnLabels[0]).append(decode(18997, -1515));
            sb.append(decode(18990, -11920)).append(columnLabels[1]).append(decode(18997, -1515));
            sb.append(decode(18990, -11920)).append(columnLabels[2]).append(decode(18997, -1515));
            sb.append(decode(19062, 162));
            // The subheading repeats the same pair of localized headings three times, one pair
            // under each column label.
            sb.append(decode(19064, -3391));
            sb.append(decode(18981, -6828)).append(k.getString(decode(18972, -11300))).append(decode(18997, -1515));
            sb.append(decode(18981, -6828)).append(k.getString(decode(18949, -10531))).append(decode(18997, -1515));
            sb.append(decode(18981, -6828)).append(k.getString(decode(18972, -11300))).append(decode(18997, -1515));
            sb.append(decode(18981, -6828)).append(k.getString(decode(18949, -10531))).append(decode(18997, -1515));
            sb.append(decode(18981, -6828)).append(k.getString(decode(18972, -11300))).append(decode(18997, -1515));
            sb.append(decode(18981, -6828)).append(k.getString(decode(18949, -10531))).append(decode(18997, -1515));
            sb.append(decode(19062, 162));
            // One line per scale point. Each set contributes a pair of cells, the one-based point
            // number and that set's value for this row.
            for(int column : Ranges.of(0, nrc))
            {
                sb.append(decode(19069, -12078));
                sb.append(decode(18964, -19629)).append(column + 1).append(decode(18997, -1515));
                sb.append(decode(18964, -19629)).append(values[0][row][column]).append(decode(18997, -1515));
                sb.append(decode(18964, -19629)).append(column + 1).append(decode(18997, -1515));
                sb.append(decode(18964, -19629)).append(values[1][row][column]).append(decode(18997, -1515));
                sb.append(decode(18964, -19629)).append(column + 1).append(decode(18997, -1515));
                sb.append(decode(18964, -19629)).append(values[2][row][column]).append(decode(18997, -1515));
                sb.append(decode(19063, -31267));
                if(context != null)
                    break;
            }
            // The totals line shows, for each of the three sets, that row's total and count in one
            // cell.
            sb.append(decode(18954, -7448)).append(k.getString(decode(18973, -16010))).append(decode(18952, -21311));
            sb.append(decode(18990, -11920)).append(totals[0][row]).append("").append(counts[0][row]).append(decode(18997, -1515));
            sb.append(decode(18990, -11920)).append(totals[1][row]).append("").append(counts[1][row]).append(decode(18997, -1515));
            sb.append(decode(18990, -11920)).append(totals[2][row]).append("").append(counts[2][row]).append(decode(18997, -1515));
            sb.append(decode(19062, 162));
            sb.append(decode(18950, 2409));
            if(context != null)
                break;
        }
        // Closes the grid table.
        sb.append(decode(18993, 17814));
    }

    /**
     * Writes the opening of the three-column tables used by the single-answer, multiple-answer and
     * scale sections. It has a heading cell with the option text, a cell with the record's header
     * value, and a row of three localized column headings.
     */
    private static final void writeTableHeader(LoaderSettings l, String pn, StringBuilder sb, ResourceBundle k)
    {
        sb.append(decode(18953, 27472));
        // HtmlCell objects are appended through StringBuilder.append(Object), so their string form
        // is what appears. setColSpan is chained, so it returns a cell whose string form is
        // appended.
        sb.append(new HtmlCell(k.getString(decode(18980, -21450)) + decode(18994, 27660) + pn + decode(18983, 16210) + k.getString(decode(18971, -11554))).setColSpan(3));
        // Both heading cells span three columns, matching the three data cells written for each
        // row by the table writers.
        sb.append(decode(19067, -7535)).append(new HtmlCell(k.getString(decode(18944, 26256)) + decode(18995, -30264) + l.getHeaderValue()).setColSpan(3));
        sb.append(decode(18979, -25362));
        // The three column headings match the rows[0], rows[1] and rows[2] cells each table line
        // writes.
        sb.append(decode(18975, 19363)).append(new HtmlCell(k.getString(decode(18972, -11300))));
        sb.append(new HtmlCell(decode(19002, -23887) + k.getString(decode(18949, -10531))));
        sb.append(new HtmlCell(decode(18960, -14853) + k.getString(decode(18959, -807)))).append(decode(18979, -25362));
    }

    /**
     * Closes a three-column table with a localized total label and the given text. writeScale
     * passes a longer string that adds its summary to the total.
     */
    private static final void writeTableFooter(String tot, StringBuilder sb, ResourceBundle k)
    {
        // tot is appended as given. writeSingleAnswer and writeMultipleAnswers pass getTotal()
        // unchanged.
        sb.append(decode(18999, 16289)).append(k.getString(decode(18985, 14210))).append(decode(18962, -29873)).append(tot).append(decode(18982, -518));
        sb.append(decode(18967, -29893));
    }

    /**
     * Heading used by the matrix, response and grid sections. It writes the option text, a
     * localized label and the record title in one cell, then the header value on a second row,
     * with no column spans.
     */
    private static final void writeHeader(LoaderSettings l, String pn, StringBuilder sb, ResourceBundle k)
    {
        // Unlike writeTableHeader, this heading also includes l.getTitle().
        sb.append(decode(18953, 27472)).append(new HtmlCell(decode(19066, 22615) + pn + decode(18983, 16210) + k.getString(decode(18971, -11554)) + decode(19059, -17038) + l.getTitle())).append(decode(18979, -25362));
        sb.append(decode(18977, -18605)).append(new HtmlCell(k.getString(decode(18944, 26256)) + decode(18994, 27660) + l.getHeaderValue()));
        sb.append(decode(18979, -25362));
    }

    /**
     * Footer that pairs with writeHeader, writing a localized total label and the total. writeGrid
     * does not call it.
     */
    private static final void writeFooter(String tot, StringBuilder sb, ResourceBundle k)
    {
        sb.append(decode(19060, -11754)).append(k.getString(decode(18985, 14210))).append(decode(18962, -29873)).append(tot);
        sb.append(decode(18966, -5778));
    }

    /**
     * Returns the table entry chosen by stringIndex, decoding it on first use with keyMask and
     * caching the result. Each call site passes a fixed index and mask pair, and the same pair
     * always returns the same interned String.
     */
    private static String decode(int stringIndex, int keyMask)
    {
        // The stored index is XORed with a fixed value and kept to 16 bits. The result must be
        // between 0 and 78 to fit the 79-entry tables, or the array access throws.
        int realIndex = stringIndex ^ 0x4a31;
        realIndex &= 0xffff;
        // Lazy cache check: later calls for the same index skip decoding and return the cached
        // String.
        if(decodedStrings[realIndex] == null)
        {
            char encryptedChars[] = encodedStrings[realIndex].toCharArray();
            // The low 8 bits of the first encoded character choose a per-entry value from the
            // table below, so entries with the same keyMask can still decode with different keys.
            int firstChar = encryptedChars[0] & 0xff;
            int streamKey;
            // Each value from 0 to 255 has its own case, so the default case is never reached once
            // the value is masked to 8 bits.
            switch(firstChar)
            {
            case 0: // '\0'
                streamKey = 78;
                break;

            case 1: // '\001'
                streamKey = 252;
                break;

            case 2: // '\002'
                streamKey = 237;
                break;

            case 3: // '\003'
                streamKey = 173;
                break;

            case 4: // '\004'
                streamKey = 205;
                break;

            case 5: // '\005'
                streamKey = 47;
                break;

            case 6: // '\006'
                streamKey = 162;
                break;

            case 7: // '\007'
                streamKey = 196;
                break;

            case 8: // '\b'
                streamKey = 39;
                break;

            case 9: // '\t'
                streamKey = 38;
                break;

            case 10: // '\n'
                streamKey = 44;
                break;

            case 11: // '\013'
                streamKey = 100;
                break;

            case 12: // '\f'
                streamKey = 181;
                break;

            case 13: // '\r'
                streamKey = 71;
                break;

            case 14: // '\016'
                streamKey = 172;
                break;

            case 15: // '\017'
                streamKey = 15;
                break;

            case 16: // '\020'
                streamKey = 115;
                break;

            case 17: // '\021'
                streamKey = 251;
                break;

            case 18: // '\022'
                streamKey = 6;
                break;

            case 19: // '\023'
                streamKey = 79;
                break;

            case 20: // '\024'
                streamKey = 80;
                break;

            case 21: // '\025'
                streamKey = 176;
                break;

            case 22: // '\026'
                streamKey = 104;
                break;

            case 23: // '\027'
                streamKey = 166;
                break;

            case 24: // '\030'
                streamKey = 142;
                break;

            case 25: // '\031'
                streamKey = 212;
                break;

            case 26: // '\032'
                streamKey = 84;
                break;

            case 27: // '\033'
                streamKey = 73;
                break;

            case 28: // '\034'
                streamKey = 193;
                break;

            case 29: // '\035'
                streamKey = 117;
                break;

            case 30: // '\036'
                streamKey = 211;
                break;

            case 31: // '\037'
                streamKey = 213;
                break;

            case 32: // ' '
                streamKey = 106;
                break;

            case 33: // '!'
                streamKey = 21;
                break;

            case 34: // '"'
                streamKey = 151;
                break;

            case 35: // '#'
                streamKey = 43;
                break;

            case 36: // '$'
                streamKey = 111;
                break;

            case 37: // '%'
                streamKey = 124;
                break;

            case 38: // '&'
                streamKey = 118;
                break;

            case 39: // '\''
                streamKey = 19;
                break;

            case 40: // '('
                streamKey = 229;
                break;

            case 41: // ')'
                streamKey = 23;
                break;

            case 42: // '*'
                streamKey = 20;
                break;

            case 43: // '+'
                streamKey = 167;
                break;

            case 44: // ','
                streamKey = 137;
                break;

            case 45: // '-'
                streamKey = 230;
                break;

            case 46: // '.'
                streamKey = 190;
                break;

            case 47: // '/'
                streamKey = 141;
                break;

            case 48: // '0'
                streamKey = 67;
                break;

            case 49: // '1'
                streamKey = 46;
                break;

            case 50: // '2'
                streamKey = 138;
                break;

            case 51: // '3'
                streamKey = 109;
                break;

            case 52: // '4'
                streamKey = 189;
                break;

            case 53: // '5'
                streamKey = 143;
                break;

            case 54: // '6'
                streamKey = 102;
                break;

            case 55: // '7'
                streamKey = 152;
                break;

            case 56: // '8'
                streamKey = 48;
                break;

            case 57: // '9'
                streamKey = 90;
                break;

            case 58: // ':'
                streamKey = 180;
                break;

            case 59: // ';'
                streamKey = 154;
                break;

            case 60: // '<'
                streamKey = 88;
                break;

            case 61: // '='
                streamKey = 0;
                break;

            case 62: // '>'
                streamKey = 153;
                break;

            case 63: // '?'
                streamKey = 159;
                break;

            case 64: // '@'
                streamKey = 222;
                break;

            case 65: // 'A'
                streamKey = 17;
                break;

            case 66: // 'B'
                streamKey = 110;
                break;

            case 67: // 'C'
                streamKey = 248;
                break;

            case 68: // 'D'
                streamKey = 218;
                break;

            case 69: // 'E'
                streamKey = 185;
                break;

            case 70: // 'F'
                streamKey = 221;
                break;

            case 71: // 'G'
                streamKey = 235;
                break;

            case 72: // 'H'
                streamKey = 62;
                break;

            case 73: // 'I'
                streamKey = 169;
                break;

            case 74: // 'J'
                streamKey = 10;
                break;

            case 75: // 'K'
                streamKey = 103;
                break;

            case 76: // 'L'
                streamKey = 244;
                break;

            case 77: // 'M'
                streamKey = 50;
                break;

            case 78: // 'N'
                streamKey = 202;
                break;

            case 79: // 'O'
                streamKey = 140;
                break;

            case 80: // 'P'
                streamKey = 130;
                break;

            case 81: // 'Q'
                streamKey = 24;
                break;

            case 82: // 'R'
                streamKey = 93;
                break;

            case 83: // 'S'
                streamKey = 56;
                break;

            case 84: // 'T'
                streamKey = 94;
                break;

            case 85: // 'U'
                streamKey = 64;
                break;

            case 86: // 'V'
                streamKey = 9;
                break;

            case 87: // 'W'
                streamKey = 199;
                break;

            case 88: // 'X'
                streamKey = 170;
                break;

            case 89: // 'Y'
                streamKey = 247;
                break;

            case 90: // 'Z'
                streamKey = 22;
                break;

            case 91: // '['
                streamKey = 107;
                break;

            case 92: // '\\'
                streamKey = 250;
                break;

            case 93: // ']'
                streamKey = 37;
                break;

            case 94: // '^'
                streamKey = 41;
                break;

            case 95: // '_'
                streamKey = 192;
                break;

            case 96: // '`'
                streamKey = 200;
                break;

            case 97: // 'a'
                streamKey = 249;
                break;

            case 98: // 'b'
                streamKey = 233;
                break;

            case 99: // 'c'
                streamKey = 91;
                break;

            case 100: // 'd'
                streamKey = 72;
                break;

            case 101: // 'e'
                streamKey = 246;
                break;

            case 102: // 'f'
                streamKey = 254;
                break;

            case 103: // 'g'
                streamKey = 14;
                break;

            case 104: // 'h'
                streamKey = 194;
                break;

            case 105: // 'i'
                streamKey = 3;
                break;

            case 106: // 'j'
                streamKey = 31;
                break;

            case 107: // 'k'
                streamKey = 13;
                break;

            case 108: // 'l'
                streamKey = 55;
                break;

            case 109: // 'm'
                streamKey = 228;
                break;

            case 110: // 'n'
                streamKey = 215;
                break;

            case 111: // 'o'
                streamKey = 208;
                break;

            case 112: // 'p'
                streamKey = 242;
                break;

            case 113: // 'q'
                streamKey = 53;
                break;

            case 114: // 'r'
                streamKey = 11;
                break;

            case 115: // 's'
                streamKey = 182;
                break;

            case 116: // 't'
                streamKey = 241;
                break;

            case 117: // 'u'
                streamKey = 96;
                break;

            case 118: // 'v'
                streamKey = 92;
                break;

            case 119: // 'w'
                streamKey = 227;
                break;

            case 120: // 'x'
                streamKey = 223;
                break;

            case 121: // 'y'
                streamKey = 179;
                break;

            case 122: // 'z'
                streamKey = 210;
                break;

            case 123: // '{'
                streamKey = 40;
                break;

            case 124: // '|'
                streamKey = 108;
                break;

            case 125: // '}'
                streamKey = 216;
                break;

            case 126: // '~'
                streamKey = 149;
                break;

            case 127: // '\177'
                streamKey = 34;
                break;

            case 128: 
                streamKey = 86;
                break;

            case 129: 
                streamKey = 174;
                break;

            case 130: 
                streamKey = 75;
                break;

            case 131: 
                streamKey = 133;
                break;

            case 132: 
                streamKey = 197;
                break;

            case 133: 
                streamKey = 183;
                break;

            case 134: 
                streamKey = 32;
                break;

            case 135: 
                streamKey = 122;
                break;

            case 136: 
                streamKey = 66;
                break;

            case 137: 
                streamKey = 82;
                break;

            case 138: 
                streamKey = 95;
                break;

            case 139: 
                streamKey = 68;
                break;

            case 140: 
                streamKey = 160;
                break;

            case 141: 
                streamKey = 178;
                break;

            case 142: 
                streamKey = 209;
                break;

            case 143: 
                streamKey = 54;
                break;

            case 144: 
                streamKey = 25;
                break;

            case 145: 
                streamKey = 198;
                break;

            case 146: 
                streamKey = 155;
                break;

            case 147: 
                streamKey = 191;
                break;

            case 148: 
                streamKey = 105;
                break;

            case 149: 
                streamKey = 236;
                break;

            case 150: 
                streamKey = 7;
                break;

            case 151: 
                streamKey = 234;
                break;

            case 152: 
                streamKey = 57;
                break;

            case 153: 
                streamKey = 16;
                break;

            case 154: 
                streamKey = 8;
                break;

            case 155: 
                streamKey = 131;
                break;

            case 156: 
                streamKey = 5;
                break;

            case 157: 
                streamKey = 165;
                break;

            case 158: 
                streamKey = 77;
                break;

            case 159: 
                streamKey = 87;
                break;

            case 160: 
                streamKey = 219;
                break;

            case 161: 
                streamKey = 145;
                break;

            case 162: 
                streamKey = 98;
                break;

            case 163: 
                streamKey = 101;
                break;

            case 164: 
                streamKey = 204;
                break;

            case 165: 
                streamKey = 63;
                break;

            case 166: 
                streamKey = 150;
                break;

            case 167: 
                streamKey = 225;
                break;

            case 168: 
                streamKey = 36;
                break;

            case 169: 
                streamKey = 157;
                break;

            case 170: 
                streamKey = 27;
                break;

            case 171: 
                streamKey = 1;
                break;

            case 172: 
                streamKey = 195;
                break;

            case 173: 
                streamKey = 60;
                break;

            case 174: 
                streamKey = 135;
                break;

            case 175: 
                streamKey = 243;
                break;

            case 176: 
                streamKey = 188;
                break;

            case 177: 
                streamKey = 121;
                break;

            case 178: 
                streamKey = 128;
                break;

            case 179: 
                streamKey = 146;
                break;

            case 180: 
                streamKey = 52;
                break;

            case 181: 
                streamKey = 4;
                break;

            case 182: 
                streamKey = 186;
                break;

            case 183: 
                streamKey = 29;
                break;

            case 184: 
                streamKey = 58;
                break;

            case 185: 
                streamKey = 232;
                break;

            case 186: 
                streamKey = 147;
                break;

            case 187: 
                streamKey = 116;
                break;

            case 188: 
                streamKey = 83;
                break;

            case 189: 
                streamKey = 144;
                break;

            case 190: 
                streamKey = 132;
                break;

            case 191: 
                streamKey = 51;
                break;

            case 192: 
                streamKey = 139;
                break;

            case 193: 
                streamKey = 136;
                break;

            case 194: 
                streamKey = 127;
                break;

            case 195: 
                streamKey = 255;
                break;

            case 196: 
                streamKey = 214;
                break;

            case 197: 
                streamKey = 168;
                break;

            case 198: 
                streamKey = 206;
                break;

            case 199: 
                streamKey = 69;
                break;

            case 200: 
                streamKey = 220;
                break;

            case 201: 
                streamKey = 70;
                break;

            case 202: 
                streamKey = 18;
                break;

            case 203: 
                streamKey = 26;
                break;

            case 204: 
                streamKey = 203;
                break;

            case 205: 
                streamKey = 231;
                break;

            case 206: 
                streamKey = 45;
                break;

            case 207: 
                streamKey = 201;
                break;

            case 208: 
                streamKey = 2;
                break;

            case 209: 
                streamKey = 85;
                break;

            case 210: 
                streamKey = 163;
                break;

            case 211: 
                streamKey = 97;
                break;

            case 212: 
                streamKey = 161;
                break;

            case 213: 
                streamKey = 49;
                break;

            case 214: 
                streamKey = 239;
                break;

            case 215: 
                streamKey = 226;
                break;

            case 216: 
                streamKey = 89;
                break;

            case 217: 
                streamKey = 134;
                break;

            case 218: 
                streamKey = 253;
                break;

            case 219: 
                streamKey = 12;
                break;

            case 220: 
                streamKey = 217;
                break;

            case 221: 
                streamKey = 123;
                break;

            case 222: 
                streamKey = 148;
                break;

            case 223: 
                streamKey = 76;
                break;

            case 224: 
                streamKey = 42;
                break;

            case 225: 
                streamKey = 158;
                break;

            case 226: 
                streamKey = 74;
                break;

            case 227: 
                streamKey = 99;
                break;

            case 228: 
                streamKey = 125;
                break;

            case 229: 
                streamKey = 207;
                break;

            case 230: 
                streamKey = 28;
                break;

            case 231: 
                streamKey = 171;
                break;

            case 232: 
                streamKey = 112;
                break;

            case 233: 
                streamKey = 224;
                break;

            case 234: 
                streamKey = 177;
                break;

            case 235: 
                streamKey = 120;
                break;

            case 236: 
                streamKey = 238;
                break;

            case 237: 
                streamKey = 184;
                break;

            case 238: 
                streamKey = 81;
                break;

            case 239: 
                streamKey = 33;
                break;

            case 240: 
                streamKey = 156;
                break;

            case 241: 
                streamKey = 65;
                break;

            case 242: 
                streamKey = 114;
                break;

            case 243: 
                streamKey = 164;
                break;

            case 244: 
                streamKey = 240;
                break;

            case 245: 
                streamKey = 129;
                break;

            case 246: 
                streamKey = 59;
                break;

            case 247: 
                streamKey = 61;
                break;

            case 248: 
                streamKey = 245;
                break;

            case 249: 
                streamKey = 30;
                break;

            case 250: 
                streamKey = 35;
                break;

            case 251: 
                streamKey = 119;
                break;

            case 252: 
                streamKey = 113;
                break;

            case 253: 
                streamKey = 187;
                break;

            case 254: 
                streamKey = 126;
                break;

            case 255: 
                streamKey = 175;
                break;

            default:
                streamKey = 175;
                break;
            }
            int streamKeyLow = streamKey;
            int streamKeyHigh = streamKey;
            // The two running keys start as the low and high bytes of keyMask minus the chosen
            // value, wrapped into 0 to 255. For a hypothetical keyMask of 0x1234 and table value
            // 0x50, the low key is 0x34 - 0x50 + 256 = 0xE4.
            int keyLow = keyMask & 0xff;
            keyLow -= streamKeyLow;
            if(keyLow < 0)
                keyLow += 256;
            // The high byte comes from bits 8 to 15 of keyMask, so only its low 16 bits count.
            // With the same hypothetical values, 0x12 - 0x50 + 256 gives 0xC2.
            int keyHigh = (keyMask & 0xffff) >>> 8;
            keyHigh -= streamKeyHigh;
            if(keyHigh < 0)
                keyHigh += 256;
            // Characters at even positions use the low key and those at odd positions use the high
            // key, so the two keys advance on their own.
            for(int j = 0; j < encryptedChars.length; j++)
            {
                if(j % 2 == 0)
                {
                    encryptedChars[j] = (char)(encryptedChars[j] ^ keyLow);
                    // After each character is decoded, its key is rotated right by 3 within a byte
                    // and XORed with the decoded character. Every later character therefore
                    // depends on the ones before it, and entries must be decoded from the first
                    // character on.
                    keyLow = (keyLow >>> 3 | keyLow << 5) ^ encryptedChars[j];
                    keyLow &= 0xff;
                } else
                {
                    encryptedChars[j] = (char)(encryptedChars[j] ^ keyHigh);
                    keyHigh = (keyHigh >>> 3 | keyHigh << 5) ^ encryptedChars[j];
                    keyHigh &= 0xff;
                }
            }

            // Interned and cached, so later calls return the same String without decoding again.
            decodedStrings[realIndex] = (new String(encryptedChars)).intern();
        }
        // Returns the cached slot, which is filled by now on either branch.
        return decodedStrings[realIndex];
    }

}
