/*
 * Builds a tabular result report for one master key. generate reads the key and an optional date
 * window from the request, builds the column layout, and writes the header and criteria through
 * the formatter. It then writes one row per result record returned by queryRows. Each row holds
 * ten fixed cells followed by one cell per layout question column; writeSurveyAnswers fills those
 * by merging a per-record answer query against the layout's column ranges and passing each matched
 * answer to writeAnswerCell for type-specific rendering. SQL text, resource keys and separators
 * all come from decodeString, which decodes entries of a table unpacked in the static initializer
 * and caches each result, while the instance field columnIndex is the write cursor shared by
 * writeRows, writeSurveyAnswers and writeAnswerCell.
 */
package com.lorlator.newreports.generators;

import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.question.matrix.model.MatrixAnswer;
import com.lorlator.appl.question.matrix.model.MatrixQuestion;
import com.lorlator.appl.question.matrix.model.MatrixRow;
import com.lorlator.appl.quiz.ColumnRange;
import com.lorlator.appl.quiz.ExamType;
import com.lorlator.appl.quiz.ReportLayout;
import com.lorlator.appl.quiz.itemstore.PairQuery;
import com.lorlator.appl.quiz.itemstore.SelectionQuery;
import com.lorlator.appl.report.wizard.ReportWizardError;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.question.matrix.store.MatrixQuestionDao;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.Utility.ExtendedParams;
import com.lorlator.newreports.formatters.SpreadsheetOutputFormatter;
import com.lorlator.objects.ObjectType;
import com.lorlator.db.QueryParam;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Pair;
import com.lorlator.util.ResourceUtil;
import com.lorlator.util.Validate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Each instance keeps the formatter it was built with and a column cursor that generate rewrites
 * for every row, so two overlapping generate calls on one instance would share that cursor.
 */
public final class GeneratorR309 implements ReportGenerator {

    /**
     * These four labels are decoded once in the static initializer. fallbackLabel and blankLabel
     * come from the same id and key pairs that writeAnswerCell later passes to decodeString, so
     * both paths get the same cached string.
     */
    private static final String sqlQuery;
    private static final String fallbackLabel;
    private static final String unusedLabel;
    private static final String blankLabel;

    /**
     * Raw entries unpacked by the static initializer, in 49 slots. decodedStrings is a cache of
     * the same size, filled lazily by decodeString, where a null slot means the entry has not been
     * decoded yet.
     */
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    static {
        // unpacks the encoded string table; the first block uses mask key 242, the second 124
        String[] strings = new String[49];
        // count is the next free slot in strings. Each decoded chunk becomes one table entry, so
        // the two blocks together must yield at most 49 chunks to fit the array.
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // chunkLength is the length of the first chunk; every later length is read from the
        // character that follows the previous chunk in data.
        char chunkLength = '\u0018';
        // position starts at -1 because the loop increments it before reading, and that same
        // increment later steps over each length character.
        int position = -1;
        int key = 242;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 126;
                        break;
                    case 1:
                        mask = 26;
                        break;
                    case 2:
                        mask = 232;
                        break;
                    case 3:
                        mask = 137;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 199;
                        break;
                    default:
                        mask = 210;
                        break;
                }
                // Each character is XORed with the block key combined with a mask chosen by
                // position modulo seven, so positions 0, 7, 14 and so on share one mask.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // Interning makes equal decoded entries share one instance.
            strings[count++] = new String(chars).intern();
            // This moves past the chunk. If data remains, the character at the new position gives
            // the next chunk length and is skipped by the next increment.
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // When the second block runs out, decoding stops. When the first runs out, the state
            // is reset for the second block with its own start length and key.
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = ')';
            position = -1;
            key = 124;
            lastBlock = true;
        }
        encodedStrings = strings;
        // The four label fields are decoded eagerly here; every other decodeString call decodes
        // its entry on first use.
        decodedStrings = new String[49];
        unusedLabel = decodeString(-26254, -22160);
        sqlQuery = decodeString(-26259, 24747);
        blankLabel = decodeString(-26295, 21637);
        fallbackLabel = decodeString(-26280, -9857);
    }

    //--- instance members ---------------------------------------------------

    private final OutputFormatter formatter;
    /**
     * Write cursor into the current row array. writeRows resets it to 0 for each record, and it
     * advances by one for every cell written in writeRows, writeSurveyAnswers and writeAnswerCell.
     */
    private int columnIndex;

    //--- constructor --------------------------------------------------------

    public GeneratorR309(OutputFormatter formatter) {
        // The formatter is kept for the generator's lifetime and receives every header, criteria,
        // row and finish call.
        this.formatter = formatter;
    }

    /**
     * Writes the whole report in a fixed order: header, criteria, startTable, all data rows, then
     * finish. The column-limit check runs before anything is handed to the formatter, so a
     * rejected layout writes nothing.
     */
    @Override
    public final void generate(ReportContext rc) throws SQLException, ReportWizardException {

        HttpServletRequest request = rc.getRequest();
        Connection conn = rc.getConnection();
        ResourceBundle rb = rc.getResourceBundle();
        NameFormat nameFormat = rc.getNameFormat();
        // The user's preferred time zone, falling back to the server default, is used only for the
        // two date cells of each row.
        TimeZone timeZone = rc.getUser().getPreferences().getTimeZone(TimeZone.getDefault());

        String masterKey = Utility.getRequestValue(ReportOptionsKey.MASTER_KEY.toString(), request);
        // fromDate is the start of the given from date and toDate the end of the given to date, so
        // a one-day window covers the whole day. When either is null, the query builders leave
        // that bound out.
        Timestamp fromDate = EKPDate.getTimestamp(ReportOptionsKey.FROM_DATE.toString(), request, rc.getDateFormat());
        Timestamp toDate = EKPDate.getDayEndTimestamp(ReportOptionsKey.TO_DATE.toString(), request, rc.getDateFormat());

        // report content
        ReportLayout layout = new ReportLayout(conn, rb, masterKey);

        // more than 255 columns are rejected unless the spreadsheet formatter is styled
        if (layout.getColumns().length > 255) {
            if (formatter instanceof SpreadsheetOutputFormatter) {
                if (!((SpreadsheetOutputFormatter)formatter).isStyled()) {
                    throw new ReportWizardException(ReportWizardError.COLUMN_NUMBER_EXCEEDS_LIMIT);
                }
            }
        }

        // Title and subtitle are resource bundle lookups, so a missing key makes getString throw
        // before any output.
        formatter.writeHeader(rb.getString(decodeString(-26300, 17647)), rb.getString(decodeString(-26257, -6947)), layout.getColumns());
        formatter.writeCriteria(rc.getCriteria(decodeString(-26265, 22299)));
        formatter.startTable();

        // queryRows loads every result record into a list before the first row is written.
        writeRows(rc, queryRows(conn, masterKey, fromDate, toDate, rc.getAppContext(), rc.getUserPid(), rc), nameFormat, layout, timeZone);

        formatter.finish();
    }

    //--- non-public methods -------------------------------------------------

    List<RowDto> queryRows(Connection conn, String masterKey, Timestamp fromDate, Timestamp toDate, ContextManager cscs, String userPid, ReportContext rc) {
        // Picks the query text by isSurvey, fills params in bind order and maps each result record
        // to a RowDto. op is the permission filter SQL for visible users; when it is blank, the
        // builders add no user filter.
        ExtendedParams ep = Utility.buildExtendedParams(rc);
        PermittedObjectPool pop = cscs.getPermittedObjectPool(userPid, conn);
        String op = pop.getFilterSql(ObjectType.VISIBLE_USER);
        ResourceBundle rb = rc.getResourceBundle();

        String query;
        ArrayList<QueryParam> params = new ArrayList<>();

        // isSurvey returns false on any failure, so a lookup error falls back to buildQuery.
        if (isSurvey(conn, masterKey)) {
            query = buildFilteredQuery(masterKey, fromDate, toDate, params, ep, op);
        } else {
            query = buildQuery(masterKey, fromDate, toDate, params, ep, op);
        }

        // The mapper builds one RowDto from the current result row, passing the resource bundle
        // along.
        RowMapper<RowDto> mapper = new RowMapper<RowDto>() {

            @Override
            public RowDto mapRow(ResultSet rs) throws SQLException {
                return new RowDto(rs, rb);
            }
        };
        return QueryRunner.query(decodeString(-26271, 29394), conn, query, mapper, params);
    }

    /**
     * Builds one CellValue array per record, sized to the layout's column count, and hands it to
     * the formatter. The ten fixed cells are written here and the rest by writeSurveyAnswers, all
     * through the shared columnIndex cursor.
     */
    private final void writeRows(ReportContext rc, List<RowDto> rows, NameFormat nameFormat, ReportLayout layout, TimeZone tz) throws SQLException {
        ResourceBundle rb = rc.getResourceBundle();

        for (RowDto dto : rows) {
            // The cursor is reset for each record because writeSurveyAnswers continues from
            // wherever the fixed cells stop; a stale value would write past the end of the array.
            columnIndex = 0;
            CellValue[] row = new CellValue[layout.getColumnCount()];
            row[columnIndex++] = CellFactory.create(dto.label);
            // Supervisor assessments show two formatted names built from the record's own name
            // fields; every other kind goes through the branch below.
            if (dto.kind == ExamType.SUPERVISOR_ASSESSMENT.id) {
                row[columnIndex++] = CellFactory.create(nameFormat.formatNameAndPid(new UserName(dto.comment, dto.reviewer, dto.supervisor)));
                row[columnIndex++] = CellFactory.create(nameFormat.formatNameAndPid(new UserName(dto.owner, dto.title, dto.code)));
            } else {
                // With respondents visible, survey records show dto.name and other records show
                // dto.owner unformatted. With respondents hidden, survey records get the decoded
                // placeholder text instead.
                if (rc.getAppContext().getSettings().getReportSettings().isSurveyRespondentVisible()) {
                    row[columnIndex++] = CellFactory.create(dto.kind == ExamType.SURVEY.id ? dto.name : dto.owner);
                } else {
                    row[columnIndex++] = CellFactory.create(dto.kind == ExamType.SURVEY.id ? decodeString(-26258, -24760) : dto.owner);
                }
                // Survey records get the same placeholder in the second person cell; every other
                // record gets the owner's formatted name and PID.
                row[columnIndex++] = CellFactory.create(dto.kind == ExamType.SURVEY.id ? decodeString(-26258, -24760) : nameFormat.formatNameAndPid(new UserName(dto.owner, dto.title, dto.code)));
            }
            row[columnIndex++] = CellFactory.create(dto.type);
            row[columnIndex++] = CellFactory.create(dto.status);
            // The record's language is localized with the resource bundle's locale.
            row[columnIndex++] = CellFactory.create(dto.getLanguage().localize(rb.getLocale()));
            row[columnIndex++] = CellFactory.create(dto.category);
            row[columnIndex++] = CellFactory.create(dto.score);
            // The end date comes before the start date in the row, and both are shown in the
            // user's time zone.
            row[columnIndex++] = CellFactory.create(dto.endDate, tz);
            row[columnIndex++] = CellFactory.create(dto.startDate, tz);
            // dto.status is bound as the answer query's parameter. This call runs at least one
            // query per record, plus more for text, matrix and pair answers.
            writeSurveyAnswers(rc.getConnection(), layout, dto.status, row, rb);
            formatter.writeRow(row);
        }
    }

    /**
     * Assembles the SELECT from fixed decoded fragments. Each optional date fragment is appended
     * together with its bind value, so text and params stay in step: the master key is always
     * first, followed by fromDate and toDate only when present. For example, with only toDate set,
     * params holds the key and then toDate.
     */
    private final String buildQuery(String masterKey, Timestamp fromDate, Timestamp toDate, List<QueryParam> params, ExtendedParams ep,
                                    String visibleUser) {
        StringBuilder buf = new StringBuilder(256);
        buf.append(decodeString(-26245, 24514)).append(decodeString(-26297, -10356)).append(decodeString(-26304, -13339)).append(decodeString(-26272, 5582)).append(decodeString(-26298, 12731));
        buf.append(decodeString(-26251, -2201));
        buf.append(decodeString(-26247, -26159));
        buf.append(decodeString(-26296, 22713));
        buf.append(decodeString(-26243, 3956));
        buf.append(decodeString(-26260, -29391));
        buf.append(decodeString(-26241, -15174));
        buf.append(decodeString(-26252, -3055));
        buf.append(decodeString(-26261, 19681));
        buf.append(decodeString(-26302, -9049));
        buf.append(decodeString(-26250, -15229));
        buf.append(decodeString(-26299, -16910));
        buf.append(decodeString(-26290, 182));
        buf.append(decodeString(-26248, -12677));
        params.add(ParamBuilder.ofString(masterKey));
        if (fromDate != null) {
            buf.append(decodeString(-26270, 27141));
            params.add(ParamBuilder.ofTimestamp(fromDate));
        }
        if (toDate != null) {
            buf.append(decodeString(-26268, -7508));
            params.add(ParamBuilder.ofTimestamp(toDate));
        }
        // The extended parameters built from the report context are appended with an empty prefix;
        // this call does not receive the params list.
        Utility.appendExtendedParams(buf, "", ep);
        // The visible-user filter SQL is inlined as text between two fragments rather than bound,
        // and it is skipped entirely when blank.
        buf.append(Validate.isBlank(visibleUser) ? "" : decodeString(-26253, -404) + visibleUser + decodeString(-26269, 18523));
        // The closing fragment goes last, after all optional conditions.
        buf.append(decodeString(-26246, -11781));
        return buf.toString();
    }

    /**
     * Same structure and bind order as buildQuery, plus three extra fragments: one inside the
     * opening chain, one just before the fragment that follows the same point in buildQuery, and
     * one after the fixed block, before the date conditions. A change to a shared fragment must be
     * made in both builders.
     */
    private final String buildFilteredQuery(String masterKey, Timestamp fromDate, Timestamp toDate, List<QueryParam> params, ExtendedParams ep, String visibleUser) {
        StringBuilder buf = new StringBuilder(256);
        buf.append(decodeString(-26245, 24514)).append(decodeString(-26297, -10356)).append(decodeString(-26304, -13339)).append(decodeString(-26272, 5582)).append(decodeString(-26266, -30245)).append(decodeString(-26298, 12731));
        buf.append(decodeString(-26251, -2201));
        buf.append(decodeString(-26247, -26159));
        buf.append(decodeString(-26296, 22713));
        buf.append(decodeString(-26243, 3956));
        buf.append(decodeString(-26260, -29391));
        buf.append(decodeString(-26241, -15174));
        buf.append(decodeString(-26252, -3055));
        buf.append(decodeString(-26264, 13426));
        buf.append(decodeString(-26261, 19681));
        buf.append(decodeString(-26302, -9049));
        buf.append(decodeString(-26250, -15229));
        buf.append(decodeString(-26299, -16910));
        buf.append(decodeString(-26290, 182));
        buf.append(decodeString(-26248, -12677));
        buf.append(decodeString(-26303, 15119));
        params.add(ParamBuilder.ofString(masterKey));
        if (fromDate != null) {
            buf.append(decodeString(-26270, 27141));
            params.add(ParamBuilder.ofTimestamp(fromDate));
        }
        if (toDate != null) {
            buf.append(decodeString(-26268, -7508));
            params.add(ParamBuilder.ofTimestamp(toDate));
        }
        Utility.appendExtendedParams(buf, "", ep);
        buf.append(Validate.isBlank(visibleUser) ? "" : decodeString(-26253, -404) + visibleUser + decodeString(-26269, 18523));
        buf.append(decodeString(-26246, -11781));
        return buf.toString();
    }

    /**
     * Fills the remaining cells of row by merging the answer records for one status value with the
     * layout's column ranges, which are numbered from 1. Every range gets exactly one cell, either
     * an answer or the placeholder, so the row stays aligned with the header.
     */
    private final void writeSurveyAnswers(Connection conn, ReportLayout layout, String status, CellValue[] row,
                                          ResourceBundle rb) throws SQLException {
        String sql = decodeString(-26249, 31732);
        // The statement and result set are closed in nested finally blocks, and this includes the
        // early returns below.
        PreparedStatement pstmt = conn.prepareStatement(sql);
        try {
            pstmt.setString(1, status);
            ResultSet rs = pstmt.executeQuery();
            try {
                // After each increment, index names the range after the current one, so
                // getColumnRange(index) fetches the next range to compare.
                int index = 1;
                ColumnRange range = layout.getColumnRange(index);
                while (rs.next()) {
                    // All ranges are filled; any remaining answer records are ignored, and the
                    // finally blocks still close the result set and statement.
                    if (null == range) {
                        return;
                    }
                    index++;
                    // Result columns are read by position: section, question number, question id,
                    // question type and raw answer.
                    int sectionNo = rs.getInt(1);
                    int questionNo = rs.getInt(2);
                    String questionId = rs.getString(3);
                    int questionType = rs.getInt(4);
                    String answer = rs.getString(5);
                    // layout columns without a matching result row get the placeholder text
                    while ((range.sectionNo <= sectionNo && range.questionNo < questionNo)
                            || !questionId.equals(range.questionId)) {
                        // For example, ranges Q1, Q2 and Q3 with a single answer record for Q2
                        // give Q1 a placeholder here, Q2 the answer through writeAnswerCell, and
                        // Q3 a placeholder from the trailing loop.
                        row[columnIndex++] = CellFactory.create(rb.getString(decodeString(-26242, 2289)));
                        range = layout.getColumnRange(index);
                        // If no remaining range matches this record's question id, every remaining
                        // range gets a placeholder and the method ends here.
                        if (null == range) {
                            return;
                        }
                        index++;
                    }
                    // On a match, exactly one cell is written, and then the next range is fetched
                    // for the next record.
                    writeAnswerCell(conn, row, status, sectionNo, questionNo, questionId, questionType, answer, rb);
                    range = layout.getColumnRange(index);
                }
                // Ranges left over after the last answer record are padded with the placeholder so
                // the row reaches its full width.
                while (null != range) {
                    row[columnIndex++] = CellFactory.create(rb.getString(decodeString(-26242, 2289)));
                    index++;
                    range = layout.getColumnRange(index);
                }
            }
            finally {
                rs.close();
            }
        }
        finally {
            pstmt.close();
        }
    }

    /**
     * Renders one answer as exactly one cell, advancing columnIndex once in every branch; this
     * keeps the merge in writeSurveyAnswers aligned.
     */
    private final void writeAnswerCell(Connection conn, CellValue[] row, String status, int sectionNo, int questionNo, String questionId,
                                       int questionType, String answer, ResourceBundle rb) throws SQLException {
        // Null and non-numeric answers both end up as -1, because parseInt throws on them and the
        // exception is swallowed.
        int value = -1;
        try {
            value = Integer.parseInt(answer);
        } catch (Exception e) {
            // non-numeric answers keep the value -1
        }
        switch (questionType) {
            // For types 1 and 6, a value of 0 shows the placeholder and any other value is written
            // as a number, including -1 from a non-numeric answer. For example, answer "4" gives
            // the numeric cell 4 and answer "x" gives -1.
            case 1:
                row[columnIndex++] = value == 0 ? CellFactory.create(rb.getString(decodeString(-26242, 2289))) : CellFactory.create(value);
                break;
            case 2:
                // Type 2 maps 0 to the placeholder, 1 to one bundle label and every other value,
                // including -1, to another.
                if (value == 0) {
                    row[columnIndex++] = CellFactory.create(rb.getString(decodeString(-26242, 2289)));
                } else if (value == 1) {
                    row[columnIndex++] = CellFactory.create(rb.getString(decodeString(-26293, 23490)));
                } else {
                    row[columnIndex++] = CellFactory.create(rb.getString(decodeString(-26295, 21637)));
                }
                break;
            // Type 3 and unknown types get the same fallback label.
            case 3:
                row[columnIndex++] = CellFactory.create(rb.getString(decodeString(-26280, -9857)));
                break;
            case 4:
                // Types 4 and 5 pass their own constant, which selects the SQL in textAnswerCell.
                row[columnIndex++] = textAnswerCell(conn, status, sectionNo, questionNo, questionId, 4, rb);
                break;
            case 5:
                row[columnIndex++] = textAnswerCell(conn, status, sectionNo, questionNo, questionId, 5, rb);
                break;
            case 6:
                row[columnIndex++] = value == 0 ? CellFactory.create(rb.getString(decodeString(-26242, 2289))) : CellFactory.create(value);
                break;
            case 7:
                // Type 7 keeps the raw answer text unless it parses to 0, so non-numeric text is
                // shown as is.
                row[columnIndex++] = value == 0 ? CellFactory.create(rb.getString(decodeString(-26242, 2289))) : CellFactory.create(answer);
                break;
            case 10:
                row[columnIndex++] = matrixAnswerCell(conn, status, sectionNo, questionNo, questionId, questionType, rb);
                break;
            case 11:
                // Pair answers are looked up without the question id.
                row[columnIndex++] = pairAnswerCell(conn, status, sectionNo, questionNo, questionType, rb);
                break;
            default:
                row[columnIndex++] = CellFactory.create(rb.getString(decodeString(-26280, -9857)));
                break;
        }
    }

    /**
     * Fetches the stored text for one question of one record. The type picks one of two SQL
     * strings; the four bind values are status, section, question number and question id, in that
     * order; and only the first result row is used. Other types get a fixed decoded text without
     * touching the database.
     */
    private static final CellValue textAnswerCell(Connection conn, String status, int sectionNo, int questionNo, String questionId,
                                                  int questionType, ResourceBundle rb) throws SQLException {
        String sql;
        switch (questionType) {
            case 4:
                sql = decodeString(-26255, -22103);
                break;
            case 5:
                sql = decodeString(-26292, -15170);
                break;
            default:
                return CellFactory.create(decodeString(-26263, -13647));
        }
        PreparedStatement pstmt = conn.prepareStatement(sql);
        CellValue cell;
        try {
            pstmt.setString(1, status);
            pstmt.setInt(2, sectionNo);
            pstmt.setInt(3, questionNo);
            pstmt.setString(4, questionId);
            ResultSet rs = pstmt.executeQuery();
            try {
                String text;
                if (rs.next()) {
                    text = cleanText(rs.getString(1), rb);
                } else {
                    text = rb.getString(decodeString(-26242, 2289));
                }
                cell = CellFactory.create(text);
            }
            finally {
                rs.close();
            }
        }
        finally {
            pstmt.close();
        }
        return cell;
    }

    /**
     * Renders a matrix answer as one text cell that lists every row of the question in the
     * question's own order. Each row is followed by its matching answer's choice and detail, or by
     * a no-answer suffix. Answers whose row id is not on the question are ignored, and when there
     * are no answers at all the placeholder is returned before the question is loaded.
     */
    private static final CellValue matrixAnswerCell(Connection conn, String status, int sectionNo, int questionNo, String questionId,
                                                    int questionType, ResourceBundle rb) {
        // Any type other than 10 gets a fixed decoded text without a database call.
        if (questionType != 10) {
            return CellFactory.create(decodeString(-26263, -13647));
        }
        List answers = new SelectionQuery(conn).find(status, sectionNo, questionNo);
        if (answers.isEmpty()) {
            return CellFactory.create(rb.getString(decodeString(-26242, 2289)));
        }
        StringBuilder buf = new StringBuilder();
        MatrixQuestion question = new MatrixQuestionDao(conn).load(questionId);
        // answered records a match for the current matrix row only and is reset after each row.
        boolean answered = false;
        for (MatrixRow matrixRow : question.getRows()) {
            Iterator iterator = answers.iterator();
            while (iterator.hasNext()) {
                MatrixAnswer matrixAnswer = (MatrixAnswer) iterator.next();
                if (matrixRow.getId().equals(matrixAnswer.getRowId())) {
                    answered = true;
                    buf.append(matrixRow.getLabel()).append(decodeString(-26291, 23397)).append(matrixAnswer.getChoice())
                            .append(decodeString(-26256, 28878)).append(matrixAnswer.getDetail()).append(decodeString(-26301, 7068));
                    // Only the first answer for a row is used; later answers for the same row are
                    // skipped.
                    break;
                }
            }
            if (!answered) {
                buf.append(matrixRow.getLabel()).append(decodeString(-26294, 1381));
            }
            answered = false;
        }
        return CellFactory.create(buf.toString());
    }

    /**
     * Shows both parts of a pair joined by the same separator the matrix cells put between choice
     * and detail; a missing pair gives the placeholder.
     */
    private static final CellValue pairAnswerCell(Connection conn, String status, int sectionNo, int questionNo, int questionType,
                                                  ResourceBundle rb) {
        if (questionType != 11) {
            return CellFactory.create(decodeString(-26263, -13647));
        }
        Pair pair = new PairQuery(conn).find(status, sectionNo, questionNo);
        if (pair == null) {
            return CellFactory.create(rb.getString(decodeString(-26242, 2289)));
        }
        // String concatenation renders each part with toString, or as the text "null" for a null
        // part.
        return CellFactory.create("" + pair.first + decodeString(-26256, 28878) + pair.second + "");
    }

    /**
     * Blank text becomes the placeholder. Otherwise line feeds and carriage returns become spaces
     * so a multi-line answer stays on one line; for example, a, carriage return, line feed, b
     * becomes "a  b" with two spaces.
     */
    private static final String cleanText(String text, ResourceBundle rb) {
        if (Validate.isBlank(text)) {
            return rb.getString(decodeString(-26242, 2289));
        }
        return StringUtils.replace(StringUtils.replace(StringUtils.replace(text, "\n", " "), "\r", " "), "", " ");
    }

    /**
     * Looks up one row by master key and returns true only when that row exists and its first
     * column equals 6. Any exception, including a failed prepare, is logged with the master key
     * and turns into false.
     */
    private final boolean isSurvey(Connection conn, String masterKey) {
        String sql = decodeString(-26289, 17686);
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, masterKey);
            rs = pstmt.executeQuery();
            return rs.next() && rs.getInt(1) == 6;
        } catch (Exception e) {
            BaseLogger.getDefaultLogger().error(decodeString(-26267, -7623) + masterKey + "" + e.toString());
            return false;
        } finally {
            ResourceUtil.close(rs);
            ResourceUtil.close(pstmt);
        }
    }

    /**
     * Returns the decoded text for a table entry, decoding it on the first request and serving the
     * cached, interned string afterwards. Once a slot is filled, the key argument is no longer
     * consulted, so a later call with the same id but a different key still returns the first
     * result.
     */
    private static String decodeString(int id, int key) {
        // The id is XORed with a constant and cut to its low 16 bits to give the table index,
        // which must fall within the 49 slots.
        int index = (id ^ 0xffff9968) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int seed;
            // The low byte of the entry's first character selects the seed; that first character
            // is itself decoded by the loop below.
            switch (chars[0] & 0xff) {
                case 0: seed = 40; break;
                case 1: seed = 1; break;
                case 2: seed = 98; break;
                case 3: seed = 11; break;
                case 4: seed = 239; break;
                case 5: seed = 67; break;
                case 6: seed = 44; break;
                case 7: seed = 95; break;
                case 8: seed = 250; break;
                case 9: seed = 194; break;
                case 10: seed = 179; break;
                case 11: seed = 3; break;
                case 12: seed = 90; break;
                case 13: seed = 218; break;
                case 14: seed = 226; break;
                case 15: seed = 162; break;
                case 16: seed = 7; break;
                case 17: seed = 139; break;
                case 18: seed = 47; break;
                case 19: seed = 56; break;
                case 20: seed = 96; break;
                case 21: seed = 251; break;
                case 22: seed = 150; break;
                case 23: seed = 215; break;
                case 24: seed = 60; break;
                case 25: seed = 70; break;
                case 26: seed = 177; break;
                case 27: seed = 152; break;
                case 28: seed = 38; break;
                case 29: seed = 73; break;
                case 30: seed = 46; break;
                case 31: seed = 190; break;
                case 32: seed = 231; break;
                case 33: seed = 172; break;
                case 34: seed = 171; break;
                case 35: seed = 105; break;
                case 36: seed = 84; break;
                case 37: seed = 89; break;
                case 38: seed = 130; break;
                case 39: seed = 81; break;
                case 40: seed = 45; break;
                case 41: seed = 229; break;
                case 42: seed = 126; break;
                case 43: seed = 242; break;
                case 44: seed = 63; break;
                case 45: seed = 252; break;
                case 46: seed = 211; break;
                case 47: seed = 186; break;
                case 48: seed = 64; break;
                case 49: seed = 48; break;
                case 50: seed = 87; break;
                case 51: seed = 58; break;
                case 52: seed = 160; break;
                case 53: seed = 24; break;
                case 54: seed = 180; break;
                case 55: seed = 157; break;
                case 56: seed = 197; break;
                case 57: seed = 184; break;
                case 58: seed = 23; break;
                case 59: seed = 233; break;
                case 60: seed = 119; break;
                case 61: seed = 10; break;
                case 62: seed = 169; break;
                case 63: seed = 248; break;
                case 64: seed = 9; break;
                case 65: seed = 128; break;
                case 66: seed = 145; break;
                case 67: seed = 86; break;
                case 68: seed = 109; break;
                case 69: seed = 164; break;
                case 70: seed = 137; break;
                case 71: seed = 85; break;
                case 72: seed = 193; break;
                case 73: seed = 108; break;
                case 74: seed = 35; break;
                case 75: seed = 221; break;
                case 76: seed = 83; break;
                case 77: seed = 181; break;
                case 78: seed = 132; break;
                case 79: seed = 203; break;
                case 80: seed = 102; break;
                case 81: seed = 148; break;
                case 82: seed = 247; break;
                case 83: seed = 192; break;
                case 84: seed = 14; break;
                case 85: seed = 168; break;
                case 86: seed = 188; break;
                case 87: seed = 59; break;
                case 88: seed = 122; break;
                case 89: seed = 57; break;
                case 90: seed = 39; break;
                case 91: seed = 101; break;
                case 92: seed = 154; break;
                case 93: seed = 123; break;
                case 94: seed = 196; break;
                case 95: seed = 240; break;
                case 96: seed = 227; break;
                case 97: seed = 195; break;
                case 98: seed = 42; break;
                case 99: seed = 255; break;
                case 100: seed = 224; break;
                case 101: seed = 129; break;
                case 102: seed = 241; break;
                case 103: seed = 72; break;
                case 104: seed = 167; break;
                case 105: seed = 253; break;
                case 106: seed = 78; break;
                case 107: seed = 156; break;
                case 108: seed = 107; break;
                case 109: seed = 112; break;
                case 110: seed = 208; break;
                case 111: seed = 159; break;
                case 112: seed = 34; break;
                case 113: seed = 217; break;
                case 114: seed = 143; break;
                case 115: seed = 68; break;
                case 116: seed = 161; break;
                case 117: seed = 92; break;
                case 118: seed = 17; break;
                case 119: seed = 22; break;
                case 120: seed = 243; break;
                case 121: seed = 182; break;
                case 122: seed = 111; break;
                case 123: seed = 133; break;
                case 124: seed = 245; break;
                case 125: seed = 74; break;
                case 126: seed = 115; break;
                case 127: seed = 228; break;
                case 128: seed = 33; break;
                case 129: seed = 100; break;
                case 130: seed = 5; break;
                case 131: seed = 127; break;
                case 132: seed = 178; break;
                case 133: seed = 135; break;
                case 134: seed = 236; break;
                case 135: seed = 191; break;
                case 136: seed = 136; break;
                case 137: seed = 244; break;
                case 138: seed = 29; break;
                case 139: seed = 21; break;
                case 140: seed = 114; break;
                case 141: seed = 37; break;
                case 142: seed = 77; break;
                case 143: seed = 6; break;
                case 144: seed = 2; break;
                case 145: seed = 54; break;
                case 146: seed = 120; break;
                case 147: seed = 12; break;
                case 148: seed = 71; break;
                case 149: seed = 138; break;
                case 150: seed = 43; break;
                case 151: seed = 66; break;
                case 152: seed = 185; break;
                case 153: seed = 173; break;
                case 154: seed = 121; break;
                case 155: seed = 147; break;
                case 156: seed = 142; break;
                case 157: seed = 31; break;
                case 158: seed = 249; break;
                case 159: seed = 82; break;
                case 160: seed = 110; break;
                case 161: seed = 62; break;
                case 162: seed = 158; break;
                case 163: seed = 200; break;
                case 164: seed = 213; break;
                case 165: seed = 134; break;
                case 166: seed = 61; break;
                case 167: seed = 32; break;
                case 168: seed = 8; break;
                case 169: seed = 49; break;
                case 170: seed = 246; break;
                case 171: seed = 234; break;
                case 172: seed = 52; break;
                case 173: seed = 26; break;
                case 174: seed = 91; break;
                case 175: seed = 153; break;
                case 176: seed = 198; break;
                case 177: seed = 13; break;
                case 178: seed = 88; break;
                case 179: seed = 209; break;
                case 180: seed = 222; break;
                case 181: seed = 214; break;
                case 182: seed = 165; break;
                case 183: seed = 254; break;
                case 184: seed = 55; break;
                case 185: seed = 20; break;
                case 186: seed = 69; break;
                case 187: seed = 187; break;
                case 188: seed = 163; break;
                case 189: seed = 75; break;
                case 190: seed = 232; break;
                case 191: seed = 155; break;
                case 192: seed = 175; break;
                case 193: seed = 15; break;
                case 194: seed = 51; break;
                case 195: seed = 201; break;
                case 196: seed = 117; break;
                case 197: seed = 104; break;
                case 198: seed = 204; break;
                case 199: seed = 79; break;
                case 200: seed = 141; break;
                case 201: seed = 225; break;
                case 202: seed = 189; break;
                case 203: seed = 0; break;
                case 204: seed = 183; break;
                case 205: seed = 118; break;
                case 206: seed = 113; break;
                case 207: seed = 199; break;
                case 208: seed = 124; break;
                case 209: seed = 146; break;
                case 210: seed = 230; break;
                case 211: seed = 166; break;
                case 212: seed = 19; break;
                case 213: seed = 223; break;
                case 214: seed = 238; break;
                case 215: seed = 80; break;
                case 216: seed = 131; break;
                case 217: seed = 65; break;
                case 218: seed = 97; break;
                case 219: seed = 28; break;
                case 220: seed = 216; break;
                case 221: seed = 202; break;
                case 222: seed = 27; break;
                case 223: seed = 140; break;
                case 224: seed = 212; break;
                case 225: seed = 50; break;
                case 226: seed = 36; break;
                case 227: seed = 16; break;
                case 228: seed = 4; break;
                case 229: seed = 76; break;
                case 230: seed = 237; break;
                case 231: seed = 30; break;
                case 232: seed = 144; break;
                case 233: seed = 210; break;
                case 234: seed = 25; break;
                case 235: seed = 207; break;
                case 236: seed = 41; break;
                case 237: seed = 103; break;
                case 238: seed = 174; break;
                case 239: seed = 219; break;
                case 240: seed = 125; break;
                case 241: seed = 220; break;
                case 242: seed = 205; break;
                case 243: seed = 93; break;
                case 244: seed = 235; break;
                case 245: seed = 18; break;
                case 246: seed = 170; break;
                case 247: seed = 106; break;
                case 248: seed = 151; break;
                case 249: seed = 176; break;
                case 250: seed = 149; break;
                case 251: seed = 99; break;
                case 252: seed = 53; break;
                case 253: seed = 206; break;
                case 254: seed = 116; break;
                default: seed = 94; break;
            }
            // The key's low byte minus the seed, wrapped into 0 to 255, is the starting key for
            // even positions. For example, a low byte of 10 with seed 40 gives -30, which wraps to
            // 226.
            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The odd-position key comes from bits 8 to 15 of key in the same way, so only the low
            // 16 bits of key matter.
            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // even and odd positions use separate rolling keys fed by the decoded characters
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // The 8-bit key is rotated right by three and mixed with the character just
                    // decoded, then masked to a byte. Each position therefore depends on every
                    // earlier character of the same parity, so decoding has to run front to back.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // The result is stored in its slot so later calls skip the decoding work.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

}
