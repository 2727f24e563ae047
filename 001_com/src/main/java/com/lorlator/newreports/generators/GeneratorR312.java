package com.lorlator.newreports.generators;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.dynamicattributes.OrganizationLimit;
import com.lorlator.appl.model.GradeFormatter;
import com.lorlator.appl.model.PageType;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.Placeholders;
import com.lorlator.dao.SetFormatter;
import com.lorlator.hierarchy.Argument;
import com.lorlator.hierarchy.KeywordQuery;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.StringParam;
import com.lorlator.jdbc.query.ResultSetTransformer;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.reportOptionsKey.QuestionPools;
import com.lorlator.newreports.reportOptionsKey.QuestionStatus;
import com.lorlator.objects.ObjectType;
import com.lorlator.question.format.AttributeValueFormatter;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.catalog.attributes.DynamicAttributeLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public final class GeneratorR312 implements ReportGenerator {

    public static final String reportTitle;
    private final OutputFormatter formatter;

    // Number of columns that are necessarily printed.
    private static final int FIXED_COLUMNS = 45;

    // If no Options are used then a fixed number of columns are printed
    // anyway. The following field, baseCount, is that number.
    private static int baseCount = 20;

    // Number of note columns; the notes of each question fill these in order.
    private int attributeCount;

    // We always print the maximum number of options for any question we are
    // reporting on. The maxCount field is that maximum.
    private int maxCount;

    // The number of question keyword attribute columns.
    private int questionCount;

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Unpacks the encoded string table.
    static {
        final String[] ss = new String[90];
        int si = 0;
        String s = "";
        int length = s.length();
        char split = 20;
        int i = -1;
        int key = 255;
        boolean lastBlock = false;
        while (true) {
            i++;
            final char[] cs = s.substring(i, i + split).toCharArray();
            int k = 0;
            do {
                final int salt;
                switch (k % 7) {
                    case 0: salt = 13; break;
                    case 1: salt = 32; break;
                    case 2: salt = 198; break;
                    case 3: salt = 253; break;
                    case 4: salt = 250; break;
                    case 5: salt = 213; break;
                    default: salt = 136; break;
                }
                cs[k] = (char) (cs[k] ^ (key ^ salt));
                k++;
            } while (k < cs.length);
            ss[si++] = new String(cs).intern();
            i += split;
            if (i < length) {
                split = s.charAt(i);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            s = "";
            length = s.length();
            split = 8;
            i = -1;
            key = 202;
        }
        encodedStrings = ss;
        decodedStrings = new String[90];
        reportTitle = decodeString(30603, 22400);
    }

    /**
     * Constructs a new {@link ReportGenerator} with the given output
     * formatter. Does not allocate or use any resources.
     * 
     * @param formatter an {@link OutputFormatter} to emit report data to.
     */
    public GeneratorR312(final OutputFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * Fills variable-number of data slots in a prepared statement with IN
     * values. The strings are bound twice, one after the other.
     * 
     * @param strings the strings to put into the IN slots.
     * @param stmt the prepared statement to which the data should be put.
     */
    private void bindStrings(final List<String> strings,
                             final PreparedStatement stmt) {
        int inOrdinal = 1;
        for (int i = 0; i < 2; ++i) {
            for (final String string : strings) {
                try {
                    stmt.setString(inOrdinal++, string);
                } catch (final SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void generate(final ReportContext context) throws SQLException {
        final HttpServletRequest req = context.getRequest();
        final ResourceBundle rb = context.getResourceBundle();
        
        // The set of question pools is either empty (ALL) or holds the
        // question pools the user has explicitly selected.
        final Set<String> poolSet =
            Utility.getParameterValues(QuestionPools.KEY.toString(), req);

        final int status =
            Integer.parseInt(Utility.getParameter(QuestionStatus.KEY.toString(), req));
        final Connection conn = context.getConnection();

        final List<DynamicAttribute> questionAttributes =
            loadQuestions(context.getContextManager(), context.getUserAssignment(),
                          conn, poolSet);

        final String[] headers = buildHeaders(questionAttributes);
        formatter.writeHeader(rb.getString(decodeString(30654, 17751)),
                    rb.getString(decodeString(30629, -5787)),
                    headers);

        formatter.writeParameters(new String[0][0]);

        final List<Argument> filterParams = new ArrayList<Argument>();
        final String filterString = buildFilterText(poolSet, status, filterParams);

        final KeywordQuery keywordQuery =
            new KeywordQuery(decodeString(30684, -25804), filterString,
                             filterParams.toArray(new Argument[0]));
        populateReport(conn, keywordQuery, rb.getLocale(), questionAttributes);
    }

    public List<DynamicAttribute> loadQuestions(final ContextManager contextManager,
                                                final UserAssignment userAssignment,
                                                final Connection connection,
                                                final Set<String> questionPoolIDs) throws SQLException {

        {
            final PreparedStatement selectMaxOptions =
                connection.prepareStatement(decodeString(30617, 30460));
            attributeCount = countRows(selectMaxOptions);
        }

        if (questionPoolIDs.isEmpty()) {
            final PreparedStatement selectMaxOptions =
                connection.prepareStatement(decodeString(30676, 12687));
            maxCount = maxRows(selectMaxOptions);

            final List<DynamicAttribute> attributes =
                DynamicAttributeLoader.load(contextManager, connection,
                                            userAssignment, OrganizationLimit.QUESTION);
            questionCount = attributes.size();
            return attributes;
        } else {

            final List<List<String>> questionPoolPartitions =
                Lists.partition(Lists.newArrayList(questionPoolIDs),
                                500);

            for (final List<String> partition : questionPoolPartitions) {
                final String selectMaxOptions =
                    decodeString(30592, -13872) + SetFormatter.repeat(decodeString(30677, -2453),
                                               partition.size()) +
                    decodeString(30604, -13108) + SetFormatter.repeat(decodeString(30607, 11999),
                                               partition.size()) +
                    decodeString(30614, 16467);

                final PreparedStatement statement =
                    connection.prepareStatement(selectMaxOptions);

                bindStrings(partition, statement);
                this.maxCount = Math.max(this.maxCount, this.maxRows(statement));
            }

            final List<DynamicAttribute> attributes =
                DynamicAttributeLoader.load(contextManager, connection,
                                            userAssignment, OrganizationLimit.QUESTION);
            questionCount = attributes.size();
            return attributes;
        }
    }

    /**
     * Executes the report generator over the given keyword query. This enqueues
     * strings to the {@link OutputFormatter Formatter} as necessary, and sends
     * an end to the formatter at the end.
     * 
     * @param connection the connection used to retrieve the data.
     * @param query a {@link KeywordQuery}.
     * @param locale the locale to retrieve strings with.
     * @param keywordAttributes a list of localized attributes for the
     *        questions, by code and in the order the data is to be reported.
     * @throws SQLException if a query fails.
     */
    public void populateReport(final Connection connection,
                               final KeywordQuery query, final Locale locale,
                               final List<DynamicAttribute> keywordAttributes)
        throws SQLException {
        
        final String fillNotes = decodeString(30687, -27766);
        final PreparedStatement fillNotesStmt =
            connection.prepareStatement(fillNotes);
        try {
            final String fillAdditional = decodeString(30624, -4375);
            final PreparedStatement fillAdditionalStmt =
                connection.prepareStatement(fillAdditional);
            final String fillLocalized = decodeString(30616, -16952);
            final PreparedStatement fillLocalizedStmt =
                connection.prepareStatement(fillLocalized);
            try {
                final String fillValues = decodeString(30664, -20872);
                final PreparedStatement fillValuesStmt =
                    connection.prepareStatement(fillValues);
                try {
                    final String fillRequiredFlag = decodeString(30673, 25185);
                    final PreparedStatement fillRequiredFlagStmt =
                        connection.prepareStatement(fillRequiredFlag);
                    try {
                        final String fillDetails = decodeString(30646, 11778);
                        final PreparedStatement fillDetailsStmt =
                            connection.prepareStatement(fillDetails);
                        try {
                            final String fillCodes = decodeString(30594, -4592);
                            final PreparedStatement fillCodesStmt =
                                connection.prepareStatement(fillCodes);
                            try {
                                final String fillBasic = decodeString(30636, 3196);
                                final PreparedStatement fillBasicStmt =
                                    connection.prepareStatement(fillBasic);
                                try {
                                    final String fillSummary = decodeString(30631, 18735);
                                    final PreparedStatement fillSummaryStmt =
                                        connection.prepareStatement(fillSummary);
                                    try {
                                        final String fillOptions = decodeString(30633, 11807);
                                        final PreparedStatement fillOptionsStmt =
                                            connection.prepareStatement(fillOptions);
                                        try {
                                            final String fillQuestionDetails =
                                                decodeString(30611, 25727);
                                            final PreparedStatement fillQuestionDetailsStmt =
                                                connection.prepareStatement(fillQuestionDetails);
                                            try {
                                                final PreparedStatement fillQuestionKeywordsStmt =
                                                    connection.prepareStatement(decodeString(30620,
                                                                                             6344));
                                                try {
                                                    final PreparedStatement extraStmt =
                                                        connection.prepareStatement(decodeString(30665,
                                                                                                 22821));
                                                    try {
                                                        this.formatter.startData();
                                                        fillRows(loadHolders(connection, query),
                                                                 fillNotesStmt,
                                                                 fillValuesStmt,
                                                                 fillRequiredFlagStmt,
                                                                 fillDetailsStmt,
                                                                 fillCodesStmt,
                                                                 fillBasicStmt,
                                                                 fillSummaryStmt,
                                                                 fillOptionsStmt,
                                                                 fillQuestionDetailsStmt,
                                                                 fillQuestionKeywordsStmt,
                                                                 extraStmt,
                                                                 fillAdditionalStmt,
                                                                 fillLocalizedStmt,
                                                                 new AttributeValueFormatter(
                                                                     OrganizationLimit.QUESTION,
                                                                     keywordAttributes),
                                                                 locale, attributeCount,
                                                                 keywordAttributes);
                                                        this.formatter.endData();
                                                    } finally {
                                                        extraStmt.close();
                                                    }
                                                } finally {
                                                    fillQuestionKeywordsStmt.close();
                                                }
                                            } finally {
                                                fillQuestionDetailsStmt.close();
                                            }
                                        } finally {
                                            fillOptionsStmt.close();
                                        }
                                    } finally {
                                        fillSummaryStmt.close();
                                    }
                                } finally {
                                    fillBasicStmt.close();
                                }
                            } finally {
                                fillCodesStmt.close();
                            }
                        } finally {
                            fillDetailsStmt.close();
                        }
                    } finally {
                        fillRequiredFlagStmt.close();
                    }
                } finally {
                    fillValuesStmt.close();
                }
            } finally {
                fillAdditionalStmt.close();
            }
        } finally {
            fillNotesStmt.close();
        }
    }

    /**
     * Creates the data headers for the report data.
     * 
     * @param questionKeywordAttributes a list of localized attributes for the
     *        Questions, sorted by code.
     * @return a new <code>String[]</code> of length
     *         <code>FIXED_COLUMNS + attributeCount + maxCount + questionCount - baseCount</code>,
     *         about which the Strings show the headers of the report
     *         respectively.
     */
    public String[] buildHeaders(List<DynamicAttribute> questionKeywordAttributes) {
        final String[] data = new String[this.columnCount()];

        data[0] = decodeString(30625, 13960);

        data[1] = decodeString(30618, 15734);

        data[2] = decodeString(30642, 18820);

        data[3] = decodeString(30660, -24516);

        data[4] = decodeString(30601, 15982);

        data[5] = decodeString(30623, 22064);

        data[6] = decodeString(30610, -27008);

        data[7] = decodeString(30639, -26139);

        data[8] = decodeString(30612, 27727);

        data[9] = decodeString(30632, -19097);

        data[10] = decodeString(30602, 28607);

        data[11] = decodeString(30626, 27096);

        data[12] = decodeString(30648, -6371);

        data[13] = decodeString(30598, -20963);

        data[14] = decodeString(30630, -14834);

        data[15] = decodeString(30608, 19329);

        data[16] = decodeString(30668, 26636);

        data[17] = decodeString(30641, -11348);

        data[18] = decodeString(30643, -27228);

        data[19] = decodeString(30678, -14992);

        data[20] = decodeString(30615, 5727);

        data[21] = decodeString(30634, 23955);

        data[22] = decodeString(30645, -21401);

        data[23] = decodeString(30599, -24811);

        data[24] = decodeString(30672, 25528);

        data[25] = decodeString(30674, 31569);

        data[26] = decodeString(30661, -25436);

        data[27] = decodeString(30683, -17736);

        data[28] = decodeString(30606, 28744);

        data[29] = decodeString(30627, 2486);

        data[30] = decodeString(30619, -221);

        data[31] = decodeString(30638, 20734);

        final int numberOfAdditionalRows = this.maxCount - baseCount;
        for (int i = 1; i <= numberOfAdditionalRows; ++i) {
            data[31 + i] =
                    decodeString(30600, 14097) +
                    (baseCount + i);
        }

        data[32 + numberOfAdditionalRows] =
                decodeString(30681, -22081);

        data[33 + numberOfAdditionalRows] =
                decodeString(30605, -28416);

        data[34 + numberOfAdditionalRows] =
                decodeString(30637, -24350);

        data[35 + numberOfAdditionalRows] =
                decodeString(30652, -16673);

        data[36 + numberOfAdditionalRows] =
                decodeString(30644, -8837);

        data[37 + numberOfAdditionalRows] =
                decodeString(30670, -11459);

        data[38 + numberOfAdditionalRows] =
                decodeString(30679, 17042);

        data[39 + numberOfAdditionalRows] =
                decodeString(30650, 1356);

        data[40 + numberOfAdditionalRows] =
                decodeString(30595, -21787);

        data[41 + numberOfAdditionalRows] =
                decodeString(30671, 6800);

        data[42 + numberOfAdditionalRows] =
                decodeString(30666, -30261);

        data[43 + numberOfAdditionalRows] =
                decodeString(30653, 32336);

        data[44 + numberOfAdditionalRows] =
                decodeString(30651, 5210);

        for (int i = 1; i <= attributeCount; ++i) {
            data[44 + numberOfAdditionalRows + i] =
                decodeString(30667, 25059).concat(Integer.toString(i));
        }

        // Keyword headers.
        for (int i = 0; i < questionKeywordAttributes.size(); ++i) {
            data[44 + numberOfAdditionalRows + attributeCount +
                 (i +
                  1)] = OrganizationLimit.QUESTION.getPrefix() + "" +
                   questionKeywordAttributes.get(i).getCode();
        }

        return data;
    }

    /**
     * Loads the QuestionDataHolder set for the given connection and query, such
     * that the set is appropriate for the data desired.
     * 
     * @param connection the connection to operate over.
     * @param query the keyword query to load data over.
     * @return a List of QuestionDataHolder instances loaded over the right part
     *         of the given query.
     */
    private final List<QuestionDataHolder> loadHolders(
            final Connection connection, final KeywordQuery query) {
    
        return QueryExecutor.queryList(decodeString(30680, -12284),
            connection, query.getQuery(),
            new ResultSetTransformer<QuestionDataHolder>() {
                @Override
                public QuestionDataHolder transform(final ResultSet rs)
                    throws SQLException {
                    return new QuestionDataHolder(rs);
                }
            }, query.getParameters());
    }

    /**
     * A catch-all function for doing the real data retrieval for the main body
     * of the report data.
     * 
     * @param holders a list of data holders data that needs to be retrieved.
     * @param notesStmt a {@link PreparedStatement} for placing question notes
     *        data.
     * @param fillValuesStmt a {@link PreparedStatement} for questions of type 1.
     * @param fillRequiredFlagStmt a {@link PreparedStatement} for questions of
     *        type 2.
     * @param fillDetailsStmt a {@link PreparedStatement} for questions of type 3.
     * @param fillCodesStmt a {@link PreparedStatement} for questions of type 4.
     * @param fillBasicStmt a {@link PreparedStatement} for questions of type 5.
     * @param fillSummaryStmt a {@link PreparedStatement} for questions of type 6.
     * @param fillOptionsStmt a {@link PreparedStatement} for questions of type 7.
     * @param fillQuestionDetailsStmt a {@link PreparedStatement} for questions
     *        of type 8.
     * @param fillQuestionKeywordsStmt the second {@link PreparedStatement} for
     *        questions of type 8.
     * @param extraStmt a {@link PreparedStatement} that is not read here.
     * @param additionalStmt a {@link PreparedStatement} for placing additional
     *        details.
     * @param localizedAttributesStmt a {@link PreparedStatement} for placing
     *        keyword data.
     * @param attributeFormatter the formatter for keyword attribute values.
     * @param locale the current locale, used to format attributes properly.
     * @param attributeCount the number of note columns.
     * @param keywordAttributes a list of codes for attributes.
     * @throws SQLException if a query fails.
     */
    private final void fillRows(final List<QuestionDataHolder> holders,
                                final PreparedStatement notesStmt,
                                final PreparedStatement fillValuesStmt,
                                final PreparedStatement fillRequiredFlagStmt,
                                final PreparedStatement fillDetailsStmt,
                                final PreparedStatement fillCodesStmt,
                                final PreparedStatement fillBasicStmt,
                                final PreparedStatement fillSummaryStmt,
                                final PreparedStatement fillOptionsStmt,
                                final PreparedStatement fillQuestionDetailsStmt,
                                final PreparedStatement fillQuestionKeywordsStmt,
                                final PreparedStatement extraStmt,
                                final PreparedStatement additionalStmt,
                                final PreparedStatement localizedAttributesStmt,
                                final AttributeValueFormatter attributeFormatter,
                                final Locale locale, final int attributeCount,
                                final List<DynamicAttribute> keywordAttributes)
          throws SQLException {

        for (int i = 0; i < holders.size(); ++i) {
            final QuestionDataHolder holder = holders.get(i);
            final CellValue[] data = new CellValue[this.columnCount()];
            for (int j = 0; j < data.length; ++j) {
                data[j] = CellFactory.create("");
            }

            fillHolder(holder, data);
            fillAdditional(additionalStmt, holder.getQuestion().code,
                           data);
            switch (holder.getQuestion().type) {
            case 1:
                fillValues(fillValuesStmt, holder.getQuestion().code,
                           data);
                break;
            case 2:
                fillRequiredFlag(fillRequiredFlagStmt,
                                 holder.getQuestion().code, data);
                break;
            case 3:
                fillDetails(fillDetailsStmt, holder.getQuestion().code,
                            data);
                break;
            case 4:
                fillCodes(fillCodesStmt, holder.getQuestion().code,
                          data);
                break;
            case 5:
                fillBasic(fillBasicStmt, holder.getQuestion().code,
                          data);
                break;
            case 6:
                fillSummary(fillSummaryStmt, holder.getQuestion().code,
                            data);
                break;
            case 7:
                fillOptions(fillOptionsStmt, holder.getQuestion().code,
                            data);
                break;
            case 8:
                fillQuestionDetails(fillQuestionDetailsStmt,
                                    fillQuestionKeywordsStmt,
                                    holder.getQuestion().code, data);
                break;
            default:
                throw new RuntimeException(decodeString(30597, 18292) +
                                           holder.getQuestion().type);
            }

            fillNotes(notesStmt, holder.getQuestion().code, data);
            this.fillLocalized(localizedAttributesStmt,
                               holder.getQuestion().code,
                               attributeFormatter, locale, data,
                               keywordAttributes);
            this.formatter.writeRow(data);
        }
    }

    /**
     * Fills the row for a question of type 8.
     * 
     * @param detailStmt a {@link PreparedStatement} for filling question
     *        details.
     * @param detailKeywordStmt a {@link PreparedStatement} whose rows fill the
     *        columns from 16 on, skipping column 21.
     * @param code a unique question code identifying the specific question.
     * @param data the current array of output data to substitute values into
     *        for this row.
     * @throws SQLException was thrown.
     */
    private final void fillQuestionDetails(final PreparedStatement detailStmt,
                                           final PreparedStatement detailKeywordStmt,
                                           final String code,
                                           final CellValue[] data)
        throws SQLException {
        detailStmt.setString(1, code);
        ResultSet results = detailStmt.executeQuery();
        try {
            while (results.next()) {
                data[3] = CellFactory.create(results.getString(1));
                data[13] = CellFactory.create(results.getString(2));
                data[14] = CellFactory.create(results.getString(3));
                data[15] = CellFactory.create(results.getString(4));
                data[4] = CellFactory.create(results.getString(5));
                data[5] = CellFactory.create(results.getString(6));
                data[6] = CellFactory.create(results.getString(7));
                data[10] =
                        CellFactory.create(Integer.toString(results.getInt(8)));
                data[11] = CellFactory.create(results.getString(9));
                data[12] = CellFactory.create(results.getString(10));
            }
        } finally {
            results.close();
        }
        detailKeywordStmt.setString(1, code);
        results = detailKeywordStmt.executeQuery();
        try {
            int index = 16;
            while (results.next()) {
                data[index] = CellFactory.create(results.getString(2));
                ++index;
                if (index == 21) {
                    index += 1;
                }
            }
        }
        finally {
            results.close();
        }
    }

    /**
     * Fills in the options of a question of type 7.
     *
     * @param stmt a {@link PreparedStatement} for filling options.
     * @param code a unique question code identifying the specific question.
     * @param cells the current array of output data to substitute values into
     *        for this row.
     * @throws SQLException was thrown.
     */
    private final void fillOptions(final PreparedStatement stmt,
                                   final String code,
                                   final CellValue[] cells) throws SQLException {
        stmt.setString(1, code);

        final ResultSet results = stmt.executeQuery();
        try {
            for (int i = 1; results.next(); ++i) {
                if (i == 1) {
                    cells[3] = CellFactory.create(results.getString(1));
                    cells[5] = CellFactory.create(results.getString(2));
                    cells[6] = CellFactory.create(results.getString(3));
                    cells[4] = CellFactory.create(results.getString(4));
                    cells[10] = CellFactory.create(GradeFormatter.format(results.getString(5)));
                    cells[40 + extraRows()] =
                            CellFactory.create(BooleanStrings.toText(!BooleanStrings.isBlank(results.getString(6))));
                    cells[11] = CellFactory.create(results.getString(8));
                    continue;
                }

                if (i >= 2 && i <= 10) {
                    cells[10 + i] = CellFactory.create(results.getString(8));
                    continue;
                }

                if (i >= 11 && i <= 20) {
                    // Column 21 is skipped.
                    cells[10 + i + 1] = CellFactory.create(results.getString(8));
                    continue;
                }

                cells[31 + (i - baseCount)] = CellFactory.create(results.getString(8));
                continue;
            }
        } finally {
            results.close();
        }
    }

    /**
     * Fills the row for a question of type 6.
     * 
     * @param summaryStmt a {@link PreparedStatement} for filling the row.
     * @param code a unique question code identifying the specific question.
     * @param data the current array of output data to substitute values into
     *        for this row.
     * @throws SQLException was thrown.
     */
    private final void fillSummary(final PreparedStatement summaryStmt,
                                   final String code, final CellValue[] data)
        throws SQLException {
        summaryStmt.setString(1, code);
        final ResultSet results = summaryStmt.executeQuery();
        try {
            while (results.next()) {
                data[3] = CellFactory.create(results.getString(1));
                data[5] = CellFactory.create(results.getString(2));
                data[6] = CellFactory.create(results.getString(3));
                data[4] = CellFactory.create(results.getString(4));
                data[11] = CellFactory.create(results.getString(5));
                data[12] = CellFactory.create(results.getString(6));
                data[10] =
                        CellFactory.create(Integer.toString(results.getInt(7)));
            }
        } finally {
            results.close();
        }
    }

    /**
     * Fills the row for a question of type 5.
     * 
     * @param basicStmt a {@link PreparedStatement} for filling the row.
     * @param code a unique question code identifying the specific question.
     * @param data the current array of output data to substitute values into
     *        for this row.
     * @throws SQLException was thrown.
     */
    private final void fillBasic(final PreparedStatement basicStmt,
                                 final String code, final CellValue[] data)
        throws SQLException {
        basicStmt.setString(1, code);
        final ResultSet results = basicStmt.executeQuery();
        try {
            while (results.next()) {
                data[3] = CellFactory.create(results.getString(1));
                data[5] = CellFactory.create(results.getString(2));
                data[6] = CellFactory.create(results.getString(3));
                data[4] = CellFactory.create(results.getString(4));
                data[10] = CellFactory.create(results.getString(5));
            }
        } finally {
            results.close();
        }
    }

    /**
     * Fills the row for a question of type 4.
     * 
     * @param codesStmt a {@link PreparedStatement} for filling the row.
     * @param code a unique question code identifying the specific question.
     * @param data the current array of output data to substitute values into
     *        for this row.
     * @throws SQLException was thrown.
     */
    private final void fillCodes(final PreparedStatement codesStmt,
                                 final String code, final CellValue[] data)
        throws SQLException {
        codesStmt.setString(1, code);
        final ResultSet results = codesStmt.executeQuery();
        try {
            while (results.next()) {
                data[3] = CellFactory.create(results.getString(1));
                data[5] = CellFactory.create(results.getString(2));
                data[6] = CellFactory.create(results.getString(3));
                data[4] = CellFactory.create(results.getString(4));
            }
        } finally {
            results.close();
        }
    }

    /**
     * Fills the row for a question of type 3.
     * 
     * @param detailStmt a {@link PreparedStatement} for filling details.
     * @param code a unique question code identifying the specific question.
     * @param data the current array of output data to substitute values into
     *        for this row.
     * @throws SQLException was thrown.
     */
    private final void fillDetails(final PreparedStatement detailStmt,
                                   final String code, final CellValue[] data)
        throws SQLException {
        detailStmt.setString(1, code);
        final ResultSet results = detailStmt.executeQuery();
        try {
            while (results.next()) {
                data[3] = CellFactory.create(results.getString(1));
                data[5] = CellFactory.create(results.getString(2));
                data[6] = CellFactory.create(results.getString(3));
                data[4] = CellFactory.create(results.getString(4));
                data[11] = CellFactory.create(results.getString(5));
                data[13] = CellFactory.create(results.getString(6));
                data[15] = CellFactory.create(results.getString(7));
                data[17] = CellFactory.create(results.getString(8));
                data[19] = CellFactory.create(results.getString(9));
                data[22] = CellFactory.create(results.getString(10));
                data[24] = CellFactory.create(results.getString(11));
                data[26] = CellFactory.create(results.getString(12));
                data[28] = CellFactory.create(results.getString(13));
                data[30] = CellFactory.create(results.getString(14));

                data[12] = CellFactory.create(results.getString(15));
                data[14] = CellFactory.create(results.getString(16));
                data[16] = CellFactory.create(results.getString(17));
                data[18] = CellFactory.create(results.getString(18));
                data[20] = CellFactory.create(results.getString(19));
                data[23] = CellFactory.create(results.getString(20));
                data[25] = CellFactory.create(results.getString(21));
                data[27] = CellFactory.create(results.getString(22));
                data[29] = CellFactory.create(results.getString(23));
                data[31] = CellFactory.create(results.getString(24));
            }
        } finally {
            results.close();
        }
    }

    /**
     * Fills the row for a question of type 2.
     *
     * @param requiredFlagStmt a {@link PreparedStatement} for filling the row.
     * @param code a unique question code identifying a specific question.
     * @param data the current array of output data to substitute values into
     *        for this row.
     * @throws SQLException was thrown.
     */
    private final void fillRequiredFlag(final PreparedStatement requiredFlagStmt,
                                        final String code,
                                        final CellValue[] data)
        throws SQLException {
        requiredFlagStmt.setString(1, code);
        final ResultSet results = requiredFlagStmt.executeQuery();
        try {
            while (results.next()) {
                data[3] = CellFactory.create(results.getString(1));
                data[5] = CellFactory.create(results.getString(2));
                data[6] = CellFactory.create(results.getString(3));
                data[4] = CellFactory.create(results.getString(4));
                data[10] = CellFactory.create((results.getInt(5) == 1) ? decodeString(30669, 20579)
                                                                      : decodeString(30675, -8979));
            }
        } finally {
            results.close();
        }
    }

    /**
     * Fills the row for a question of type 1.
     * 
     * @param valuesStmt a {@link PreparedStatement} for filling the row.
     * @param code a unique question code identifying the specific question.
     * @param data the current array of output data to substitute values into
     *        for this row.
     * @throws SQLException was thrown.
     */
    private final void fillValues(final PreparedStatement valuesStmt,
                                  final String code, final CellValue[] data)
        throws SQLException {
        valuesStmt.setString(1, code);
        final ResultSet results = valuesStmt.executeQuery();
        try {
            for (int i = 1; results.next(); ++i) {
                if (i == 1) {
                    data[3] = CellFactory.create(results.getString(1));
                    data[5] = CellFactory.create(results.getString(2));
                    data[6] = CellFactory.create(results.getString(3));
                    data[4] = CellFactory.create(results.getString(4));
                    data[10] =
                            CellFactory.create(Integer.toString(results.getInt(5)));
                    data[40 + extraRows()] =
                            CellFactory.create(results.getString(6).equals("") ? "" : "");
                    data[11] = CellFactory.create(results.getString(7));
                    continue;
                }

                if (i >= 2 && i <= 10) {
                    data[10 + i] = CellFactory.create(results.getString(7));
                    continue;
                }

                if (i >= 11 && i <= 20) {
                    // Column 21 is skipped.
                    data[10 + i + 1] = CellFactory.create(results.getString(7));
                    continue;
                }

                data[31 + (i - baseCount)] = CellFactory.create(results.getString(7));
                continue;
            }
        } finally {
            results.close();
        }
    }

    /**
     * Sets the notes after the option columns.
     * 
     * @param notesStmt a {@link PreparedStatement} for filling notes.
     * @param code a unique question code identifying the specific question.
     * @param cells the current array of output data to substitute values into
     *        for this row.
     * @throws SQLException was thrown.
     */
    private final void fillNotes(final PreparedStatement notesStmt,
                                 final String code, final CellValue[] cells)
        throws SQLException {
        final int extraRows = extraRows();
        notesStmt.setString(1, code);
        final ResultSet results = notesStmt.executeQuery();

        try {
            int row = 0;

            while (results.next()) {
                cells[45 + extraRows + row] =
                        CellFactory.create(results.getString(1));
                ++row;
            }
        } finally {
            results.close();
        }
    }

    /**
     * Fills the keyword attribute values of a question.
     * 
     * @param stmt a {@link PreparedStatement} for reading the attribute values.
     * @param code a unique question code identifying the specific question.
     * @param data the formatter for the attribute values.
     * @param locale the Locale.
     * @param cells the current array of output data to substitute values into
     *        for this row.
     * @param keywordAttributes the reported attributes, in column order.
     * @throws SQLException was thrown.
     */
    private final void fillLocalized(final PreparedStatement stmt,
                                     final String code,
                                     final AttributeValueFormatter data,
                                     final Locale locale,
                                     final CellValue[] cells,
                                     final List<DynamicAttribute> keywordAttributes)
        throws SQLException {
        // Column holding the attribute code.
        final String ATTRIBUTE_DATA_DOMAIN = decodeString(30613, -18683);

        // Codes of the reported attributes, in column order.
        final List<String> currentAttributes =
            Lists.transform(keywordAttributes,
                            new Function<DynamicAttribute, String>() {
                                @Override
                                public String apply(final DynamicAttribute a) {
                                    return a.getCode();
                                }
                            });

        final int extraRows = extraRows();

        stmt.setString(1, code);
        final ResultSet results = stmt.executeQuery();
        try {
            while (results.next()) {
                final String attributeCode =
                    results.getString(ATTRIBUTE_DATA_DOMAIN);

                final int index = currentAttributes.indexOf(attributeCode);

                if (index >= 0) {
                    final String formattedAttribute =
                        data.format(attributeCode,
                               results.getString(decodeString(30621, -8930)),
                               locale);

                    cells[45 + extraRows + this.attributeCount +
                          index] =
                            CellFactory.create(formattedAttribute);
                }
            }
        } finally {
            results.close();
        }
    }

    private final void fillAdditional(final PreparedStatement stmt,
                                      final String code,
                                      final CellValue[] data)
        throws SQLException {
        stmt.setString(1, code);
        final ResultSet results = stmt.executeQuery();
        try {
            while (results.next()) {
                data[7] = CellFactory.create(results.getString(1));
                data[8] = CellFactory.create(results.getString(2));
                data[9] = CellFactory.create(results.getString(3));
                data[21] = CellFactory.createFormatted(results.getString(4));
            }
        } finally {
            results.close();
        }
    }

    /**
     * Fills basic data out of a holder structure.
     * 
     * @param holder a {@link QuestionDataHolder} containing data from the
     *        ResultSet.
     * @param cells a CellValue array in which data are stored.
     */
    private final void fillHolder(final QuestionDataHolder holder,
                                  final CellValue[] cells) {
        cells[0] = CellFactory.create("");

        cells[1] = CellFactory.create(holder.getQuestion().code);

        cells[2] = CellFactory.create(GradeFormatter.formatType(holder.getQuestion().type));

        cells[32 + extraRows()] =
                CellFactory.create(holder.getQuestion().pool.getPool().getId());
        cells[33 + extraRows()] = CellFactory.create(holder.getCreatedBy());
        cells[34 + extraRows()] = CellFactory.create(holder.getOwner());
        cells[35 + extraRows()] = CellFactory.create(holder.getStatus());
        cells[36 + extraRows()] = CellFactory.create(holder.getDifficulty());

        cells[37 + extraRows()] =
                CellFactory.create(Float.toString(holder.getQuestion().weight));
        cells[38 + extraRows()] = CellFactory.create(holder.getQuestion().text);

        cells[39 + extraRows()] =
                CellFactory.create(Integer.toString(holder.getRevision()));
        cells[41 + extraRows()] = CellFactory.create(holder.getModifiedBy());

        final SimpleDateFormat dateFormat =
            new SimpleDateFormat(decodeString(30640, -13158));

        final Timestamp date = holder.getModifiedDate();

        if (date != null) {
            cells[42 + extraRows()] =
                    CellFactory.create(dateFormat.format(date.getTime()));
            cells[43 + extraRows()] =
                    CellFactory.create(Calendar.getInstance().getTimeZone().getID());
        }

        cells[44 + extraRows()] = CellFactory.create(holder.getComments());
    }

    /**
     * Builds the filter text for the question query.
     * 
     * @param poolIDs a Set of String objects representing QuestionPoolIDs.
     * @param status the question status, or -1 for any status.
     * @param params receives the parameters the pool IDs are bound to.
     * @return the filter text.
     */
    private final String buildFilterText(final Set<String> poolIDs,
                                         final int status,
                                         final List<Argument> params) {
        final StringBuilder builder = new StringBuilder(256);
        builder.append(decodeString(30628, -30814))
            .append(decodeString(30622, 22235))
            .append(decodeString(30596, -32541))
            .append(ObjectType.QUESTION.getKey())
            .append(decodeString(30655, 28644))
            .append(decodeString(30609, -3585))
            .append(decodeString(30682, -30548))
            .append(decodeString(30685, -17490))
            .append(decodeString(30635, -18041));
        if (!poolIDs.isEmpty() &&
            !poolIDs.contains(Integer.valueOf(PageType.Q_ALL.ordinal()).toString())) {
            builder.append(decodeString(30647, -466))
                .append(Placeholders.repeat("?", poolIDs.size()))
                .append(decodeString(30593, -8430));
            for (final String poolID : poolIDs) {
                params.add(new StringParam(poolID));
            }
        }

        if (status != -1) {
            builder.append(decodeString(30649, -15658)).append(status).append(" ");
        }
        builder.append(decodeString(30686, -4973));
        return builder.toString();
    }

    /**
     * Reads the integer in the first column of the first row returned by the
     * given PreparedStatement and adds one to it.
     * 
     * @param stmt the PreparedStatement to read.
     * @return one more than the value read, or 1 if there is no row.
     * @throws SQLException when an error occurs while reading from the
     *         database upon which stmt reads.
     */
    private final int countRows(final PreparedStatement stmt)
        throws SQLException {
        int count = 1;
        final ResultSet results = stmt.executeQuery();
        try {
            if (results.next()) {
                count = 1 + results.getInt(1);
            }
        } finally {
            results.close();
        }
        return count;
    }

    /**
     * Returns the integer read by {@link #countRows(PreparedStatement)} minus
     * one, but at least <code>baseCount</code>.
     * 
     * @param stmt the {@link PreparedStatement} to read to extract an integer
     *        maximum value.
     * @see #countRows(PreparedStatement)
     * @return the value read, or <code>baseCount</code>, whichever is greater.
     */
    private final int maxRows(final PreparedStatement stmt)
        throws SQLException {
        return Math.max(this.countRows(stmt) - 1, baseCount);
    }

    /**
     * @return the number of columns in the output data.
     */
    private final int columnCount() {
        return FIXED_COLUMNS + attributeCount + maxCount + questionCount -
        baseCount;
    }

    /**
     * There are some columns in output rows that are dependent on the option
     * count. This is because if there are more options then there are more
     * columns.
     * 
     * @return the number of extra columns needed beyond some starting number of
     *         columns, <code>maxCount - baseCount</code>.
     */
    private final int extraRows() {
        return maxCount - baseCount;
    }

    // Decodes and caches the string table entry selected by id.
    private static String decodeString(int id, int seed) {
        final int idx = (id ^ 0x779d) & 0xffff;
        if (decodedStrings[idx] == null) {
            final char[] chars = encodedStrings[idx].toCharArray();
            final int mask;
            switch (chars[0] & 0xFF) {
                case 0: mask = 11; break;
                case 1: mask = 220; break;
                case 2: mask = 222; break;
                case 3: mask = 14; break;
                case 4: mask = 126; break;
                case 5: mask = 121; break;
                case 6: mask = 26; break;
                case 7: mask = 164; break;
                case 8: mask = 64; break;
                case 9: mask = 38; break;
                case 10: mask = 223; break;
                case 11: mask = 113; break;
                case 12: mask = 103; break;
                case 13: mask = 238; break;
                case 14: mask = 187; break;
                case 15: mask = 118; break;
                case 16: mask = 8; break;
                case 17: mask = 186; break;
                case 18: mask = 158; break;
                case 19: mask = 146; break;
                case 20: mask = 92; break;
                case 21: mask = 32; break;
                case 22: mask = 52; break;
                case 23: mask = 87; break;
                case 24: mask = 145; break;
                case 25: mask = 245; break;
                case 26: mask = 194; break;
                case 27: mask = 33; break;
                case 28: mask = 43; break;
                case 29: mask = 65; break;
                case 30: mask = 248; break;
                case 31: mask = 69; break;
                case 32: mask = 123; break;
                case 33: mask = 240; break;
                case 34: mask = 100; break;
                case 35: mask = 160; break;
                case 36: mask = 27; break;
                case 37: mask = 78; break;
                case 38: mask = 141; break;
                case 39: mask = 212; break;
                case 40: mask = 5; break;
                case 41: mask = 228; break;
                case 42: mask = 22; break;
                case 43: mask = 173; break;
                case 44: mask = 226; break;
                case 45: mask = 163; break;
                case 46: mask = 58; break;
                case 47: mask = 197; break;
                case 48: mask = 102; break;
                case 49: mask = 80; break;
                case 50: mask = 68; break;
                case 51: mask = 192; break;
                case 52: mask = 48; break;
                case 53: mask = 215; break;
                case 54: mask = 227; break;
                case 55: mask = 211; break;
                case 56: mask = 180; break;
                case 57: mask = 189; break;
                case 58: mask = 51; break;
                case 59: mask = 129; break;
                case 60: mask = 185; break;
                case 61: mask = 152; break;
                case 62: mask = 62; break;
                case 63: mask = 15; break;
                case 64: mask = 253; break;
                case 65: mask = 120; break;
                case 66: mask = 59; break;
                case 67: mask = 46; break;
                case 68: mask = 184; break;
                case 69: mask = 31; break;
                case 70: mask = 247; break;
                case 71: mask = 252; break;
                case 72: mask = 70; break;
                case 73: mask = 196; break;
                case 74: mask = 16; break;
                case 75: mask = 136; break;
                case 76: mask = 224; break;
                case 77: mask = 7; break;
                case 78: mask = 179; break;
                case 79: mask = 119; break;
                case 80: mask = 201; break;
                case 81: mask = 21; break;
                case 82: mask = 165; break;
                case 83: mask = 3; break;
                case 84: mask = 153; break;
                case 85: mask = 101; break;
                case 86: mask = 234; break;
                case 87: mask = 95; break;
                case 88: mask = 85; break;
                case 89: mask = 57; break;
                case 90: mask = 168; break;
                case 91: mask = 114; break;
                case 92: mask = 115; break;
                case 93: mask = 200; break;
                case 94: mask = 49; break;
                case 95: mask = 110; break;
                case 96: mask = 250; break;
                case 97: mask = 255; break;
                case 98: mask = 98; break;
                case 99: mask = 208; break;
                case 100: mask = 231; break;
                case 101: mask = 86; break;
                case 102: mask = 104; break;
                case 103: mask = 195; break;
                case 104: mask = 73; break;
                case 105: mask = 74; break;
                case 106: mask = 28; break;
                case 107: mask = 116; break;
                case 108: mask = 35; break;
                case 109: mask = 79; break;
                case 110: mask = 60; break;
                case 111: mask = 178; break;
                case 112: mask = 39; break;
                case 113: mask = 6; break;
                case 114: mask = 117; break;
                case 115: mask = 237; break;
                case 116: mask = 190; break;
                case 117: mask = 143; break;
                case 118: mask = 242; break;
                case 119: mask = 112; break;
                case 120: mask = 206; break;
                case 121: mask = 151; break;
                case 122: mask = 159; break;
                case 123: mask = 134; break;
                case 124: mask = 71; break;
                case 125: mask = 55; break;
                case 126: mask = 171; break;
                case 127: mask = 13; break;
                case 128: mask = 40; break;
                case 129: mask = 12; break;
                case 130: mask = 75; break;
                case 131: mask = 166; break;
                case 132: mask = 37; break;
                case 133: mask = 63; break;
                case 134: mask = 99; break;
                case 135: mask = 131; break;
                case 136: mask = 161; break;
                case 137: mask = 214; break;
                case 138: mask = 177; break;
                case 139: mask = 84; break;
                case 140: mask = 169; break;
                case 141: mask = 144; break;
                case 142: mask = 29; break;
                case 143: mask = 147; break;
                case 144: mask = 156; break;
                case 145: mask = 175; break;
                case 146: mask = 176; break;
                case 147: mask = 213; break;
                case 148: mask = 1; break;
                case 149: mask = 233; break;
                case 150: mask = 183; break;
                case 151: mask = 24; break;
                case 152: mask = 244; break;
                case 153: mask = 105; break;
                case 154: mask = 19; break;
                case 155: mask = 34; break;
                case 156: mask = 30; break;
                case 157: mask = 137; break;
                case 158: mask = 44; break;
                case 159: mask = 221; break;
                case 160: mask = 188; break;
                case 161: mask = 96; break;
                case 162: mask = 17; break;
                case 163: mask = 83; break;
                case 164: mask = 36; break;
                case 165: mask = 94; break;
                case 166: mask = 108; break;
                case 167: mask = 77; break;
                case 168: mask = 4; break;
                case 169: mask = 90; break;
                case 170: mask = 42; break;
                case 171: mask = 162; break;
                case 172: mask = 239; break;
                case 173: mask = 251; break;
                case 174: mask = 254; break;
                case 175: mask = 140; break;
                case 176: mask = 50; break;
                case 177: mask = 25; break;
                case 178: mask = 2; break;
                case 179: mask = 107; break;
                case 180: mask = 53; break;
                case 181: mask = 106; break;
                case 182: mask = 18; break;
                case 183: mask = 111; break;
                case 184: mask = 149; break;
                case 185: mask = 109; break;
                case 186: mask = 209; break;
                case 187: mask = 246; break;
                case 188: mask = 235; break;
                case 189: mask = 125; break;
                case 190: mask = 167; break;
                case 191: mask = 218; break;
                case 192: mask = 225; break;
                case 193: mask = 91; break;
                case 194: mask = 128; break;
                case 195: mask = 10; break;
                case 196: mask = 56; break;
                case 197: mask = 9; break;
                case 198: mask = 41; break;
                case 199: mask = 20; break;
                case 200: mask = 170; break;
                case 201: mask = 198; break;
                case 202: mask = 207; break;
                case 203: mask = 155; break;
                case 204: mask = 66; break;
                case 205: mask = 174; break;
                case 206: mask = 150; break;
                case 207: mask = 229; break;
                case 208: mask = 142; break;
                case 209: mask = 154; break;
                case 210: mask = 132; break;
                case 211: mask = 61; break;
                case 212: mask = 81; break;
                case 213: mask = 232; break;
                case 214: mask = 181; break;
                case 215: mask = 82; break;
                case 216: mask = 230; break;
                case 217: mask = 72; break;
                case 218: mask = 23; break;
                case 219: mask = 127; break;
                case 220: mask = 243; break;
                case 221: mask = 45; break;
                case 222: mask = 191; break;
                case 223: mask = 135; break;
                case 224: mask = 217; break;
                case 225: mask = 88; break;
                case 226: mask = 130; break;
                case 227: mask = 93; break;
                case 228: mask = 193; break;
                case 229: mask = 67; break;
                case 230: mask = 89; break;
                case 231: mask = 205; break;
                case 232: mask = 210; break;
                case 233: mask = 203; break;
                case 234: mask = 122; break;
                case 235: mask = 202; break;
                case 236: mask = 54; break;
                case 237: mask = 133; break;
                case 238: mask = 249; break;
                case 239: mask = 199; break;
                case 240: mask = 157; break;
                case 241: mask = 219; break;
                case 242: mask = 47; break;
                case 243: mask = 236; break;
                case 244: mask = 216; break;
                case 245: mask = 139; break;
                case 246: mask = 182; break;
                case 247: mask = 76; break;
                case 248: mask = 172; break;
                case 249: mask = 204; break;
                case 250: mask = 241; break;
                case 251: mask = 0; break;
                case 252: mask = 97; break;
                case 253: mask = 138; break;
                case 254: mask = 148; break;
                default: mask = 124; break;
            }
            int keyX = (seed & 0xFF) - mask;
            if (keyX < 0) {
                keyX += 256;
            }
            int keyY = ((seed & 0xFFFF) >>> 8) - mask;
            if (keyY < 0) {
                keyY += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ keyX);
                    keyX = ((keyX >>> 3 | keyX << 5) ^ chars[i]) & 0xFF;
                } else {
                    chars[i] = (char) (chars[i] ^ keyY);
                    keyY = ((keyY >>> 3 | keyY << 5) ^ chars[i]) & 0xFF;
                }
            }
            decodedStrings[idx] = new String(chars).intern();
        }
        return decodedStrings[idx];
    }
}
