/*
 * Writes one HTML report page, piece by piece, to a PrintWriter supplied by the caller. A caller
 * starts with writeHeader, which stores the formatted and escaped column names. Later full-width
 * rows, the sort header row and the footer take their width from that array, and sizeOf counts a
 * missing array as zero. Filter rows and detail sections raise sectionCount, and the footer writes
 * an extra notice block only while it is still zero; tableStarted adds one more closing line.
 * Fixed text pieces come from decode and its cached table, and user-facing words come from the
 * locale's resource bundle.
 */
package com.lorlator.newreports.formatters;

import com.lorlator.reportdata.ReportModel;
import com.lorlator.format.NameFormatter;
import com.lorlator.hierarchy.Clock;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportFormat;
import com.lorlator.html.HtmlFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.Validate;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.PageWriter;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.filter.CellValue;
import com.lorlator.view.table.HeaderCell;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.H1;
import org.apache.ecs.html.Input;

/**
 * Holds state across calls, so one instance belongs to one output page: the header sets the column
 * names, and each section or filter row moves the counters that the footer reads.
 */
public final class StandardHtmlOutputFormatter implements OutputFormatter
{
    /**
     * Name-formatted and escaped copy of the header columns. It is null until writeHeader runs; in
     * that case sizeOf makes every span and loop that reads it zero.
     */
    private String[] columnNames;
    /**
     * Counts detail sections and filter rows written so far. Its parity picks the filter row
     * class, and a value of zero tells the footer to add its notice block.
     */
    private int sectionCount = 0;
    /**
     * Target of every write. Only the footers flush it, and writeFilterItems checks it for errors.
     */
    private final PrintWriter out;
    /**
     * Printed as is, without escaping, at the top of writeHeader before the title.
     */
    private final String preamble;
    /**
     * Supplies the sort headers and the compact and visible flags that decide whether the footer
     * shows its spreadsheet button.
     */
    private final HtmlFactory access;
    /**
     * Calendar settings of the user, used to show the current date in the header; set once by the
     * constructor.
     */
    private CalendarFactory zone;
    /**
     * Bundle for the user's locale. Every label, button caption and notice is looked up here, so a
     * missing key fails with MissingResourceException at the call that needs it.
     */
    private final ResourceBundle messages;

    /**
     * Becomes true once any table, body, row, totals, summary or detail part is written; the
     * footer then prints one extra closing piece.
     */
    private boolean tableStarted = false;

    /**
     * Chooses which of two class texts marks a highlighted filter value.
     */
    private final boolean alternateStyle;
    /**
     * Locale passed to CellValue.getValue when filter values are rendered.
     */
    private final Locale locale;

    /**
     * Filled by the static block with one text per slot, in load order; read only by decode.
     */
    private static final String[] ENCODED_TEXTS;
    /**
     * Cache of decode results, indexed the same way as ENCODED_TEXTS. A slot stays null until its
     * first use.
     */
    private static final String[] DECODED_TEXTS;

    // The markup texts are kept masked; each segment is unmasked once when the class loads.
    static
    {
        // One slot per segment. With 128 slots, the two passes together may yield at most 128
        // segments before the store at count runs past the end.
        String[] texts = new String[128];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Length of the first segment. Each later length is read from the character that follows
        // the previous segment.
        int segmentLength = 6;
        // Starts one before the first character so the increment at the top of the loop lands on
        // index zero. Later, the same increment steps over a length character.
        int position = -1;
        // Combined with the per-position mask below; the second pass uses its own seed.
        int seed = 57;
        boolean lastPart = false;
        while ( true )
        {
            position++;
            // Takes the segment that starts at the current position. For example, after a first
            // segment of 6 characters at 0 to 5, position becomes 6, the character there sets the
            // next length, and the next segment starts at 7.
            char[] chars = packed.substring( position, position + segmentLength ).toCharArray();
            int index = 0;
            do
            {
                int mask;
                // The mask repeats every seven characters, so positions 0 and 7 share one mask, 1
                // and 8 share the next, and so on.
                switch ( index % 7 )
                {
                    case 0: mask = 57; break;
                    case 1: mask = 149; break;
                    case 2: mask = 126; break;
                    case 3: mask = 134; break;
                    case 4: mask = 122; break;
                    case 5: mask = 216; break;
                    default: mask = 50; break;
                }
                // Each character is XORed with the seed combined with its position's mask. XOR
                // with the same key is its own inverse, so one pass both applies and removes it.
                chars[index] = (char) ( chars[index] ^ ( seed ^ mask ) );
                index++;
            }
            while ( index < chars.length );
            // Interning makes equal texts share one String instance.
            texts[count++] = new String( chars ).intern();

            // Moves position to the character after the segment. If the packed text goes on, that
            // character holds the next segment's length.
            if ( ( position += segmentLength ) < packedLength )
            {
                segmentLength = packed.charAt( position );
                continue;
            }
            // Leaves the loop once the second pass is used up.
            if ( lastPart )
                break;

            // Restarts the loop on a second packed string with its own first length and seed, and
            // marks it as the last pass.
            packed = "";
            packedLength = "".length();
            segmentLength = 14;
            position = -1;
            seed = 168;
            lastPart = true;
        }
        // Both tables are assigned only after both passes finish, since static finals are set once
        // at class load.
        ENCODED_TEXTS = texts;
        // Starts with every slot empty; decode fills slots lazily.
        DECODED_TEXTS = new String[128];
    }


    /**
     * Takes the page writer and the user settings. It reads the locale, bundle and calendar from
     * userData once here and keeps no reference to userData itself.
     */
    public StandardHtmlOutputFormatter( PrintWriter out, UserAssignment userData,
                                     String preamble, HtmlFactory access, boolean alternateStyle )
    {
        this.out = out;
        this.preamble = preamble;
        // BundleLoader picks the message bundle for the user's locale; the same locale is also
        // stored separately for rendering filter values.
        this.messages = BundleLoader.getBundle( userData.getLocale() );
        zone = userData.getCalendarFactory();
        locale = userData.getLocale();
        this.access = access;
        this.alternateStyle = alternateStyle;
    }



    /**
     * Returns the calendar settings taken from the user at construction.
     */
    public final CalendarFactory getZone()
    {
        return zone;
    }



    /**
     * Header without a condition line; delegates with a null condition.
     */
    @Override
    final public void writeHeader( String reportName, String reportType, String... columns )
    {
        writeHeader( reportName, reportType, null, columns );
    }



    /**
     * Stores the column names, then writes the preamble, the title, the report type with the
     * current date and, when given, the condition. columns must not be null. An empty varargs call
     * leaves zero columns, which makes later spans and the sort header row empty.
     */
    @Override
    final public void writeHeader( String reportName, String reportType,
                          String condition, String... columns )
    {
        // Cloned so the in-place escaping below leaves the caller's array untouched; every later
        // writer reads this copy.
        columnNames = columns.clone();

        // After this call, columnNames holds name-formatted, HTML-escaped texts, so
        // writeParameters hands already escaped names to sortHeader.
        writeEscapeCells( columnNames );

        // The preamble is printed without escaping, unlike the other caller texts in this header.
        out.print( preamble );
        out.println( "" );
        // The report name is escaped before it goes into the H1 element.
        out.println( new H1().addElement( StringEscapeUtils.escapeHtml4( reportName ) ) );
        out.println( decode( 20066, 2084 ) );

        // The date is taken from Clock.now() at the moment the header is written, shown in the
        // bundle's locale with the user's calendar settings.
        out.println( decode( 20030, 28284 ) + StringEscapeUtils.escapeHtml4( reportType ) +
            decode( 19976, 27553 ) + EKPDate.showDate( Clock.now(), true,
            messages.getLocale(), zone ) + decode( 19975, -22979 ) );

        // A null condition writes no line; an empty string still writes one, with empty text.
        if ( condition != null )
            out.println( decode( 20030, 28284 ) + StringEscapeUtils.escapeHtml4( condition ) +
                decode( 19975, -22979 ) );
    }

    /**
     * Writes label rows through writeLabelRows; a null array writes nothing.
     */
    @Override
    final public void writeLabels( String[][] labels )
    {
        writeLabelRows( labels, decode( 20019, 29280 ) );
    }



    /**
     * Writes one line per row from its first two entries, both escaped. When row[0] is blank, only
     * row[1] is shown; otherwise label and value are joined with separator pieces. Each row needs
     * at least two entries, and a null labels array writes nothing.
     */
    final private void writeLabelRows( String[][] labels, String style )
    {
        if ( labels != null )
        {
            for ( String[] row : labels )
            {
                // Validate.isBlank decides the layout. For example, {"", "Total"} prints only the
                // escaped value, while {"Site", "North"} prints both with the separators between
                // them.
                if ( Validate.isBlank( row[0] ) )
                    out.println( decode( 20052, 3600 ) +
                        StringEscapeUtils.escapeHtml4( row[1] ) + decode( 20016, 10342 ) );
                else
                    out.println( decode( 20052, 3600 ) + StringEscapeUtils.escapeHtml4( row[0] ) +
                        decode( 20017, -4729 ) + decode( 19976, 27553 ) +
                        decode( 20059, -27341 ) + StringEscapeUtils.escapeHtml4( row[1] ) +
                        decode( 20016, 10342 ) );
            }
        }
    }



    /**
     * Plain footer with no summary rows.
     */
    @Override
    public final void writeFooter()
    {
        // The cast picks the String[][] overload. A bare null would match both writeFooter(String)
        // and writeFooter(String[][]) and would not compile.
        writeFooter( (String[][]) null );
    }

    /**
     * Footer whose notice block, when nothing has been counted in sectionCount, shows the escaped
     * drill-down URL instead of a bundle message. Everything else repeats the String[][] overload
     * step for step, so a change to one must be made in both.
     */
    @Override
    public final void writeFooter( String drillDownUrl )
    {
        // A null or empty URL falls back to the plain footer, so the notice block shows the bundle
        // message instead.
        if ( drillDownUrl == null || drillDownUrl.isEmpty() )
        {
            writeFooter( (String[][]) null );
            return;
        }

        // Zero when writeHeader has not run.
        int numColumns = sizeOf( columnNames );
        out.println( decode( 20073, 6155 ) );
        // Only pages with no detail section and no filter row get the notice block; numColumns
        // goes into its opening piece.
        if ( sectionCount == 0 )
        {
            out.println( decode( 19986, -26445 ) );
            out.println( decode( 20065, -15848 ) + numColumns +
                decode( 20006, 32683 ) + decode( 20091, -5364 ) +
                decode( 19993, 6848 ) );
            // print rather than println, so the URL joins the next piece on the same line.
            out.print( StringEscapeUtils.escapeHtml4( drillDownUrl ) );
            out.println( decode( 20077, -30636 ) );
        }
        out.println( decode( 20035, 12199 ) + numColumns +
            decode( 20062, 4069 ) );
        // The first button is written on every page; its caption comes from the bundle.
        Input btn = HtmlUtil.createButton( decode( 19972, 3271 ),
            messages.getString( decode( 20007, 11637 ) ) );
        btn.setOnClick( decode( 20083, -27605 ) );
        out.print( btn );

        // The spreadsheet button appears only when access reports neither compact nor visible
        // mode; in either of those modes it is left out.
        if ( ! access.isCompact() && ! access.isVisible() )
        {
            out.print( decode( 20002, 17965 ) );
            Input btnSpreadsheet = HtmlUtil.createButton(
                decode( 20094, 17250 ), messages.getString( decode( 19984, 2536 ) ) );
            btnSpreadsheet.setOnClick( decode( 20029, -4364 ) );
            out.print( btnSpreadsheet );
        }

        // The close button follows, with the same separator piece before it.
        out.print( decode( 20002, 17965 ) );
        Input btnClose = HtmlUtil.createButton( decode( 19970, -15281 ),
            messages.getString( decode( 19988, -22325 ) ) );
        btnClose.setOnClick( decode( 20014, 32125 ) );
        out.print( btnClose );


        // Closing pieces, then the shared page end from PageWriter.
        out.println( decode( 19998, -11519 ) );
        out.println( decode( 20018, 29257 ) );
        out.println( decode( 20044, -13254 ) );
        out.println( PageWriter.PAGE_END );
        // One more closing piece, written only when an earlier table writer has set tableStarted.
        if ( tableStarted )
            out.println( decode( 20063, 4764 ) );
        out.println( decode( 20031, -1148 ) );
        out.println( decode( 20046, 21978 ) );
        // Flushes so the whole page reaches the underlying stream; the writers other than the
        // footers do not flush.
        out.flush();
    }



    /**
     * Writes the optional summary label rows, then the same footer sequence as
     * writeFooter(String), but with a bundle message in the notice block.
     */
    @Override
    public final void writeFooter( String[][] summaryLabels )
    {
        // Summary rows go through writeLabelRows, so null writes nothing and each row needs two
        // entries.
        if ( summaryLabels != null )
            writeLabelRows( summaryLabels, decode( 20010, -29510 ) );

        int numColumns = sizeOf( columnNames );
        out.println( decode( 20073, 6155 ) );
        if ( sectionCount == 0 )
        {
            out.println( decode( 19986, -26445 ) );
            out.println( decode( 20065, -15848 ) + numColumns +
                decode( 20006, 32683 ) + decode( 20091, -5364 ) +
                decode( 19993, 6848 ) );
            // The message text comes from the bundle and is printed without escaping.
            out.print( messages.getString( decode( 19979, 871 ) ) );
            out.println( decode( 20077, -30636 ) );
        }
        out.println( decode( 20035, 12199 ) + numColumns +
            decode( 20062, 4069 ) );
        Input btn = HtmlUtil.createButton( decode( 19972, 3271 ),
            messages.getString( decode( 20007, 11637 ) ) );
        btn.setOnClick( decode( 20083, -27605 ) );
        out.print( btn );

        // Same mode check as in the URL footer: the spreadsheet button is skipped in compact or
        // visible mode.
        if ( ! access.isCompact() && ! access.isVisible() )
        {
            out.print( decode( 20002, 17965 ) );
            Input btnSpreadsheet = HtmlUtil.createButton(
                decode( 20094, 17250 ), messages.getString( decode( 19984, 2536 ) ) );
            btnSpreadsheet.setOnClick( decode( 20029, -4364 ) );
            out.print( btnSpreadsheet );
        }

        out.print( decode( 20002, 17965 ) );
        Input btnClose = HtmlUtil.createButton( decode( 19970, -15281 ),
            messages.getString( decode( 19988, -22325 ) ) );
        btnClose.setOnClick( decode( 20014, 32125 ) );
        out.print( btnClose );


        out.println( decode( 19998, -11519 ) );
        out.println( decode( 20018, 29257 ) );
        out.println( decode( 20044, -13254 ) );
        out.println( PageWriter.PAGE_END );
        if ( tableStarted )
            out.println( decode( 20063, 4764 ) );
        out.println( decode( 20031, -1148 ) );
        out.println( decode( 20046, 21978 ) );
        // Flushing ends the page.
        out.flush();
    }

    /**
     * Header row with no filter values. writeParameters gets an empty array, so no filter row is
     * written and sectionCount is unchanged; then the sort headers follow.
     */
    @Override
    public final void writeHeaderRow()
    {
        writeParameters( new CellValue[0] );
    }
    /**
     * Writes one record as label and value pairs, one pair per heading, and counts it as a
     * section. Both arrays are formatted and escaped in place, so the caller sees the changed
     * texts afterwards. reportData needs at least as many entries as columnHeadings; extra values
     * are ignored.
     */
    @Override
    final public void writeDetailSection( String[] reportData, String[] columnHeadings )
    {
        // Marks that a table part exists, so the footer adds its closing piece.
        tableStarted = true;
        StandardHtmlOutputFormatter.writeEscapeCells( reportData );
        StandardHtmlOutputFormatter.writeEscapeCells( columnHeadings );
        // The heading count goes into the opening piece.
        out.println( decode( 20035, 12199 ) +
            sizeOf( columnHeadings ) + "" );
        out.println( decode( 20041, 12751 ) );
        for ( int i = 0; i < sizeOf( columnHeadings ); i++ )
        {
            // Blank values are replaced by a filler piece after escaping, so the filler itself is
            // not escaped.
            if ( Validate.isBlank( reportData[i] ) )
                reportData[i] = decode( 19976, 27553 );
            // Each heading becomes a HeaderCell with a fixed class; the heading was already
            // escaped by the step above.
            out.println( decode( 19986, -26445 ) + new HeaderCell( columnHeadings[i] ).setClass( decode( 19994, 477 ) ) );
            out.println( decode( 20053, 17293 ) + reportData[i] + decode( 19998, -11519 ) );
            out.println( decode( 20018, 29257 ) );
        }
        out.println( decode( 20044, -13254 ) );
        out.println( decode( 20042, -22815 ) );

        // Counting the section stops the footer from writing its notice block and shifts the
        // parity used by later filter rows.
        sectionCount++;
    }



    // Prepares each cell text with the name formatter and escapes it for HTML, in place.
    static final void writeEscapeCells( String[] reportHeadings )
    {
        // Runs NameFormatter first and escapes its result, so characters the formatter adds are
        // escaped too. The array must not be null, and each slot is overwritten.
        for ( int i = 0; i < reportHeadings.length; i++ )
            reportHeadings[i] = StringEscapeUtils.escapeHtml4(
                NameFormatter.getInstance( true ).format( reportHeadings[i] ) );
    }



    /**
     * Applies the row version to each row in place; rows are handled independently.
     */
    private static final void writeEscapeCells( String[][] rows )
    {
        for ( String[] row : rows )
            writeEscapeCells( row );
    }



    /**
     * Writes a header row with one cell per heading, escaped but not passed through NameFormatter.
     * Unlike writeHeader, it does not change columnNames, so later full-width rows still use the
     * header's count.
     */
    @Override
    final public void startTable( String... columnHeadings )
    {
        tableStarted = true;

        int count = sizeOf( columnHeadings );

        // The heading count goes into the opening piece.
        out.println( decode( 20035, 12199 ) + count + "" );
        out.println( decode( 20037, 24967 ) );

        for ( int i = 0, len = sizeOf( columnHeadings ) ; i < len ; i++ )
        {
            out.println( new HeaderCell( StringEscapeUtils.escapeHtml4( columnHeadings[i] ) ).setClass( decode( 19983, 16650 ) ) );
        }

        out.println( decode( 20048, -18120 ) );
    }


    /**
     * Opens the body with two fixed pieces and marks the table as started.
     */
    @Override
    final public void startBody()
    {
        tableStarted = true;

        out.println( decode( 20078, 6166 ) );
        out.println( decode( 20042, -22815 ) );
    }

    /**
     * Writes the text as one escaped header cell whose span is the number of header columns;
     * before writeHeader, that span is zero.
     */
    @Override
    final public void writeTextRow( String text )
    {
        tableStarted = true;

        out.println(  decode( 19986, -26445 ) + new HeaderCell(
            StringEscapeUtils.escapeHtml4( text ) ).setColSpan(
            sizeOf( columnNames ) ).setClass( decode( 19997, -9302 ) ) + decode( 20018, 29257 ) );
    }


    /**
     * Writes one row of filler whose span is the header column count.
     */
    @Override
    final public void writeBlankRow()
    {
        tableStarted = true;

        int colSpan = sizeOf( columnNames );
        out.println( decode( 20040, 1948 ) + colSpan + "" +
            decode( 19976, 27553 ) + decode( 20042, -22815 ) );
    }




    /**
     * Writes a totals block: an opening row spanning the header columns, then one line per entry
     * with the label and value separated by six filler pieces. totalLabels is formatted and
     * escaped in place, must not be null, and each entry needs two elements.
     */
    @Override
    final public void writeTotals( String[][] totalLabels )
    {
        tableStarted = true;

        // Escaping happens before the loop, so the values printed below are already escaped.
        StandardHtmlOutputFormatter.writeEscapeCells( totalLabels );

        int count = sizeOf( columnNames );
        out.println( decode( 20040, 1948 ) + count + "" );
        out.println( decode( 19981, 19504 ) );

        // Entry [0] is the label and [1] the value; any further elements are ignored.
        for ( int i = 0, len = totalLabels.length ; i < len; i++ )
            out.println( decode( 20001, -26824 ) + totalLabels[i][0] + decode( 20011, -13392 ) +
                decode( 19976, 27553 ) + decode( 19976, 27553 ) + decode( 19976, 27553 ) + "" +
                decode( 19976, 27553 ) + decode( 19976, 27553 ) + decode( 19976, 27553 ) +
                decode( 20011, -13392 ) + totalLabels[i][1] + decode( 20042, -22815 ) );

        out.println( decode( 20044, -13254 ) );
        out.println( decode( 20060, -13345 ) );
    }



    /**
     * Writes one line per summary entry, with two numbers derived from rowSpan inside it, then a
     * closing row spanning the header columns. summaryLabels is formatted and escaped in place.
     */
    @Override
    final public void writeSummary( String[][] summaryLabels, int rowSpan )
    {
        tableStarted = true;

        StandardHtmlOutputFormatter.writeEscapeCells( summaryLabels );

        int count = sizeOf( columnNames );

        for ( int i = 0, len = summaryLabels.length ; i < len; i++ )
        {
            // The first number is rowSpan - 2 and the second is the header column count minus
            // rowSpan; with 8 header columns and rowSpan 5, both are 3. Nothing clamps them, so a
            // rowSpan below 2 or above the column count gives negative numbers.
            out.println( decode( 20003, 25318 ) + ( rowSpan - 2 ) +
                "" + summaryLabels[i][0] + decode( 20011, -13392 ) +
                decode( 19976, 27553 ) + decode( 19976, 27553 ) + decode( 19976, 27553 ) + "" +
                decode( 19976, 27553 ) + decode( 19976, 27553 ) + decode( 19976, 27553 ) +
                decode( 20070, -5466 ) + ( count - rowSpan ) + "" +
                summaryLabels[i][1] + decode( 20042, -22815 ) );
        }

        // The closing row spans all header columns and holds one filler piece.
        out.println( decode( 20035, 12199 ) + count + "" + decode( 19976, 27553 ) +
            decode( 20042, -22815 ) );
    }



    /**
     * Writes the filter rows for the selected values, then one sort header per stored column name.
     * Each value goes through writeFilters on its own, so each writes a separate filter row and
     * raises sectionCount; a null or empty array writes none.
     */
    private final void writeParameters( CellValue... selectedValues )
    {
        out.println( decode( 20076, 12188 ) );
        if ( selectedValues != null )
            for ( CellValue label : selectedValues )
                writeFilters( label );

        out.println( decode( 19986, -26445 ) );
        for ( int i = 0, len = sizeOf( columnNames ) ; i < len ; i++ )
        {
            // access.sortHeader builds each sortable header from the already escaped name and the
            // bundle, with null passed as its second argument.
            out.println( access.sortHeader( columnNames[i],
                null, messages ) );
        }

        out.println( decode( 20018, 29257 ) );
    }



    /**
     * Length of an array, with null counted as zero, so a missing header gives empty loops and
     * zero spans.
     */
    private static final int sizeOf( Object[] labels )
    {
        return labels == null ? 0 : labels.length;
    }




    /**
     * Writes an answer table from three parallel rows of report data, one block per column, with
     * an optional comment marker. data needs at least three rows, each as long as data[0], and the
     * values are printed without escaping. The table ends with the report note.
     */
    @Override
    final public void writeChoiceTable( ReportModel report, int reportNumber,
        boolean skipZeroes )
    {
        // true adds the three heading cells under the title rows.
        writeReportInfo( report, reportNumber, true );

        String[][] data = report.getData();
        String displayCommentSection = report.getSelection();
        boolean showComments = false;
        // Any failure to parse the selection, such as null or non-numeric text, leaves comments
        // off; only the number 1 turns them on.
        try {
            showComments = Integer.parseInt( displayCommentSection ) == 1;
        } catch ( Exception noComments ) {};

        // data[0] sets the number of columns, and rows 1 and 2 are read at the same index.
        for ( int col = 0; col < data[0].length; col++ )
        {
            out.println( decode( 20067, -1226 ) );
            out.println( data[0][col] );
            out.println( decode( 20092, 9055 ) );
            out.println( decode( 20043, 19496 ) );
            out.println( data[1][col] );
            out.println( decode( 20092, 9055 ) );
            out.println( decode( 20043, 19496 ) );
            out.println( data[2][col] );

            // With skipZeroes set, the marker goes after the first column when comments are on and
            // after the second when they are off. For example, selection "1" marks column 0, while
            // "0" or "x" marks column 1.
            if ( skipZeroes )
            {
                if ( col == 0 && showComments )
                    out.println( decode( 19971, -15823 ) +
                        messages.getString( decode( 19985, 22749 ) ) +
                        "" );
                else if ( col == 1 && ! showComments )
                    out.println( decode( 19971, -15823 ) +
                        messages.getString( decode( 19985, 22749 ) ) +
                        "" );
            }
            out.println( decode( 19982, -9133 ) );
        }

        writeEndSection( report.getNote() );
    }

    /**
     * Same layout as writeChoiceTable, but the comment marker can appear on any column, chosen
     * from the selection text.
     */
    @Override
    final public void writeMultiChoiceTable( ReportModel report, int reportNumber,
        boolean skipZeroes )
    {
        writeReportInfo( report, reportNumber, true );

        String[][] data = report.getData();
        boolean[] showComments = new boolean[ data[0].length ];
        String displayCommentSection = report.getSelection();
        // Column i, counted from 1, is marked when the decimal text of i occurs anywhere in the
        // selection. For example, "13" marks columns 1 and 3, and column 13 too if there are that
        // many. A null selection throws inside the try, and the catch leaves every column
        // unmarked.
        for ( int i = 1; i <= data[0].length; i++ )
        {
            showComments[i-1] = false;
            try {
                if ( displayCommentSection.indexOf( "" + i ) > -1 )
                    showComments[i-1] = true;
            } catch ( Exception noComments ) { };
        }
        for ( int col = 0; col < data[0].length; col++ )
        {
            out.println( decode( 20067, -1226 ) );
            out.println( data[0][col] );
            out.println( decode( 20092, 9055 ) );
            out.println( decode( 20043, 19496 ) );
            out.println( data[1][col] );
            out.println( decode( 20092, 9055 ) );
            out.println( decode( 20043, 19496 ) );
            out.println( data[2][col] );

            // Markers are written only when skipZeroes is set.
            if ( skipZeroes )
            {
                if ( showComments[col] )
                    out.println( decode( 19971, -15823 ) +
                        messages.getString( decode( 19985, 22749 ) ) +
                        "" );
            }
            out.println( decode( 19982, -9133 ) );
        }

        writeEndSection( report.getNote() );
    }



    /**
     * Writes a square grid from the report's lists. Index 0 and 1 hold heading arrays, index 2 the
     * cell values and index 3 one color rule per cell. The size comes from the length of the array
     * at index 0, and the other three must cover that many rows and columns; values are printed
     * without escaping.
     */
    @Override
    final public void writeMatrixTable( final ReportModel report, final int reportNumber )
    {
        writeReportInfo( report, reportNumber, false );

        List lists = report.getLists();
        String[] columnHeadings = (String[])lists.get( 0 );
        String[] rowHeadings = (String[])lists.get( 1 );
        String[][] reportData = (String[][])lists.get( 2 );
        String[][] colorRules = (String[][])lists.get( 3 );
        // Both loops run to this count, so n headings give n by n cells.
        int numSelected = columnHeadings.length;

        out.println( decode( 20086, -25367 ) );
        out.println( messages.getString( decode( 20027, 30746 ) ) );
        out.println( decode( 19977, -29748 ) );
        out.println( decode( 20005, -5453 ) );
        out.println( decode( 20049, -31342 ) );
        // The top heading row takes its texts from rowHeadings, while each body row below begins
        // with columnHeadings[row].
        for ( int i = 0; i < numSelected; i++ )
        {
            out.println( decode( 20039, 31931 ) );
            out.println( rowHeadings[i] );
            out.println( decode( 20034, -9514 ) );
        }

        out.println( decode( 20090, 13521 ) );

        for ( int row = 0; row < numSelected; row++ )
        {
            out.println( decode( 20087, -5359 ) );
            out.println( columnHeadings[row] );
            out.println( decode( 20034, -9514 ) );

            // Each cell prints its value, an empty line, then its color rule.
            for ( int column = 0; column < numSelected; column++ )
            {
                out.println( decode( 20082, -1613 ) );
                out.println( reportData[row][column] );
                out.println( "" );
                out.println( colorRules[row][column] );
                out.println( decode( 20008, -28219 ) );
            }

            out.println( decode( 20090, 13521 ) );
        }

        out.println( decode( 20058, -11162 ) );

        writeEndSection( report.getNote() );

    }


    /**
     * Writes one block per comment in data[1], escaped, each under the bundle's heading; data[0]
     * and data[2] are not read. The table ends with the report note.
     */
    @Override
    final public void writeCommentTable( ReportModel report, int reportNumber )
    {
        writeReportInfo( report, reportNumber, false );

        String[][] data = report.getData();
        for ( int i = 0; i < data[1].length; i++ )
        {
            out.println( decode( 20086, -25367 ) );
            out.println( messages.getString( decode( 20027, 30746 ) ) );
            out.println( decode( 19980, -5213 ) );
            out.println( StringEscapeUtils.escapeHtml4( data[1][i] ) );
            out.println( decode( 20045, 15748 ) );
            out.println( decode( 20080, -12135 ) );
        }
        writeEndSection( report.getNote() );
    }



    /**
     * Works like writeCommentTable, plus a marker on each comment that equals the report's
     * selection, ignoring case.
     */
    @Override
    final public void writeFlaggedCommentTable( ReportModel report, int reportNumber )
    {
        writeReportInfo( report, reportNumber, false );

        final String flagErrors = report.getSelection();
        String[][] data = report.getData();
        for ( int i = 0; i < data[1].length; i++ )
        {
            out.println( decode( 20086, -25367 ) );
            out.println( messages.getString( decode( 20027, 30746 ) ) );
            out.println( decode( 19980, -5213 ) );
            out.println( StringEscapeUtils.escapeHtml4( data[1][i] ) );
            out.println( decode( 20025, 27113 ) );
            // A null selection flags nothing. With selection "Late", the comment "late" is flagged
            // and "late start" is not.
            if ( flagErrors != null && flagErrors.equalsIgnoreCase( data[1][i] ))
                out.println( decode( 19971, -15823 ) +
                    messages.getString( decode( 19985, 22749 ) ) + "" );
            out.println( decode( 20045, 15748 ) );
            out.println( decode( 20080, -12135 ) );
        }
        writeEndSection( report.getNote() );
    }



    /**
     * Writes one block per scale point from three parallel data rows, with the first and last
     * labels beside the end points. It closes with the note, a bundle label and the description.
     */
    @Override
    final public void writeScaleTable( ReportModel report, int reportNumber )
    {
        writeReportInfo( report, reportNumber, true );

        String[][] data = report.getData();
        int lastelement = data[0].length - 1;
        for ( int column = 0; column < data[0].length; column++ )
        {
            String note = "";
            // Column 0 takes the first label and the last column the last label. With a single
            // column, only the first label is shown, because the first test wins.
            if ( column == 0 )
                note = "" + report.getFirstLabel() + "";
            else if ( column == lastelement )
                note = "" + report.getLastLabel() + "";

            out.println( decode( 20067, -1226 ) );
            out.println( data[0][column] );
            out.println( note );
            out.println( decode( 20092, 9055 ) );
            out.println( decode( 20043, 19496 ) );
            out.println( data[1][column] );
            out.println( decode( 20092, 9055 ) );
            out.println( decode( 20043, 19496 ) );
            out.println( data[2][column] );
            out.println( decode( 19982, -9133 ) );
        }

        // The description is appended to the note, so writeEndSection prints both in one place.
        writeEndSection( report.getNote() +
            decode( 20069, -13126 ) +
            messages.getString( decode( 20074, 4722 ) ) + decode( 20004, -1585 ) +
            report.getDescription() );
    }



    /**
     * Writes one table per performance name: three headers, a bundle heading pair for each, one
     * row per age step with three series values, then a totals row with counts. data is indexed
     * [series][name][step] and needs three series; age comes from data[0][0].length and is used
     * for every name and series. No note section follows.
     */
    @Override
    final public void writePerformanceTable( ReportModel report, int reportNumber )
    {
        writeReportInfo( report, reportNumber, false );

        String[][][] data = report.getPerformanceData();
        String[] performanceHeaders = report.getPerformanceHeaders();
        String[] performanceNames = report.getPerformanceNames();

        String[][] performanceTotals = report.getPerformanceTotals();
        int[][] totalCount = report.getTotalCounts();
        // Number of steps; for example, 4 gives rows numbered 1 to 4 for every name.
        int age = data[0][0].length;

        out.println( decode( 20086, -25367 ) );
        out.println( messages.getString( decode( 20027, 30746 ) ) );
        out.println( decode( 20054, -5934 ) );
        out.println( decode( 20086, -25367 ) );
        out.println( messages.getString( decode( 20012, 14394 ) ) + decode( 19995, 16527 ) );
        // The scale caption shows the first label at 1 and the last label at age.
        out.println( report.getFirstLabel() );
        out.println( "" );
        out.println( 1 );
        out.println( messages.getString( decode( 20032, -31116 ) ) + decode( 19995, 16527 ) );
        out.println( report.getLastLabel() );
        out.println( "" );
        out.println( age );
        out.println( decode( 20026, 29104 ) );

        for ( int i = 0; i < performanceNames.length; i++ )
        {
            out.println( decode( 19974, 11044 ) );
            out.println( decode( 20095, -26359 ) );
            out.println( performanceNames[i] );
            out.println( decode( 20026, 29104 ) );
            out.println( decode( 19969, 32128 ) );
            // The number written here is age + 2, two more than the number of step rows.
            out.println( age + 2 );
            out.println( decode( 20056, -15418 ) );
            out.println( decode( 20079, -28026 ) );
            out.println( performanceHeaders[0] );
            out.println( decode( 20081, -25859 ) );
            out.println( decode( 20079, -28026 ) );
            out.println( performanceHeaders[1] );
            out.println( decode( 20081, -25859 ) );
            out.println( decode( 20079, -28026 ) );
            out.println( performanceHeaders[2] );
            out.println( decode( 20081, -25859 ) );
            out.println( decode( 20085, -29275 ) );
            out.println( decode( 20068, 26600 ) );
            out.println( decode( 20028, -9731 ) );
            out.println( messages.getString( decode( 20071, -22155 ) ) );
            out.println( decode( 20081, -25859 ) );
            out.println( decode( 20028, -9731 ) );
            out.println( messages.getString( decode( 20055, -633 ) ) );
            out.println( decode( 20081, -25859 ) );
            out.println( decode( 20028, -9731 ) );
            out.println( messages.getString( decode( 20071, -22155 ) ) );
            out.println( decode( 20081, -25859 ) );
            out.println( decode( 20028, -9731 ) );
            out.println( messages.getString( decode( 20055, -633 ) ) );
            out.println( decode( 20081, -25859 ) );
            out.println( decode( 20028, -9731 ) );
            out.println( messages.getString( decode( 20071, -22155 ) ) );
            out.println( decode( 20081, -25859 ) );
            out.println( decode( 20028, -9731 ) );
            out.println( messages.getString( decode( 20055, -633 ) ) );
            out.println( decode( 20081, -25859 ) );
            out.println( decode( 20085, -29275 ) );
            // Each step row repeats its 1-based number before each of the three series values.
            for ( int age_index = 0; age_index < age; age_index++ )
            {
                out.println( decode( 19968, 8879 ) );
                out.println( decode( 20089, 12772 ) );
                out.println( age_index + 1 );
                out.println( decode( 20081, -25859 ) );
                out.println( decode( 20089, 12772 ) );
                out.println( data[0][i][age_index] );
                out.println( decode( 20081, -25859 ) );
                out.println( decode( 20089, 12772 ) );
                out.println( age_index + 1 );
                out.println( decode( 20081, -25859 ) );
                out.println( decode( 20089, 12772 ) );
                out.println( data[1][i][age_index] );
                out.println( decode( 20081, -25859 ) );
                out.println( decode( 20089, 12772 ) );
                out.println( age_index + 1 );
                out.println( decode( 20081, -25859 ) );
                out.println( decode( 20089, 12772 ) );
                out.println( data[2][i][age_index] );
                out.println( decode( 20081, -25859 ) );
                out.println( decode( 20057, 15853 ) );
            }
            out.println( decode( 20047, -8781 ) );
            out.println( messages.getString( decode( 20084, 26266 ) ) );
            out.println( decode( 20015, 17673 ) );
            out.println( decode( 20079, -28026 ) );
            // Totals and counts are read as [series][name], with the name index matching the
            // current table.
            out.println( performanceTotals[0][i] );
            out.println( "" );
            out.println( totalCount[0][i] );
            out.println( decode( 20081, -25859 ) );
            out.println( decode( 20079, -28026 ) );
            out.println( performanceTotals[1][i] );
            out.println( "" );
            out.println( totalCount[1][i] );
            out.println( decode( 20081, -25859 ) );
            out.println( decode( 20079, -28026 ) );
            out.println( performanceTotals[2][i] );
            out.println( "" );
            out.println( totalCount[2][i] );
            out.println( decode( 20081, -25859 ) );
            out.println( decode( 20085, -29275 ) );
            out.println( decode( 20038, 15939 ) );
        }

    }



    /**
     * Writes the title row, with report number and category, and the subject row, each as a header
     * cell spanning three columns. With indenting set, a third row adds three bundle headings.
     * Title, category and subject are printed without escaping.
     */
    private final void writeReportInfo( ReportModel report,
        int reportNumber, boolean indenting )
    {
        out.println( decode( 20020, 19437 ) );
        out.println( new HeaderCell( messages.getString( decode( 20022, 4407 ) ) +
            decode( 20075, -17092 ) + report.getTitle() + decode( 20064, -20487 ) + reportNumber +
            decode( 20069, -13126 ) + messages.getString( decode( 20061, 17210 ) ) +
            report.getCategory() ).setColSpan( 3 ) );
        out.println( decode( 20093, -3711 ) );
        out.println( new HeaderCell( messages.getString( decode( 20033, 27641 ) ) +
            decode( 20009, 15282 ) + report.getSubject() ).setColSpan( 3 ) );
        out.println( decode( 20090, 13521 ) );

        if ( indenting )
        {
            out.println( decode( 20020, 19437 ) );
            out.println( new HeaderCell( messages.getString( decode( 20071, -22155 ) ) ) );
            out.println( new HeaderCell( messages.getString( decode( 20055, -633 ) ) ) );
            out.println( new HeaderCell( messages.getString( decode( 20013, 21758 ) ) ) );
            out.println( decode( 20090, 13521 ) );
        }
    }

    /**
     * Closes a report table with a bundle label and the given note, printed as is; a null note
     * prints as the text null.
     */
    private final void writeEndSection( String note )
    {
        out.println( decode( 20023, -11227 ) );
        out.println( messages.getString( decode( 20050, -19986 ) ) );
        out.println( decode( 20004, -1585 ) );
        out.println( note );
        out.println( decode( 20072, 20140 ) );
        out.println( decode( 19996, -2224 ) );
    }



    /**
     * Writes all given items in one filter row, with the title class added.
     */
    public void writeFilterHeader( CellValue... filterItems )
    {
        writeFilterItems( filterItems, true );
    }


    /**
     * Writes all given items in one filter row, without the title class.
     */
    @Override
    public final void writeFilters( CellValue... filterItems )
    {
        writeFilterItems( filterItems, false );
    }


    /**
     * Set once the writer reports an error. From then on every filter row is skipped, while the
     * other writers keep printing.
     */
    private boolean writeFailed = false;

    /**
     * Writes one row holding every filter item, unless an earlier filter row found the writer in
     * error.
     */
    private void writeFilterItems(
        final CellValue[] filterItems, final boolean includeTitle )
    {
        if ( writeFailed )
            return;

        // alternate the background class from one filter block to the next
        sectionCount++;
        // Odd counts take one class and even counts the other; the first filter row on a fresh
        // page sees 1. Detail sections raise the same counter, so they shift the alternation.
        String labelClass = ( sectionCount % 2 == 0 ) ? decode( 19989, -3864 ) : decode( 19978, 23635 );

        // The title variant appends one more piece to the chosen class.
        if ( includeTitle )
            labelClass += decode( 19990, 9066 );

        out.println( decode( 19992, 28904 )
           + labelClass + decode( 20036, 9712 ) );

        if ( filterItems != null )
        {
            // alternateStyle only changes the class used for highlighted values.
            String valueLabelClass = alternateStyle ? decode( 20010, -29510 ) : decode( 20019, 29280 );
            for ( CellValue label : filterItems )
            {
                // Label and value are joined before escaping, and the value is rendered in the
                // stored locale.
                String title = StringEscapeUtils.escapeHtml4( label.getLabel() + label.getValue( locale ) );
                StringBuilder filterText = new StringBuilder(
                    decode( 20051, -21198 ) );
                // Only highlighted items get the class piece.
                if ( label.isHighlighted() )
                    filterText.append( decode( 19999, 10176 ) ).append( valueLabelClass );

                // A blank joined text is replaced by a filler piece, so empty items still fill a
                // cell.
                filterText.append( "" ).append(
                    StringUtils.isBlank( title ) ?
                        decode( 19976, 27553 ) :
                        title ).append( decode( 20092, 9055 ) );
                out.println( filterText );
            }
        }
        out.println( decode( 20018, 29257 ) );

        // PrintWriter does not throw on write errors. checkError flushes and reports whether an
        // error has happened, and a failure disables later filter rows.
        if ( out.checkError() )
            writeFailed = true;
    }

    /**
     * Writes either a bundle notice when no records matched, or a formatted line with two numbers.
     */
    @Override
    public final void writeRecordCount( int count, int totalRecords )
    {
        // A count of zero prints only the notice and returns.
        if ( count == 0 )
        {
            out.println( decode( 19973, 9019 ) +
                messages.getString( decode( 19987, -16482 ) ) +
                decode( 20000, -19025 ) );
            return;
        }

        out.println( decode( 20021, -16069 ) );
        // The arguments are totalRecords and count minus totalRecords; for example, count 120 and
        // totalRecords 100 give 100 and 20. They are passed as strings, so MessageFormat prints
        // them without locale digit grouping.
        out.println( MessageFormat.format( messages.getString( decode( 20024, -7200 ) ),
            "" + totalRecords, "" + (count - totalRecords ) ) );
        out.println( decode( 20088, 29952 ) );

    }



    /**
     * Number of detail sections and filter rows written so far.
     */
    @Override
    public int getSectionCount()
    {
        return sectionCount;
    }



  /**
   * Returns the HTML format constant for this formatter.
   */
  @Override
  public ReportFormat getFormat()
  {
    return ReportFormat.HTML;
  }



  /**
   * Header row with filter values. Each value adds its own filter row before the sort headers.
   */
  @Override
  public void writeHeaderRow( CellValue... selectedValues )
  {
    writeParameters( selectedValues );
  }



    // Unmasks the text with the given id once and caches it.
    private static String decode( int id, int seed )
    {
        // The id is XORed with 0x4e28 and kept to 16 bits to pick a slot. An id equal to 0x4e28
        // picks slot 0, and any id that lands at 128 or above is out of range for both tables.
        int index = ( id ^ 0x4e28 ) & 0xffff;
        // The first call for a slot computes its text and stores it. Later calls return the stored
        // text without looking at seed, so an id should be paired with one seed everywhere.
        if ( DECODED_TEXTS[index] == null )
        {
            char[] chars = ENCODED_TEXTS[index].toCharArray();
            int offset;
            // The low byte of the first character picks a start offset from a fixed 256-entry
            // table. That first character is then unmasked like the rest.
            switch ( chars[0] & 0xff )
            {
                case 0: offset = 249; break;
                case 1: offset = 243; break;
                case 2: offset = 170; break;
                case 3: offset = 117; break;
                case 4: offset = 92; break;
                case 5: offset = 83; break;
                case 6: offset = 37; break;
                case 7: offset = 15; break;
                case 8: offset = 46; break;
                case 9: offset = 176; break;
                case 10: offset = 219; break;
                case 11: offset = 200; break;
                case 12: offset = 61; break;
                case 13: offset = 49; break;
                case 14: offset = 71; break;
                case 15: offset = 131; break;
                case 16: offset = 184; break;
                case 17: offset = 121; break;
                case 18: offset = 73; break;
                case 19: offset = 6; break;
                case 20: offset = 225; break;
                case 21: offset = 128; break;
                case 22: offset = 250; break;
                case 23: offset = 118; break;
                case 24: offset = 1; break;
                case 25: offset = 208; break;
                case 26: offset = 50; break;
                case 27: offset = 172; break;
                case 28: offset = 138; break;
                case 29: offset = 23; break;
                case 30: offset = 133; break;
                case 31: offset = 16; break;
                case 32: offset = 220; break;
                case 33: offset = 198; break;
                case 34: offset = 157; break;
                case 35: offset = 178; break;
                case 36: offset = 206; break;
                case 37: offset = 47; break;
                case 38: offset = 30; break;
                case 39: offset = 155; break;
                case 40: offset = 38; break;
                case 41: offset = 191; break;
                case 42: offset = 159; break;
                case 43: offset = 99; break;
                case 44: offset = 242; break;
                case 45: offset = 179; break;
                case 46: offset = 44; break;
                case 47: offset = 185; break;
                case 48: offset = 213; break;
                case 49: offset = 43; break;
                case 50: offset = 248; break;
                case 51: offset = 87; break;
                case 52: offset = 169; break;
                case 53: offset = 216; break;
                case 54: offset = 163; break;
                case 55: offset = 36; break;
                case 56: offset = 175; break;
                case 57: offset = 52; break;
                case 58: offset = 150; break;
                case 59: offset = 27; break;
                case 60: offset = 33; break;
                case 61: offset = 60; break;
                case 62: offset = 98; break;
                case 63: offset = 90; break;
                case 64: offset = 210; break;
                case 65: offset = 103; break;
                case 66: offset = 130; break;
                case 67: offset = 32; break;
                case 68: offset = 34; break;
                case 69: offset = 82; break;
                case 70: offset = 53; break;
                case 71: offset = 42; break;
                case 72: offset = 9; break;
                case 73: offset = 97; break;
                case 74: offset = 58; break;
                case 75: offset = 154; break;
                case 76: offset = 229; break;
                case 77: offset = 129; break;
                case 78: offset = 203; break;
                case 79: offset = 202; break;
                case 80: offset = 164; break;
                case 81: offset = 223; break;
                case 82: offset = 115; break;
                case 83: offset = 167; break;
                case 84: offset = 12; break;
                case 85: offset = 62; break;
                case 86: offset = 239; break;
                case 87: offset = 186; break;
                case 88: offset = 41; break;
                case 89: offset = 183; break;
                case 90: offset = 39; break;
                case 91: offset = 123; break;
                case 92: offset = 153; break;
                case 93: offset = 137; break;
                case 94: offset = 109; break;
                case 95: offset = 108; break;
                case 96: offset = 143; break;
                case 97: offset = 125; break;
                case 98: offset = 165; break;
                case 99: offset = 106; break;
                case 100: offset = 240; break;
                case 101: offset = 72; break;
                case 102: offset = 68; break;
                case 103: offset = 55; break;
                case 104: offset = 79; break;
                case 105: offset = 192; break;
                case 106: offset = 91; break;
                case 107: offset = 69; break;
                case 108: offset = 166; break;
                case 109: offset = 136; break;
                case 110: offset = 161; break;
                case 111: offset = 244; break;
                case 112: offset = 93; break;
                case 113: offset = 156; break;
                case 114: offset = 234; break;
                case 115: offset = 226; break;
                case 116: offset = 221; break;
                case 117: offset = 105; break;
                case 118: offset = 193; break;
                case 119: offset = 254; break;
                case 120: offset = 145; break;
                case 121: offset = 204; break;
                case 122: offset = 236; break;
                case 123: offset = 151; break;
                case 124: offset = 81; break;
                case 125: offset = 235; break;
                case 126: offset = 113; break;
                case 127: offset = 0; break;
                case 128: offset = 54; break;
                case 129: offset = 144; break;
                case 130: offset = 19; break;
                case 131: offset = 233; break;
                case 132: offset = 241; break;
                case 133: offset = 95; break;
                case 134: offset = 63; break;
                case 135: offset = 253; break;
                case 136: offset = 152; break;
                case 137: offset = 86; break;
                case 138: offset = 56; break;
                case 139: offset = 24; break;
                case 140: offset = 51; break;
                case 141: offset = 217; break;
                case 142: offset = 182; break;
                case 143: offset = 29; break;
                case 144: offset = 89; break;
                case 145: offset = 4; break;
                case 146: offset = 59; break;
                case 147: offset = 35; break;
                case 148: offset = 211; break;
                case 149: offset = 238; break;
                case 150: offset = 64; break;
                case 151: offset = 78; break;
                case 152: offset = 88; break;
                case 153: offset = 124; break;
                case 154: offset = 149; break;
                case 155: offset = 148; break;
                case 156: offset = 146; break;
                case 157: offset = 85; break;
                case 158: offset = 162; break;
                case 159: offset = 3; break;
                case 160: offset = 5; break;
                case 161: offset = 228; break;
                case 162: offset = 127; break;
                case 163: offset = 168; break;
                case 164: offset = 180; break;
                case 165: offset = 227; break;
                case 166: offset = 245; break;
                case 167: offset = 8; break;
                case 168: offset = 188; break;
                case 169: offset = 116; break;
                case 170: offset = 2; break;
                case 171: offset = 31; break;
                case 172: offset = 21; break;
                case 173: offset = 237; break;
                case 174: offset = 84; break;
                case 175: offset = 57; break;
                case 176: offset = 174; break;
                case 177: offset = 101; break;
                case 178: offset = 230; break;
                case 179: offset = 195; break;
                case 180: offset = 252; break;
                case 181: offset = 135; break;
                case 182: offset = 11; break;
                case 183: offset = 77; break;
                case 184: offset = 110; break;
                case 185: offset = 76; break;
                case 186: offset = 14; break;
                case 187: offset = 187; break;
                case 188: offset = 104; break;
                case 189: offset = 134; break;
                case 190: offset = 74; break;
                case 191: offset = 45; break;
                case 192: offset = 207; break;
                case 193: offset = 20; break;
                case 194: offset = 25; break;
                case 195: offset = 28; break;
                case 196: offset = 66; break;
                case 197: offset = 111; break;
                case 198: offset = 102; break;
                case 199: offset = 247; break;
                case 200: offset = 181; break;
                case 201: offset = 65; break;
                case 202: offset = 222; break;
                case 203: offset = 197; break;
                case 204: offset = 100; break;
                case 205: offset = 246; break;
                case 206: offset = 251; break;
                case 207: offset = 80; break;
                case 208: offset = 17; break;
                case 209: offset = 18; break;
                case 210: offset = 160; break;
                case 211: offset = 119; break;
                case 212: offset = 13; break;
                case 213: offset = 139; break;
                case 214: offset = 214; break;
                case 215: offset = 22; break;
                case 216: offset = 122; break;
                case 217: offset = 67; break;
                case 218: offset = 215; break;
                case 219: offset = 199; break;
                case 220: offset = 196; break;
                case 221: offset = 114; break;
                case 222: offset = 70; break;
                case 223: offset = 112; break;
                case 224: offset = 189; break;
                case 225: offset = 255; break;
                case 226: offset = 126; break;
                case 227: offset = 205; break;
                case 228: offset = 141; break;
                case 229: offset = 209; break;
                case 230: offset = 94; break;
                case 231: offset = 96; break;
                case 232: offset = 107; break;
                case 233: offset = 7; break;
                case 234: offset = 171; break;
                case 235: offset = 75; break;
                case 236: offset = 140; break;
                case 237: offset = 142; break;
                case 238: offset = 194; break;
                case 239: offset = 173; break;
                case 240: offset = 10; break;
                case 241: offset = 224; break;
                case 242: offset = 120; break;
                case 243: offset = 177; break;
                case 244: offset = 48; break;
                case 245: offset = 190; break;
                case 246: offset = 201; break;
                case 247: offset = 132; break;
                case 248: offset = 232; break;
                case 249: offset = 26; break;
                case 250: offset = 158; break;
                case 251: offset = 40; break;
                case 252: offset = 218; break;
                case 253: offset = 231; break;
                case 254: offset = 212; break;
                default: offset = 147; break;
            }
            // The low byte of seed minus offset, wrapped into 0 to 255. For seed 0x1234 and offset
            // 0x40, 0x34 - 0x40 = -12 becomes 244.
            int evenKey = ( seed & 0xff ) - offset;
            if ( evenKey < 0 )
                evenKey += 256;
            // Masking to 16 bits first makes negative seeds work: seed -1 becomes 0xffff, so its
            // high byte is 255. With seed 0x1234 and offset 0x40, this gives 0x12 - 0x40 = -46,
            // wrapped to 210.
            int oddKey = ( ( seed & 0xffff ) >>> 8 ) - offset;
            if ( oddKey < 0 )
                oddKey += 256;
            // Even and odd positions use separate keys, each updated after every character it
            // unmasks.
            for ( int i = 0; i < chars.length; i++ )
            {
                if ( i % 2 == 0 )
                {
                    chars[i] = (char) ( chars[i] ^ evenKey );
                    // The next key rotates the 8-bit key right by 3 and XORs in the character just
                    // unmasked. A change at one position therefore alters every later character of
                    // the same parity.
                    evenKey = ( ( evenKey >>> 3 | evenKey << 5 ) ^ chars[i] ) & 0xff;
                }
                else
                {
                    chars[i] = (char) ( chars[i] ^ oddKey );
                    oddKey = ( ( oddKey >>> 3 | oddKey << 5 ) ^ chars[i] ) & 0xff;
                }
            }
            // The result is interned and cached, so later calls return the same instance.
            DECODED_TEXTS[index] = new String( chars ).intern();
        }
        return DECODED_TEXTS[index];
    }

} // END StandardHtmlOutputFormatter
