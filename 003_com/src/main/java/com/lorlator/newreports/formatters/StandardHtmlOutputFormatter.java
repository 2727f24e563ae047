package com.lorlator.newreports.formatters;

import com.lorlator.loader2.ReportData;
import com.lorlator.text.TextEscaper;
import com.lorlator.hierarchy.Clock;
import com.lorlator.appl.user.User;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportFormat;
import com.lorlator.html.HtmlHelper;
import com.lorlator.util.EKPDate;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.Validate;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.Messages;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.widget.HeaderCell;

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
 * Standard HTML formatter that can be used to display reports.
 */
public final class StandardHtmlOutputFormatter implements OutputFormatter
{
    // beginning section count
    private int sectionCount = 0;
    private final PrintWriter out;
    // used by spanning HTML table methods to know how to span
    private String[] columnHeaders;
    private final ResourceBundle messages;
    // fragment of proper top of HTML page for current context
    private final String preamble;
    private CalendarFactory dateFormat;
    private final Locale locale;
    // true once header or content rows have been issued
    private boolean hasContent = false;
    // applicable HTML options for current context
    private final HtmlHelper options;

    // true if the output stream reported an error
    private boolean hadError = false;
    // selects the alternative label markup in section bodies
    private final boolean compact;

    // packed markup strings and their decoded, cached forms
    private static final String[] packedStrings;
    private static final String[] decodedStrings;

    static
    {
        final String[] strings = new String[128];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int partLength = 21;
        int offset = -1;
        int seed = 159;
        boolean lastBlock = false;

        while (true)
        {
            offset++;
            final char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int index = 0;

            do
            {
                final int key;

                switch (index % 7)
                {
                    case 0: key = 236; break;
                    case 1: key = 116; break;
                    case 2: key = 101; break;
                    case 3: key = 38; break;
                    case 4: key = 100; break;
                    case 5: key = 212; break;
                    default: key = 46; break;
                }

                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            }
            while (index < chars.length);

            strings[count++] = new String(chars).intern();

            offset += partLength;

            if (offset < packedLength)
            {
                // next part length is stored in front of each part
                partLength = packed.charAt(offset);
                continue;
            }

            if (lastBlock)
            {
                break;
            }

            // continue with the second packed block
            packed = "";
            packedLength = "".length();
            partLength = 26;
            offset = -1;
            seed = 174;
            lastBlock = true;
        }

        packedStrings = strings;
        decodedStrings = new String[128];
    }

    /**
     * Constructs new formatter.
     *
     * @param out output writer
     * @param clientUser user for which output is being produced
     * @param preamble beginning of reponse to write before other content
     * @param options applicable options for current context (permissions, e.g.)
     * @param compact true to use the alternative label markup in section bodies
     */
    public StandardHtmlOutputFormatter(final PrintWriter out, final User clientUser, final String preamble, final HtmlHelper options, final boolean compact)
    {
        this.out = out;
        this.preamble = preamble;
        this.messages = Messages.getBundle(clientUser.getLocale());
        this.dateFormat = clientUser.getDateFormat();
        this.locale = clientUser.getLocale();
        this.options = options;
        this.compact = compact;
    }

    /**
     * Returns date format associated with formatter.
     *
     * @return date format object
     */
    public final CalendarFactory getDateFormat()
    {
        return this.dateFormat;
    }

    /**
     * Writes standard page header with title and subtitle.
     *
     * @param title name of application
     * @param subtitle name of page
     * @param columns column headers
     */
    @Override
    public final void writePageHeader(final String title, final String subtitle, final String... columns)
    {
        this.writeTitledHeader(title, subtitle, null, columns);
    }

    /**
     * Writes a page header with title and sub-title, optional subheading and
     * column headers.
     *
     * @param title name of application
     * @param subtitle name of page
     * @param subtitleCentered optional subheading if not null
     * @param columns column headers
     */
    @Override
    public final void writeTitledHeader(final String title, final String subtitle, final String subtitleCentered, final String... columns)
    {
        this.columnHeaders = columns.clone();
        escapeHtmlArray(this.columnHeaders);

        this.out.print(this.preamble);
        // blank line after the preamble
        final StringBuilder builder = new StringBuilder();
        this.out.println(builder.toString());

        this.out.println(new H1().addElement(StringEscapeUtils.escapeHtml4(title)));

        this.out.println(decode(-27234, -12441));

        this.out.println(decode(-27217, -5587) + StringEscapeUtils.escapeHtml4(subtitle) + decode(-27141, 31570)
                + EKPDate.showDate(Clock.now(), true,
                        this.messages.getLocale(), this.dateFormat)
                + decode(-27243, 2411));

        if (subtitleCentered != null)
        {
            this.out.println(decode(-27217, -5587)
                    + StringEscapeUtils.escapeHtml4(subtitleCentered) + decode(-27243, 2411));
        }
    }

    /**
     * Writes a name-value list where name and values are the values of columns
     * zero and one; rows with a blank name write the value alone.
     *
     * @param rows row data containing name and value columns
     */
    @Override
    public final void writeNameValueTable(final String[][] rows)
    {
        writeNameValueRows(rows, decode(-27248, 11172));
    }

    private final void writeNameValueRows(final String[][] rows, final String markup)
    {
        if (rows == null)
        {
            return;
        }

        for (int i = 0, listSize = rows.length; i < listSize; i++)
        {
            if (Validate.isBlank(rows[i][0]))
            {
                this.out.println(decode(-27208, 933)
                        + StringEscapeUtils.escapeHtml4(rows[i][1]) + decode(-27185, -31855));
                continue;
            }

            this.out.println(decode(-27208, 933) + StringEscapeUtils.escapeHtml4(rows[i][0])
                    + decode(-27153, -4274) + decode(-27141, 31570)
                    + decode(-27202, -6907)
                    + StringEscapeUtils.escapeHtml4(rows[i][1]) + decode(-27185, -31855));
        }
    }

    /**
     * Writes an empty table with no summary rows.
     */
    @Override
    public final void writeEmptyTable()
    {
        writeSummaryTable(null);
    }

    /**
     * Writes message table with buttons; falls back to the summary table when
     * there is no message.
     *
     * @param message message to display
     */
    @Override
    public final void writeMessageWithButtons(final String message)
    {
        if ((message == null) || message.isEmpty())
        {
            writeSummaryTable(null);
            return;
        }

        final int colspan = countOf(this.columnHeaders);

        this.out.println(decode(-27201, 13480));

        // the message is only shown before the first section
        if (this.sectionCount == 0)
        {
            this.out.println(decode(-27228, -12698));
            this.out.println(decode(-27206, -28218) + colspan + decode(-27205, -13531) + decode(-27162, -2593) + decode(-27253, 25833));
            this.out.print(message);
            this.out.println(decode(-27186, -7870));
        }

        this.out.println(decode(-27168, 15644) + colspan + decode(-27233, -16270));

        final Input firstButton
                = FormFields.createInput(decode(-27249, 24803), this.messages.getString(decode(-27192, -30032)));
        firstButton.setOnClick(decode(-27212, 15065));
        this.out.print(firstButton);

        // only offered when the options are neither editable nor visible
        if (!(this.options.isEditable() || this.options.isVisible()))
        {
            this.out.print(decode(-27258, -30031));

            final Input restrictedButton
                    = FormFields.createInput(decode(-27209, -10388), this.messages.getString(decode(-27187, -621)));
            restrictedButton.setOnClick(decode(-27190, 4130));
            this.out.print(restrictedButton);
        }

        this.out.print(decode(-27258, -30031));

        final Input lastButton
                = FormFields.createInput(decode(-27161, -4774), this.messages.getString(decode(-27151, -31290)));
        lastButton.setOnClick(decode(-27257, 6002));
        this.out.print(lastButton);

        this.out.println(decode(-27214, 12180));
        this.out.println(decode(-27263, 16765));
        this.out.println(decode(-27139, -407));
        this.out.println(HtmlBuffer.LINE_BREAK);

        if (this.hasContent)
        {
            this.out.println(decode(-27169, 17214));
        }

        this.out.println(decode(-27196, -2102));
        this.out.println(decode(-27239, 29506));
        this.out.flush();
    }

    /**
     * Writes a summary table with optional name-value rows, a standard message
     * and buttons.
     *
     * @param summary optional name-value rows
     */
    @Override
    public final void writeSummaryTable(final String[][] summary)
    {
        if (summary != null)
        {
            writeNameValueRows(summary, decode(-27200, -7605));
        }

        final int colspan = countOf(this.columnHeaders);

        this.out.println(decode(-27201, 13480));

        // the message is only shown before the first section
        if (this.sectionCount == 0)
        {
            this.out.println(decode(-27228, -12698));
            this.out.println(decode(-27206, -28218) + colspan + decode(-27205, -13531) + decode(-27162, -2593) + decode(-27253, 25833));
            this.out.print(this.messages.getString(decode(-27254, -1345)));
            this.out.println(decode(-27186, -7870));
        }

        this.out.println(decode(-27168, 15644) + colspan + decode(-27233, -16270));

        final Input firstButton
                = FormFields.createInput(decode(-27249, 24803), this.messages.getString(decode(-27192, -30032)));
        firstButton.setOnClick(decode(-27212, 15065));
        this.out.print(firstButton);

        // only offered when the options are neither editable nor visible
        if (!(this.options.isEditable() || this.options.isVisible()))
        {
            this.out.print(decode(-27258, -30031));

            final Input restrictedButton
                    = FormFields.createInput(decode(-27209, -10388), this.messages.getString(decode(-27187, -621)));
            restrictedButton.setOnClick(decode(-27190, 4130));
            this.out.print(restrictedButton);
        }

        this.out.print(decode(-27258, -30031));

        final Input lastButton
                = FormFields.createInput(decode(-27161, -4774), this.messages.getString(decode(-27151, -31290)));
        lastButton.setOnClick(decode(-27257, 6002));
        this.out.print(lastButton);

        this.out.println(decode(-27214, 12180));
        this.out.println(decode(-27263, 16765));
        this.out.println(decode(-27139, -407));
        this.out.println(HtmlBuffer.LINE_BREAK);

        if (this.hasContent)
        {
            this.out.println(decode(-27169, 17214));
        }

        this.out.println(decode(-27196, -2102));
        this.out.println(decode(-27239, 29506));
        this.out.flush();
    }

    /**
     * Writes the section list header with no section cells.
     */
    @Override
    public final void writeSectionList()
    {
        this.writeSectionTable(new CellValue[0]);
    }

    /**
     * Writes table header row from the specified headings and subheadings.
     *
     * @param subheadings text written below each heading
     * @param headings column headings
     */
    @Override
    public final void writeTableHeaders(final String[] subheadings, final String[] headings)
    {
        // remember for future spanning column needs
        this.hasContent = true;

        escapeHtmlArray(subheadings);

        escapeHtmlArray(headings);

        this.out.println(decode(-27168, 15644) + countOf(headings) + "");
        this.out.println(decode(-27235, 27114));

        for (int i = 0; i < countOf(headings); i++)
        {
            if (Validate.isBlank(subheadings[i]))
            {
                subheadings[i] = decode(-27141, 31570);
            }

            this.out.println(decode(-27228, -12698) + new HeaderCell(headings[i]).setClass(decode(-27178, -17439)));
            this.out.println(decode(-27241, 31085) + subheadings[i] + decode(-27214, 12180));
            this.out.println(decode(-27263, 16765));
        }

        this.out.println(decode(-27139, -407));

        this.out.println(decode(-27199, -5664));
        this.sectionCount++;
    }

    /**
     * Writes the starting markup for a new table with a row of column headers.
     *
     * @param columns column headings to use
     */
    @Override
    public final void writeHeaderRow(final String... columns)
    {
        // remember for future spanning column needs
        this.hasContent = true;

        // calculate columns for table header spanning
        final int numColumns = countOf(columns);

        this.out.println(decode(-27168, 15644) + numColumns + "");
        this.out.println(decode(-27154, -567));
        final int length = countOf(columns);

        for (int i = 0; i < length; i++)
        {
            this.out.println(new HeaderCell(StringEscapeUtils.escapeHtml4(columns[i])).setClass(decode(-27167, 27293)));
        }
        this.out.println(decode(-27240, 15373));
    }

    /**
     * Writes an empty row.
     */
    @Override
    public final void writeEmptyRow()
    {
        // remember for future spanning column needs
        this.hasContent = true;

        this.out.println(decode(-27137, 31475));
        this.out.println(decode(-27199, -5664));
    }

    /**
     * Writes single row with one cell spanning all columns.
     *
     * @param title title of subheading
     */
    @Override
    public final void writeSpanningRow(final String title)
    {
        // remember for future spanning column needs
        this.hasContent = true;

        this.out.println(decode(-27228, -12698) + new HeaderCell(StringEscapeUtils.escapeHtml4(title)).setColSpan(countOf(this.columnHeaders))
                .setClass(decode(-27229, -17162)) + decode(-27263, 16765));
    }

    /**
     * Writes a row sized by the number of column headers.
     */
    @Override
    public final void writeColumnCountRow()
    {
        // remember for future spanning column needs
        this.hasContent = true;

        // create row based on number of columns
        final int columnCount = countOf(this.columnHeaders);
        this.out.println(decode(-27236, 21447) + columnCount + "" + decode(-27141, 31570) + decode(-27199, -5664));
    }

    /**
     * Writes row by row list of label-value pairs spanning the column headers
     * previously written by client.
     *
     * @param labs two-dimensional array of labels and values
     */
    @Override
    public final void writeKeyValueRows(final String[][] labs)
    {
        // remember for future spanning column needs
        this.hasContent = true;

        // escape markup
        escapeRows(labs);

        final int listSize = labs.length;
        final int numColumns = countOf(this.columnHeaders);
        this.out.println(decode(-27236, 21447) + numColumns + "");

        this.out.println(decode(-27256, -31043));

        for (int i = 0; i < listSize; i++)
        {
            this.out.println(decode(-27223, -24187)
                    + labs[i][0]
                    + decode(-27230, 1753) + decode(-27141, 31570) + decode(-27141, 31570)
                    + decode(-27141, 31570) + "" + decode(-27141, 31570) + decode(-27141, 31570)
                    + decode(-27141, 31570) + decode(-27230, 1753)
                    + labs[i][1]
                    + decode(-27199, -5664));
        }

        this.out.println(decode(-27139, -407));
        this.out.println(decode(-27211, -9057));
    }

    /**
     * Writes numbered label-value rows using column count.
     *
     * @param combos row by row label value combos
     * @param rowIndex indent used for the row number and the value span
     */
    @Override
    public final void writeNumberedRows(final String[][] combos, final int rowIndex)
    {
        // remember for future spanning column needs
        this.hasContent = true;

        escapeRows(combos);

        final int listSize = combos.length;

        final int table = countOf(this.columnHeaders);

        for (int i = 0; i < listSize; i++)
        {
            this.out.println(decode(-27160, 24949) + (rowIndex - 2) + "" + combos[i][0]
                    + decode(-27230, 1753) + decode(-27141, 31570)
                    + decode(-27141, 31570) + decode(-27141, 31570) + "" + decode(-27141, 31570)
                    + decode(-27141, 31570) + decode(-27141, 31570)
                    + decode(-27165, 18865) + (table - rowIndex)
                    + "" + combos[i][1]
                    + decode(-27199, -5664));
        }

        this.out.println(decode(-27168, 15644) + table + "" + decode(-27141, 31570)
                + decode(-27199, -5664));
    }

    /**
     * Writes the given section cells followed by a row of column sort links.
     *
     * @param tables optional section cells
     */
    private final void writeSectionTable(final CellValue... tables)
    {
        this.out.println(decode(-27260, -2925));

        if (tables != null)
        {
            for (final CellValue cell : tables)
            {
                writePlainSections(cell);
            }
        }

        this.out.println(decode(-27228, -12698));

        for (int i = 0, numColumns = countOf(this.columnHeaders); i < numColumns; i++)
        {
            // write column sort links
            this.out.println(this.options.createSortLink(this.columnHeaders[i], null, this.messages));
        }

        this.out.println(decode(-27263, 16765));
    }

    /**
     * Returns array length or zero if null.
     *
     * @param array array whose length is desired
     * @return length or zero if null
     */
    private static final int countOf(final Object[] array)
    {
        return (array == null) ? 0 : array.length;
    }

    /**
     * Writes title and three-column value table, marking the first or second
     * row depending on whether the flags value is one.
     *
     * @param data report data
     * @param totalCount total count of items
     * @param hilite true to mark a row
     */
    @Override
    public final void writeRangeTable(final ReportData data, final int totalCount, final boolean hilite)
    {
        writeReportHeaderBlock(data, totalCount, true);

        final String[][] sectionData = data.getColumnData();
        final String itemVal = data.getFlags();
        boolean inOpenRange = false;

        try
        {
            inOpenRange = Integer.parseInt(itemVal) == 1;
        }
        catch (Exception e)
        {
            // flags is not a single number
        }

        for (int i = 0; i < sectionData[0].length; i++)
        {
            this.out.println(decode(-27173, 30150));
            this.out.println(sectionData[0][i]);
            this.out.println(decode(-27189, -19222));
            this.out.println(decode(-27193, -7643));
            this.out.println(sectionData[1][i]);
            this.out.println(decode(-27189, -19222));
            this.out.println(decode(-27193, -7643));
            this.out.println(sectionData[2][i]);

            if (hilite && (i == 0) && inOpenRange)
            {
                this.out.println(decode(-27244, -8687) + this.messages.getString(decode(-27216, -17576)) + "");
            }
            else if (hilite && (i == 1) && !inOpenRange)
            {
                this.out.println(decode(-27244, -8687) + this.messages.getString(decode(-27216, -17576)) + "");
            }

            this.out.println(decode(-27259, -1417));
        }

        writeFooterBlock(StringEscapeUtils.escapeHtml4(data.getFooter()));
    }

    /**
     * Writes title and three-column value table, marking the rows whose
     * number appears in the flags value.
     *
     * @param data report data
     * @param totalCount total count of items
     * @param hilite true to mark rows
     */
    @Override
    public final void writeFilteredResults(final ReportData data, final int totalCount, final boolean hilite)
    {
        writeReportHeaderBlock(data, totalCount, true);

        final String[][] sectionData = data.getColumnData();
        final boolean[] hitArray = new boolean[sectionData[0].length];

        String idsListString = data.getFlags();

        for (int i = 1; i <= sectionData[0].length; i++)
        {
            hitArray[i - 1] = false;

            try
            {
                // only set it as found if in flags
                if (idsListString.indexOf(i + "") > -1)
                {
                    hitArray[i - 1] = true;
                }
            }
            catch (Exception e)
            {
                // flags may be missing; row stays unmarked
            }
        }

        for (int i = 0; i < sectionData[0].length; i++)
        {
            this.out.println(decode(-27173, 30150));
            this.out.println(sectionData[0][i]);
            this.out.println(decode(-27189, -19222));
            this.out.println(decode(-27193, -7643));
            this.out.println(sectionData[1][i]);
            this.out.println(decode(-27189, -19222));
            this.out.println(decode(-27193, -7643));
            this.out.println(sectionData[2][i]);

            if ((hilite) && (hitArray[i] == true))
            {
                this.out.println(decode(-27244, -8687) + this.messages.getString(decode(-27216, -17576)) + "");
            }

            this.out.println(decode(-27259, -1417));
        }

        writeFooterBlock(StringEscapeUtils.escapeHtml4(data.getFooter()));
    }

    /**
     * Writes matrix title and corresponding value and count grid.
     *
     * @param data data in matrix format
     * @param totalCount total count of items
     */
    @Override
    public final void writeMatrixTable(final ReportData data, final int totalCount)
    {
        writeReportHeaderBlock(data, totalCount, false);
        List sections = data.getSections();
        String[] group = (String[]) sections.get(0);
        String[] jobClass = (String[]) sections.get(1);
        String[][] values = (String[][]) sections.get(2);
        String[][] counts = (String[][]) sections.get(3);

        int maxSize = group.length;

        // write header
        this.out.println(decode(-27180, 25040));
        this.out.println(this.messages.getString(decode(-27225, 8552)));
        this.out.println(decode(-27203, -28245));
        this.out.println(decode(-27195, -26043));
        this.out.println(decode(-27242, 26905));

        for (int i = 0; i < maxSize; i++)
        {
            this.out.println(decode(-27182, 32063));
            this.out.println(jobClass[i]);
            this.out.println(decode(-27238, 31280));
        }

        this.out.println(decode(-27250, 19048));

        // write each row
        for (int i = 0; i < maxSize; i++)
        {
            this.out.println(decode(-27147, -15850));
            this.out.println(group[i]);
            this.out.println(decode(-27238, 31280));

            for (int j = 0; j < maxSize; j++)
            {
                this.out.println(decode(-27219, -7498));
                this.out.println(values[i][j]);
                this.out.println("");
                this.out.println(counts[i][j]);
                this.out.println(decode(-27191, 32351));
            }

            this.out.println(decode(-27250, 19048));
        }

        this.out.println(decode(-27237, -8569));

        writeFooterBlock(StringEscapeUtils.escapeHtml4(data.getFooter()));
    }

    /**
     * Writes title and one table per rating value.
     *
     * @param data report data
     * @param totalCount total count of items
     */
    @Override
    public final void writeRatingTable(final ReportData data, final int totalCount)
    {
        writeReportHeaderBlock(data, totalCount, false);

        final String[][] ratings = data.getColumnData();

        // write ratings
        for (int i = 0; i < ratings[1].length; i++)
        {
            this.out.println(decode(-27180, 25040));
            this.out.println(this.messages.getString(decode(-27225, 8552)));
            this.out.println(decode(-27174, 18347));
            this.out.println(ratings[1][i]);
            this.out.println(decode(-27143, 11423));
            this.out.println(decode(-27158, -10341));
        }

        writeFooterBlock(StringEscapeUtils.escapeHtml4(data.getFooter()));
    }

    /**
     * Writes title and one table per value, marking the value that equals the
     * flags value.
     *
     * @param data report data
     * @param totalCount total count of items
     */
    @Override
    public final void writeSelectionTable(final ReportData data, final int totalCount)
    {
        writeReportHeaderBlock(data, totalCount, false);

        String idsListString = data.getFlags();

        final String[][] ratings = data.getColumnData();
        // write ratings
        for (int i = 0; i < ratings[1].length; i++)
        {
            this.out.println(decode(-27180, 25040));
            this.out.println(this.messages.getString(decode(-27225, 8552)));
            this.out.println(decode(-27174, 18347));
            this.out.println(ratings[1][i]);
            this.out.println(decode(-27175, 22694));

            if (idsListString != null)
            {
                if (idsListString.equalsIgnoreCase(ratings[1][i]))
                {
                    // mark the selected item
                    this.out.println(decode(-27244, -8687) + this.messages.getString(decode(-27216, -17576)) + "");
                }
            }

            this.out.println(decode(-27143, 11423));
            this.out.println(decode(-27158, -10341));
        }
        writeFooterBlock(StringEscapeUtils.escapeHtml4(data.getFooter()));
    }

    /**
     * Writes three-column value table with the first and last totals next to
     * the first and last rows, followed by the overall total.
     *
     * @param data report data
     * @param totalCount total count of items
     */
    @Override
    public final void writeCommentsTable(final ReportData data, final int totalCount)
    {
        writeReportHeaderBlock(data, totalCount, true);

        String[][] ratings = data.getColumnData();

        // count length so we can do something special on last element in list
        int count = ratings[0].length;
        int lastElement = count - 1;

        for (int i = 0; i < ratings[0].length; i++)
        {
            String firstLabel = "";

            if (i == 0)
            {
                firstLabel = "" + data.getFirstTotal() + "";
            }
            else if (i == lastElement)
            {
                firstLabel = "" + data.getLastTotal() + "";
            }

            this.out.println(decode(-27173, 30150));
            this.out.println(ratings[0][i]);
            this.out.println(firstLabel);
            this.out.println(decode(-27189, -19222));
            this.out.println(decode(-27193, -7643));
            this.out.println(ratings[1][i]);
            this.out.println(decode(-27189, -19222));
            this.out.println(decode(-27193, -7643));
            this.out.println(ratings[2][i]);

            this.out.println(decode(-27259, -1417));
        }

        writeFooterBlock(StringEscapeUtils.escapeHtml4(data.getFooter())
                + decode(-27150, -21111)
                + this.messages.getString(decode(-27177, -7557))
                + decode(-27146, -7182) + data.getTotal());
    }

    /**
     * Writes table whose labels are repeated for each group.
     *
     * @param data report data
     * @param totalCount total count of items
     */
    @Override
    public final void writeDetailedTable(final ReportData data, final int totalCount)
    {
        writeReportHeaderBlock(data, totalCount, false);

        final String[][][] vals = data.getDetailMatrix();
        final String[] labels = data.getLabels();
        final String[] groups = data.getGroupNames();
        final String[][] totals = data.getValues();
        final int[][] cnts = data.getCounts();
        final int maxSize = vals[0][0].length;

        this.out.println(decode(-27180, 25040));
        this.out.println(this.messages.getString(decode(-27225, 8552)));
        this.out.println(decode(-27159, 2137));
        this.out.println(decode(-27180, 25040));
        this.out.println(this.messages.getString(decode(-27166, -27665)) + decode(-27220, -20409));
        this.out.println(data.getFirstTotal());
        this.out.println("");
        this.out.println(1);
        this.out.println(this.messages.getString(decode(-27221, -9278)) + decode(-27220, -20409));
        this.out.println(data.getLastTotal());
        this.out.println("");
        this.out.println(maxSize);
        this.out.println(decode(-27140, -20943));

        for (int i = 0; i < groups.length; i++)
        {
            this.out.println(decode(-27198, 170));

            // mark beginning of this group
            this.out.println(decode(-27142, -9144));
            this.out.println(groups[i]);
            this.out.println(decode(-27140, -20943));
            this.out.println(decode(-27218, 1081));
            this.out.println(maxSize + 2);
            this.out.println(decode(-27255, -30052));

            this.out.println(decode(-27172, -3812));
            this.out.println(labels[0]);
            this.out.println(decode(-27204, -3560));
            this.out.println(decode(-27172, -3812));
            this.out.println(labels[1]);
            this.out.println(decode(-27204, -3560));
            this.out.println(decode(-27172, -3812));
            this.out.println(labels[2]);
            this.out.println(decode(-27204, -3560));
            this.out.println(decode(-27157, 31047));
            this.out.println(decode(-27179, -28179));
            this.out.println(decode(-27252, -26381));
            this.out.println(this.messages.getString(decode(-27164, -29500)));
            this.out.println(decode(-27204, -3560));
            this.out.println(decode(-27252, -26381));
            this.out.println(this.messages.getString(decode(-27176, -9)));
            this.out.println(decode(-27204, -3560));
            this.out.println(decode(-27252, -26381));
            this.out.println(this.messages.getString(decode(-27164, -29500)));
            this.out.println(decode(-27204, -3560));
            this.out.println(decode(-27252, -26381));
            this.out.println(this.messages.getString(decode(-27176, -9)));
            this.out.println(decode(-27204, -3560));
            this.out.println(decode(-27252, -26381));
            this.out.println(this.messages.getString(decode(-27164, -29500)));
            this.out.println(decode(-27204, -3560));
            this.out.println(decode(-27252, -26381));
            this.out.println(this.messages.getString(decode(-27176, -9)));
            this.out.println(decode(-27204, -3560));
            this.out.println(decode(-27157, 31047));

            for (int j = 0; j < maxSize; j++)
            {
                this.out.println(decode(-27144, 3982));
                this.out.println(decode(-27188, 24808));
                // one-based row numbers
                this.out.println(j + 1);
                this.out.println(decode(-27204, -3560));
                this.out.println(decode(-27188, 24808));
                this.out.println(vals[0][i][j]);
                this.out.println(decode(-27204, -3560));
                this.out.println(decode(-27188, 24808));
                this.out.println(j + 1);
                this.out.println(decode(-27204, -3560));
                this.out.println(decode(-27188, 24808));
                this.out.println(vals[1][i][j]);
                this.out.println(decode(-27204, -3560));
                this.out.println(decode(-27188, 24808));
                this.out.println(j + 1);
                this.out.println(decode(-27204, -3560));
                this.out.println(decode(-27188, 24808));
                this.out.println(vals[2][i][j]);
                this.out.println(decode(-27204, -3560));
                this.out.println(decode(-27145, -30518));
            }

            this.out.println(decode(-27224, 25880));
            this.out.println(this.messages.getString(decode(-27261, 27779)));
            this.out.println(decode(-27183, 7980));
            this.out.println(decode(-27172, -3812));
            this.out.println(totals[0][i]);
            this.out.println("");
            this.out.println(cnts[0][i]);
            this.out.println(decode(-27204, -3560));
            this.out.println(decode(-27172, -3812));
            this.out.println(totals[1][i]);
            this.out.println("");
            this.out.println(cnts[1][i]);
            this.out.println(decode(-27204, -3560));
            this.out.println(decode(-27172, -3812));
            this.out.println(totals[2][i]);
            this.out.println("");
            this.out.println(cnts[2][i]);
            this.out.println(decode(-27204, -3560));
            this.out.println(decode(-27157, 31047));
            this.out.println(decode(-27245, 15908));
        }
    }

    /**
     * Writes report headings block.
     *
     * @param data report data
     * @param totalCount total count of items
     * @param writeHeadings true to write column labels
     */
    private final void writeReportHeaderBlock(final ReportData data, final int totalCount, final boolean writeHeadings)
    {
        this.out.println(decode(-27207, -26249));

        // write title and description of report
        this.out.println(new HeaderCell(this.messages.getString(decode(-27149, 18174))
                + decode(-27264, 20394)
                + StringEscapeUtils.escapeHtml4(data.getTitle())
                + decode(-27181, -2467)
                + totalCount
                + decode(-27150, -21111)
                + this.messages.getString(decode(-27210, 14294))
                + StringEscapeUtils.escapeHtml4(data.getDateRange())).setColSpan(3));

        this.out.println(decode(-27226, -30855));
        this.out.println(new HeaderCell(this.messages.getString(decode(-27215, 78))
                + decode(-27222, -1242)
                + StringEscapeUtils.escapeHtml4(data.getSubtitle())).setColSpan(3));
        this.out.println(decode(-27250, 19048));

        if (writeHeadings)
        {
            // write column headers
            this.out.println(decode(-27207, -26249));
            this.out.println(new HeaderCell(this.messages.getString(decode(-27164, -29500))));
            this.out.println(new HeaderCell(this.messages.getString(decode(-27176, -9))));
            this.out.println(new HeaderCell(this.messages.getString(decode(-27262, 32227))));
            this.out.println(decode(-27250, 19048));
        }
    }

    /**
     * Writes standard report footer with additional footer content supplied
     * by client code.
     *
     * @param footing additional footer content
     */
    private final void writeFooterBlock(final String footing)
    {
        this.out.println(decode(-27163, -13128));
        this.out.println(this.messages.getString(decode(-27251, 27439)));
        this.out.println(decode(-27146, -7182));
        this.out.println(footing);
        this.out.println(decode(-27148, 22978));
        this.out.println(decode(-27227, 24362));
    }

    /**
     * Writes numbered sections.
     *
     * @param columns section cells
     */
    public void writeNumberedSections(final CellValue... columns)
    {
        writeSectionBody(columns, true);
    }

    /**
     * Writes plain sections.
     *
     * @param columns section cells
     */
    @Override
    public final void writePlainSections(final CellValue... columns)
    {
        writeSectionBody(columns, false);
    }

    /**
     * Writes body of a section table; stops writing once the output stream
     * reported an error.
     *
     * @param cells content of section
     * @param numbered true to write numbered sections
     */
    private void writeSectionBody(final CellValue[] cells, final boolean numbered)
    {
        if (this.hadError)
        {
            return;
        }

        // alternate the style for every other section
        this.sectionCount++;
        String color = this.sectionCount % 2 == 0 ? decode(-27152, 18855) : decode(-27194, -22959);

        if (numbered)
        {
            color += decode(-27246, 32397);
        }

        this.out.println(decode(-27184, 26299) + color + decode(-27170, 22492));

        if (cells != null)
        {
            String paneLabel = this.compact ? decode(-27200, -7605)
                    : decode(-27248, 11172);

            for (final CellValue cell : cells)
            {
                // build as datum string
                final String data = StringEscapeUtils.escapeHtml4(cell.getLabel() + cell.getValue(this.locale));
                final StringBuilder buffer = new StringBuilder(decode(-27171, -3721));

                if (cell.isLabeled())
                {
                    buffer.append(decode(-27197, 11309)).append(paneLabel);
                }

                buffer.append("")
                        .append(StringUtils.isBlank(data) ? decode(-27141, 31570) : data)
                        .append(decode(-27189, -19222));

                this.out.println(buffer);
            }
        }

        this.out.println(decode(-27263, 16765));

        if (this.out.checkError())
        {
            this.hadError = true;
        }
    }

    /**
     * Writes the count of displayed and remaining records.
     *
     * @param total reported total
     * @param reported reported count
     */
    @Override
    public final void writeCountSummary(final int total, final int reported)
    {
        // if no items were found, display relevant message
        if (total == 0)
        {
            this.out.println(decode(-27155, 14868) + this.messages.getString(decode(-27213, -9608)) + decode(-27156, 30217));

            return;
        }

        this.out.println(decode(-27138, -15130));

        this.out.println(MessageFormat.format(this.messages.getString(decode(-27231, 7963)), "" + reported, "" + (total - reported)));

        this.out.println(decode(-27247, 5104));
    }

    /**
     * Returns current section count that's used to track and paint sections in
     * alternating color.
     *
     * @return current section count
     */
    @Override
    public int getSectionCount()
    {
        return this.sectionCount;
    }

    /**
     * Escapes every row of a two-dimensional array of strings.
     *
     * @param list list of strings to escape
     */
    private static final void escapeRows(final String[][] list)
    {
        for (String[] array : list)
        {
            escapeHtmlArray(array);
        }
    }

    /**
     * Escapes HTML reserved characters in an array of strings.
     *
     * @param array array of strings to escape
     */
    static final void escapeHtmlArray(final String[] array)
    {
        for (int i = 0; i < array.length; i++)
        {
            array[i] = StringEscapeUtils.escapeHtml4(
                    TextEscaper.getInstance(true).escape(array[i]));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReportFormat getReportFormat()
    {
        return ReportFormat.HTML;
    }

    @Override
    public void writeSectionsDefault(final CellValue... items)
    {
        this.writeSectionTable(items);
    }

    /**
     * Decodes and caches one of the packed markup strings.
     *
     * @param id encoded index of the string
     * @param salt encoded key of the string
     * @return decoded string
     */
    private static String decode(final int id, final int salt)
    {
        final int index = (id ^ 0xffff95d7) & 0xffff;

        if (decodedStrings[index] == null)
        {
            final char[] chars = packedStrings[index].toCharArray();
            final int shift;

            switch (chars[0] & 0xff)
            {
                case 0: shift = 161; break;
                case 1: shift = 169; break;
                case 2: shift = 113; break;
                case 3: shift = 206; break;
                case 4: shift = 56; break;
                case 5: shift = 144; break;
                case 6: shift = 88; break;
                case 7: shift = 18; break;
                case 8: shift = 62; break;
                case 9: shift = 133; break;
                case 10: shift = 27; break;
                case 11: shift = 124; break;
                case 12: shift = 105; break;
                case 13: shift = 228; break;
                case 14: shift = 39; break;
                case 15: shift = 97; break;
                case 16: shift = 25; break;
                case 17: shift = 202; break;
                case 18: shift = 184; break;
                case 19: shift = 112; break;
                case 20: shift = 167; break;
                case 21: shift = 230; break;
                case 22: shift = 227; break;
                case 23: shift = 160; break;
                case 24: shift = 115; break;
                case 25: shift = 84; break;
                case 26: shift = 149; break;
                case 27: shift = 201; break;
                case 28: shift = 238; break;
                case 29: shift = 212; break;
                case 30: shift = 250; break;
                case 31: shift = 92; break;
                case 32: shift = 130; break;
                case 33: shift = 126; break;
                case 34: shift = 48; break;
                case 35: shift = 247; break;
                case 36: shift = 13; break;
                case 37: shift = 232; break;
                case 38: shift = 9; break;
                case 39: shift = 36; break;
                case 40: shift = 6; break;
                case 41: shift = 132; break;
                case 42: shift = 150; break;
                case 43: shift = 57; break;
                case 44: shift = 11; break;
                case 45: shift = 28; break;
                case 46: shift = 76; break;
                case 47: shift = 122; break;
                case 48: shift = 170; break;
                case 49: shift = 192; break;
                case 50: shift = 82; break;
                case 51: shift = 148; break;
                case 52: shift = 37; break;
                case 53: shift = 45; break;
                case 54: shift = 120; break;
                case 55: shift = 215; break;
                case 56: shift = 254; break;
                case 57: shift = 216; break;
                case 58: shift = 10; break;
                case 59: shift = 7; break;
                case 60: shift = 204; break;
                case 61: shift = 188; break;
                case 62: shift = 119; break;
                case 63: shift = 139; break;
                case 64: shift = 146; break;
                case 65: shift = 8; break;
                case 66: shift = 58; break;
                case 67: shift = 125; break;
                case 68: shift = 15; break;
                case 69: shift = 24; break;
                case 70: shift = 239; break;
                case 71: shift = 191; break;
                case 72: shift = 195; break;
                case 73: shift = 233; break;
                case 74: shift = 54; break;
                case 75: shift = 162; break;
                case 76: shift = 123; break;
                case 77: shift = 131; break;
                case 78: shift = 249; break;
                case 79: shift = 203; break;
                case 80: shift = 243; break;
                case 81: shift = 199; break;
                case 82: shift = 214; break;
                case 83: shift = 1; break;
                case 84: shift = 31; break;
                case 85: shift = 137; break;
                case 86: shift = 200; break;
                case 87: shift = 42; break;
                case 88: shift = 63; break;
                case 89: shift = 186; break;
                case 90: shift = 158; break;
                case 91: shift = 209; break;
                case 92: shift = 75; break;
                case 93: shift = 101; break;
                case 94: shift = 225; break;
                case 95: shift = 44; break;
                case 96: shift = 180; break;
                case 97: shift = 141; break;
                case 98: shift = 198; break;
                case 99: shift = 4; break;
                case 100: shift = 99; break;
                case 101: shift = 187; break;
                case 102: shift = 19; break;
                case 103: shift = 172; break;
                case 104: shift = 177; break;
                case 105: shift = 34; break;
                case 106: shift = 248; break;
                case 107: shift = 102; break;
                case 108: shift = 242; break;
                case 109: shift = 103; break;
                case 110: shift = 173; break;
                case 111: shift = 134; break;
                case 112: shift = 159; break;
                case 113: shift = 17; break;
                case 114: shift = 211; break;
                case 115: shift = 74; break;
                case 116: shift = 196; break;
                case 117: shift = 26; break;
                case 118: shift = 231; break;
                case 119: shift = 127; break;
                case 120: shift = 189; break;
                case 121: shift = 43; break;
                case 122: shift = 168; break;
                case 123: shift = 245; break;
                case 124: shift = 22; break;
                case 125: shift = 226; break;
                case 126: shift = 52; break;
                case 127: shift = 117; break;
                case 128: shift = 171; break;
                case 129: shift = 237; break;
                case 130: shift = 60; break;
                case 131: shift = 3; break;
                case 132: shift = 164; break;
                case 133: shift = 179; break;
                case 134: shift = 236; break;
                case 135: shift = 229; break;
                case 136: shift = 190; break;
                case 137: shift = 32; break;
                case 138: shift = 197; break;
                case 139: shift = 95; break;
                case 140: shift = 83; break;
                case 141: shift = 138; break;
                case 142: shift = 68; break;
                case 143: shift = 71; break;
                case 144: shift = 29; break;
                case 145: shift = 255; break;
                case 146: shift = 65; break;
                case 147: shift = 235; break;
                case 148: shift = 135; break;
                case 149: shift = 151; break;
                case 150: shift = 208; break;
                case 151: shift = 253; break;
                case 152: shift = 50; break;
                case 153: shift = 91; break;
                case 154: shift = 59; break;
                case 155: shift = 81; break;
                case 156: shift = 5; break;
                case 157: shift = 136; break;
                case 158: shift = 100; break;
                case 159: shift = 218; break;
                case 160: shift = 49; break;
                case 161: shift = 77; break;
                case 162: shift = 70; break;
                case 163: shift = 14; break;
                case 164: shift = 128; break;
                case 165: shift = 55; break;
                case 166: shift = 2; break;
                case 167: shift = 80; break;
                case 168: shift = 41; break;
                case 169: shift = 194; break;
                case 170: shift = 16; break;
                case 171: shift = 143; break;
                case 172: shift = 156; break;
                case 173: shift = 213; break;
                case 174: shift = 85; break;
                case 175: shift = 157; break;
                case 176: shift = 140; break;
                case 177: shift = 53; break;
                case 178: shift = 46; break;
                case 179: shift = 181; break;
                case 180: shift = 38; break;
                case 181: shift = 51; break;
                case 182: shift = 220; break;
                case 183: shift = 30; break;
                case 184: shift = 163; break;
                case 185: shift = 165; break;
                case 186: shift = 108; break;
                case 187: shift = 219; break;
                case 188: shift = 240; break;
                case 189: shift = 224; break;
                case 190: shift = 246; break;
                case 191: shift = 35; break;
                case 192: shift = 121; break;
                case 193: shift = 98; break;
                case 194: shift = 64; break;
                case 195: shift = 118; break;
                case 196: shift = 79; break;
                case 197: shift = 222; break;
                case 198: shift = 94; break;
                case 199: shift = 33; break;
                case 200: shift = 145; break;
                case 201: shift = 166; break;
                case 202: shift = 153; break;
                case 203: shift = 217; break;
                case 204: shift = 241; break;
                case 205: shift = 90; break;
                case 206: shift = 86; break;
                case 207: shift = 20; break;
                case 208: shift = 244; break;
                case 209: shift = 251; break;
                case 210: shift = 182; break;
                case 211: shift = 193; break;
                case 212: shift = 111; break;
                case 213: shift = 210; break;
                case 214: shift = 107; break;
                case 215: shift = 67; break;
                case 216: shift = 87; break;
                case 217: shift = 152; break;
                case 218: shift = 47; break;
                case 219: shift = 114; break;
                case 220: shift = 116; break;
                case 221: shift = 178; break;
                case 222: shift = 147; break;
                case 223: shift = 96; break;
                case 224: shift = 106; break;
                case 225: shift = 234; break;
                case 226: shift = 142; break;
                case 227: shift = 40; break;
                case 228: shift = 252; break;
                case 229: shift = 69; break;
                case 230: shift = 155; break;
                case 231: shift = 109; break;
                case 232: shift = 110; break;
                case 233: shift = 72; break;
                case 234: shift = 66; break;
                case 235: shift = 89; break;
                case 236: shift = 104; break;
                case 237: shift = 185; break;
                case 238: shift = 223; break;
                case 239: shift = 73; break;
                case 240: shift = 0; break;
                case 241: shift = 23; break;
                case 242: shift = 154; break;
                case 243: shift = 174; break;
                case 244: shift = 176; break;
                case 245: shift = 183; break;
                case 246: shift = 61; break;
                case 247: shift = 129; break;
                case 248: shift = 12; break;
                case 249: shift = 21; break;
                case 250: shift = 207; break;
                case 251: shift = 175; break;
                case 252: shift = 221; break;
                case 253: shift = 93; break;
                case 254: shift = 205; break;
                default: shift = 78; break;
            }

            int lowKey = (salt & 0xff) - shift;

            if (lowKey < 0)
            {
                lowKey += 256;
            }

            int highKey = ((salt & 0xffff) >>> 8) - shift;

            if (highKey < 0)
            {
                highKey += 256;
            }

            // even and odd positions use separate rolling keys
            for (int i = 0; i < chars.length; i++)
            {
                if (i % 2 == 0)
                {
                    chars[i] = (char) (chars[i] ^ lowKey);
                    lowKey = ((lowKey >>> 3 | lowKey << 5) ^ chars[i]) & 0xff;
                }
                else
                {
                    chars[i] = (char) (chars[i] ^ highKey);
                    highKey = ((highKey >>> 3 | highKey << 5) ^ chars[i]) & 0xff;
                }
            }

            decodedStrings[index] = new String(chars).intern();
        }

        return decodedStrings[index];
    }

}
