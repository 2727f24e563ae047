package com.lorlator.newreports.generators;

import com.lorlator.A.jdbc.ParameterBuilder;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.objects.ObjectType;
import com.lorlator.graph.SqlParameter;
import com.lorlator.appl.layout.grid.GridLayout;
import com.lorlator.appl.layout.grid.ColumnValue;
import com.lorlator.appl.assessment.HtmlWriter;
import com.lorlator.appl.assessment.ColumnDefinition;
import com.lorlator.appl.assessment.query.RoleQueryDao;
import com.lorlator.appl.assessment.query.PairQueryDao;
import com.lorlator.appl.assessment.AssessmentType;
import com.lorlator.appl.assessment.AttemptStatus;
import com.lorlator.appl.report.wizard.ReportWizardError;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.layout.grid.column.ColumnLabelDao;
import com.lorlator.db.RowMapper;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.formatters.SpreadsheetOutputFormatter;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.JdbcUtils;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.cell.CellFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public final class GeneratorR309 implements ReportGenerator
{
    private static final String emptyValueKey;
    private static final String defaultValueKey;
    private static final String valueOneKey;
    private static final String otherValueKey;
    private final OutputFormatter formatter;
    private int columnIndex;
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    static {
        // Unpacks the string table: each chunk is prefixed by its length and masked with a rotating key.
        final String[] decoded = new String[49];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\t';
        int position = -1;
        int key = 57;
        boolean secondBlock = false;
        while (true) {
            position++;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do {
                final int mask;
                switch (i % 7) {
                    case 0:
                        mask = 96;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 13;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    case 4:
                        mask = 123;
                        break;
                    case 5:
                        mask = 209;
                        break;
                    default:
                        mask = 205;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0003';
            position = -1;
            key = 69;
            secondBlock = true;
        }
        encryptedStrings = decoded;
        decryptedStrings = new String[49];
        valueOneKey = decrypt(26024, 25549);
        defaultValueKey = decrypt(26009, 13600);
        otherValueKey = decrypt(26003, 6486);
        emptyValueKey = decrypt(26012, -20091);
    }

    public GeneratorR309(final OutputFormatter formatter) {
        this.formatter = formatter;
    }
    
    @Override
    public final void generate(final ReportContext context) throws SQLException, ReportWizardException {
        final HttpServletRequest request = context.getRequest();
        final Connection connection = context.getConnection();
        final ResourceBundle bundle = context.getBundle();
        final NameFormat nameFormat = context.getNameFormat();
        final TimeZone timeZone = context.getUser().getTimeZone();
        final String surveyId = Utility.readTrimmedParam(ReportOptionsKey.SURVEY_ID.toString(), request);
        final Timestamp fromTimestamp = EKPDate.getTimestamp(ReportOptionsKey.FROM_DATE.toString(), request, context.getCalendarFactory());
        final Timestamp toTimestamp = EKPDate.getDayEndTimestamp(ReportOptionsKey.TO_DATE.toString(), request, context.getCalendarFactory());
        final HtmlWriter htmlWriter = new HtmlWriter(connection, bundle, surveyId);
        // Spreadsheet output is limited to 255 columns unless the formatter allows more.
        if (htmlWriter.getHeaders().length > 255 && this.formatter instanceof SpreadsheetOutputFormatter && !((SpreadsheetOutputFormatter)this.formatter).supportsManyColumns()) {
            throw new ReportWizardException(ReportWizardError.COLUMN_NUMBER_EXCEEDS_LIMIT);
        }
        this.formatter.writeHeader(bundle.getString(decrypt(26039, 28438)), bundle.getString(decrypt(26021, 13511)), htmlWriter.getHeaders());
        this.formatter.writeCriteria(context.getParameterSummary(decrypt(26013, -32392)));
        this.formatter.startRows();
        final List<RowDto> rows = this.queryRows(connection, surveyId, fromTimestamp, toTimestamp, context.getContextManager(), context.getUserId(), context);
        this.writeRows(context, rows, nameFormat, htmlWriter, timeZone);
        this.formatter.finish();
    }
    
    List<RowDto> queryRows(final Connection connection, final String surveyId, final Timestamp fromTimestamp, final Timestamp toTimestamp, final ContextManager contextManager, final String userId, final ReportContext context) {
        final Utility.ExtendedParams propsParams = Utility.buildExtendedParams(context);
        final int sort = ReportGeneratorConstants.isSort();
        final String userGroupId = contextManager.getPermittedObjectPool(userId, connection).getCondition(ObjectType.VISIBLE_USER);
        final ResourceBundle bundle = context.getBundle();
        String newQuery;
        final List<SqlParameter> params = new ArrayList<SqlParameter>();
        if (this.hasSpecialRows(connection, surveyId)) {
            newQuery = this.buildSurveyQueryWithOrder(surveyId, fromTimestamp, toTimestamp, params, propsParams, userGroupId);
            if (sort == 0) {
                newQuery = this.buildSurveyQuery(surveyId, fromTimestamp, toTimestamp, params, propsParams, userGroupId);
            }
        }
        else {
            newQuery = this.buildSurveyQuery(surveyId, fromTimestamp, toTimestamp, params, propsParams, userGroupId);
        }
        final ResultRowMapper mapper = new ResultRowMapper(this, bundle);
        return QueryRunner.queryForList(decrypt(26014, -4302), connection, newQuery, mapper, params.toArray(new SqlParameter[0]));
    }
    
    private final void writeRows(final ReportContext context, final List<RowDto> rows, final NameFormat fmt, final HtmlWriter writer, final TimeZone userTimeZone) throws SQLException {
        final int sort = ReportGeneratorConstants.isSort();
        final ResourceBundle bundle = context.getBundle();
        for (final RowDto dto : rows) {
            this.columnIndex = 0;
            final CellValue[] cells = new CellValue[writer.getColumnCount()];
            cells[this.columnIndex++] = CellFactory.text(dto.label);
            final boolean supervisor = dto.sectionType == AssessmentType.SUPERVISOR_ASSESSMENT.getValue();
            if (!supervisor) {
                if (context.getContextManager().getSettings().getReportSettings().isDetailShown()) {
                    cells[this.columnIndex++] = CellFactory.text((dto.sectionType == AssessmentType.SURVEY.getValue()) ? dto.alternateLabel : dto.userId);
                    if (sort == 0) {
                        cells[this.columnIndex++] = CellFactory.text((dto.sectionType == AssessmentType.SURVEY.getValue()) ? decrypt(26022, -28605) : dto.userId);
                    }
                }
                else {
                    cells[this.columnIndex++] = CellFactory.text((dto.sectionType == AssessmentType.SURVEY.getValue()) ? decrypt(26022, -28605) : dto.userId);
                }
                cells[this.columnIndex++] = CellFactory.text((dto.sectionType == AssessmentType.SURVEY.getValue()) ? decrypt(26022, -28605) : fmt.formatNameAndPid(new UserName(dto.userId, dto.firstName, dto.lastName)));
            }
            if (supervisor || sort == 0) {
                cells[this.columnIndex++] = CellFactory.text(fmt.formatNameAndPid(new UserName(dto.reviewerId, dto.reviewerFirstName, dto.reviewerLastName)));
                cells[this.columnIndex++] = CellFactory.text(fmt.formatNameAndPid(new UserName(dto.userId, dto.firstName, dto.lastName)));
            }
            cells[this.columnIndex++] = CellFactory.text(dto.title);
            cells[this.columnIndex++] = CellFactory.text(dto.linkId);
            cells[this.columnIndex++] = CellFactory.text(dto.getStatus().localize(bundle.getLocale()));
            cells[this.columnIndex++] = CellFactory.text(dto.result);
            cells[this.columnIndex++] = CellFactory.text(dto.remarks);
            cells[this.columnIndex++] = CellFactory.date(dto.startTime, userTimeZone);
            cells[this.columnIndex++] = CellFactory.date(dto.endTime, userTimeZone);
            this.writeSummaryRows(context.getConnection(), writer, dto.linkId, cells, bundle);
            this.formatter.writeRow(cells);
            if (sort == 0) {
                break;
            }
        }
    }
    
    private final String buildSurveyQuery(final String surveyId, final Timestamp fromTimestamp, final Timestamp toTimestamp, final List<SqlParameter> params, final Utility.ExtendedParams propsParams, final String userGroupId) {
        final StringBuilder sql = new StringBuilder(256);
        sql.append(decrypt(26001, 28458)).append(decrypt(26034, -13668)).append(decrypt(26018, 27942)).append(decrypt(26000, -15243)).append(decrypt(26038, -21059));
        sql.append(decrypt(26033, -354));
        sql.append(decrypt(26027, 26182));
        sql.append(decrypt(26031, -30057));
        sql.append(decrypt(26019, -14610));
        sql.append(decrypt(26004, -13668));
        sql.append(decrypt(26017, 29555));
        sql.append(decrypt(26023, 20354));
        sql.append(decrypt(26006, -8983));
        sql.append(decrypt(26030, 32164));
        sql.append(decrypt(26002, -18229));
        sql.append(decrypt(26028, -10854));
        sql.append(decrypt(26010, 15899));
        sql.append(decrypt(26041, 23562));
        params.add(ParameterBuilder.ofString(surveyId));
        if (fromTimestamp != null) {
            sql.append(decrypt(26040, 28202));
            params.add(ParameterBuilder.ofTimestamp(fromTimestamp));
        }
        if (toTimestamp != null) {
            sql.append(decrypt(26035, 9214));
            params.add(ParameterBuilder.ofTimestamp(toTimestamp));
        }
        Utility.appendExtendedParams(sql, "", propsParams);
        sql.append(Validate.isBlank(userGroupId) ? "" : (decrypt(26025, 10882) + userGroupId + decrypt(26020, 8548)));
        sql.append(decrypt(26007, 32363));
        return sql.toString();
    }
    
    private final String buildSurveyQueryWithOrder(final String surveyId, final Timestamp fromTimestamp, final Timestamp toTimestamp, final List<SqlParameter> params, final Utility.ExtendedParams propsParams, final String userGroupId) {
        final StringBuilder sql = new StringBuilder(256);
        sql.append(decrypt(26001, 28458)).append(decrypt(26034, -13668)).append(decrypt(26018, 27942)).append(decrypt(26000, -15243)).append(decrypt(26032, -30315)).append(decrypt(26038, -21059));
        sql.append(decrypt(26033, -354));
        sql.append(decrypt(26027, 26182));
        sql.append(decrypt(26031, -30057));
        sql.append(decrypt(26019, -14610));
        sql.append(decrypt(26004, -13668));
        sql.append(decrypt(26017, 29555));
        sql.append(decrypt(26023, 20354));
        sql.append(decrypt(26026, -8194));
        sql.append(decrypt(26006, -8983));
        sql.append(decrypt(26030, 32164));
        sql.append(decrypt(26002, -18229));
        sql.append(decrypt(26028, -10854));
        sql.append(decrypt(26010, 15899));
        sql.append(decrypt(26041, 23562));
        sql.append(decrypt(25994, -26216));
        params.add(ParameterBuilder.ofString(surveyId));
        if (fromTimestamp != null) {
            sql.append(decrypt(26040, 28202));
            params.add(ParameterBuilder.ofTimestamp(fromTimestamp));
        }
        if (toTimestamp != null) {
            sql.append(decrypt(26035, 9214));
            params.add(ParameterBuilder.ofTimestamp(toTimestamp));
        }
        Utility.appendExtendedParams(sql, "", propsParams);
        sql.append(Validate.isBlank(userGroupId) ? "" : (decrypt(26025, 10882) + userGroupId + decrypt(26020, 8548)));
        sql.append(decrypt(26007, 32363));
        return sql.toString();
    }
    
    private final void writeSummaryRows(final Connection conn, final HtmlWriter summaryRows, final String linkId, final CellValue[] cells, final ResourceBundle bundle) throws SQLException {
        final String query = decrypt(26046, 14845);
        final int sort = ReportGeneratorConstants.isSort();
        final PreparedStatement ps = conn.prepareStatement(query);
        try {
            ps.setString(1, linkId);
            final ResultSet rs = ps.executeQuery();
            try {
                int index = 1;
                ColumnDefinition summaryRow = summaryRows.getColumn(index);
                while (rs.next()) {
                    if (summaryRow == null) {
                        return;
                    }
                    ++index;
                    final int type = rs.getInt(1);
                    final int sectionEnrollmentId = rs.getInt(2);
                    final String itemId = rs.getString(3);
                    final int valueType = rs.getInt(4);
                    final String meta = rs.getString(5);
                    while (true) {
                        // Summary columns without a matching answer row get an empty cell.
                        if (summaryRow.type <= type && summaryRow.sectionEnrollmentId < sectionEnrollmentId || !itemId.equals(summaryRow.itemId)) {
                            cells[this.columnIndex++] = CellFactory.text(bundle.getString(GeneratorR309.emptyValueKey));
                            summaryRow = summaryRows.getColumn(index);
                            if (summaryRow == null) {
                                return;
                            }
                            ++index;
                            if (sort != 0) {
                                continue;
                            }
                        }
                        this.writeCellValues(conn, cells, linkId, type, sectionEnrollmentId, itemId, valueType, meta, bundle);
                        summaryRow = summaryRows.getColumn(index);
                        break;
                    }
                    if (sort == 0) {
                        break;
                    }
                }
                while (summaryRow != null) {
                    cells[this.columnIndex++] = CellFactory.text(bundle.getString(GeneratorR309.emptyValueKey));
                    ++index;
                    summaryRow = summaryRows.getColumn(index);
                    if (sort == 0) {
                        return;
                    }
                }
            }
            finally {
                rs.close();
            }
        }
        finally {
            ps.close();
        }
    }
    
    private final void writeCellValues(final Connection conn, final CellValue[] cells, final String linkId, final int type, final int sectionEnrollmentId, final String itemId, final int valueType, final String value, final ResourceBundle bundle) throws SQLException {
        final int sort = ReportGeneratorConstants.isSort();
        int iVal = -1;
        try {
            iVal = Integer.parseInt(value);
        }
        catch (Exception ex) {}
        switch (valueType) {
            case 1: {
                cells[this.columnIndex++] = (iVal == 0) ? CellFactory.text(bundle.getString(decrypt(26012, -20091))) : CellFactory.number(iVal);
                if (sort != 0) {
                    return;
                }
            }
            case 2: {
                if (iVal == 0) {
                    cells[this.columnIndex++] = CellFactory.text(bundle.getString(decrypt(26012, -20091)));
                    if (sort != 0) {
                        return;
                    }
                }
                if (iVal == 1) {
                    cells[this.columnIndex++] = CellFactory.text(bundle.getString(decrypt(26024, 25549)));
                    if (sort != 0) {
                        return;
                    }
                }
                cells[this.columnIndex++] = CellFactory.text(bundle.getString(decrypt(26003, 6486)));
                if (sort != 0) {
                    return;
                }
            }
            case 3: {
                cells[this.columnIndex++] = CellFactory.text(bundle.getString(decrypt(26009, 13600)));
                if (sort != 0) {
                    return;
                }
            }
            case 4: {
                cells[this.columnIndex++] = lookupCell(conn, linkId, type, sectionEnrollmentId, itemId, 4, bundle);
                if (sort != 0) {
                    return;
                }
            }
            case 5: {
                cells[this.columnIndex++] = lookupCell(conn, linkId, type, sectionEnrollmentId, itemId, 5, bundle);
                if (sort != 0) {
                    return;
                }
            }
            case 6: {
                cells[this.columnIndex++] = (iVal != 0) ? CellFactory.number(iVal) : CellFactory.text(bundle.getString(decrypt(26012, -20091)));
                if (sort != 0) {
                    return;
                }
            }
            case 7: {
                cells[this.columnIndex++] = (iVal != 0) ? CellFactory.text(value) : CellFactory.text(bundle.getString(decrypt(26012, -20091)));
                if (sort != 0) {
                    return;
                }
            }
            case 10: {
                cells[this.columnIndex++] = buildMultiValueCell(conn, linkId, type, sectionEnrollmentId, itemId, valueType, bundle);
                if (sort != 0) {
                    return;
                }
            }
            case 11: {
                cells[this.columnIndex++] = buildPairCell(conn, linkId, type, sectionEnrollmentId, valueType, bundle);
                if (sort != 0) {
                    return;
                }
            }
            default: {
                cells[this.columnIndex++] = CellFactory.text(bundle.getString(decrypt(26009, 13600)));
            }
        }
    }
    
    private static final CellValue lookupCell(final Connection conn, final String linkId, final int type, final int sectionEnrollmentId, final String itemId, final int valueType, final ResourceBundle bundle) throws SQLException {
        final int sort = ReportGeneratorConstants.isSort();
        String query = null;
        switch (valueType) {
            case 4: {
                query = decrypt(26043, 26964);
                if (sort != 0) {
                    break;
                }
            }
            case 5: {
                query = decrypt(26044, -12870);
                if (sort != 0) {
                    break;
                }
            }
            default: {
                return CellFactory.text(decrypt(26036, 7845));
            }
        }
        final PreparedStatement ps = conn.prepareStatement(query);
        try {
            ps.setString(1, linkId);
            ps.setInt(2, type);
            ps.setInt(3, sectionEnrollmentId);
            ps.setString(4, itemId);
            final ResultSet rs = ps.executeQuery();
            try {
                String sVal;
                if (rs.next()) {
                    sVal = formatText(rs.getString(1), bundle);
                }
                else {
                    sVal = bundle.getString(GeneratorR309.emptyValueKey);
                }
                return CellFactory.text(sVal);
            }
            finally {
                rs.close();
            }
        }
        finally {
            ps.close();
        }
    }
    
    private static final CellValue buildMultiValueCell(final Connection conn, final String linkId, final int type, final int sectionEnrollmentId, final String summaryAssignmentId, final int valueType, final ResourceBundle bundle) {
        final int sort = ReportGeneratorConstants.isSort();
        if (valueType != 10) {
            return CellFactory.text(decrypt(26036, 7845));
        }
        final List<ColumnValue> values = new RoleQueryDao(conn).findValues(linkId, type, sectionEnrollmentId);
        if (values.isEmpty()) {
            return CellFactory.text(bundle.getString(GeneratorR309.emptyValueKey));
        }
        final StringBuilder sb = new StringBuilder();
        boolean found = false;
        final ColumnLabelDao pageDao = new ColumnLabelDao(conn);
        final GridLayout pl = pageDao.load(summaryAssignmentId);
        for (final com.lorlator.appl.layout.grid.ColumnDefinition summaryItem : pl.getSlots()) {
            // Only the first answer matching a layout item is written.
            for (final ColumnValue value : values) {
                if (summaryItem.getKey().equals(value.getKey())) {
                    found = true;
                    sb.append(summaryItem.getLabel()).append(decrypt(26005, -11076)).append(value.getValue()).append(decrypt(26037, 25243)).append(value.getDetail()).append(decrypt(26045, -20394));
                    if (sort != 0) {
                        break;
                    }
                }
                if (sort == 0) {
                    break;
                }
            }
            if (!found) {
                sb.append(summaryItem.getLabel()).append(decrypt(26008, 4728));
            }
            found = false;
            if (sort == 0) {
                break;
            }
        }
        return CellFactory.text(sb.toString());
    }
    
    private static final CellValue buildPairCell(final Connection conn, final String linkId, final int type, final int sectionEnrollmentId, final int valueType, final ResourceBundle bundle) {
        if (valueType != 11) {
            return CellFactory.text(decrypt(26036, 7845));
        }
        final PairQueryDao dao = new PairQueryDao(conn);
        final Pair pair = dao.findPair(linkId, type, sectionEnrollmentId);
        if (pair == null) {
            return CellFactory.text(bundle.getString(GeneratorR309.emptyValueKey));
        }
        return CellFactory.text("" + pair.first + decrypt(26037, 25243) + pair.second + "");
    }
    
    private static final String formatText(final String text, final ResourceBundle bundle) {
        if (Validate.isBlank(text)) {
            return bundle.getString(GeneratorR309.emptyValueKey);
        }
        return StringUtils.replace(StringUtils.replace(StringUtils.replace(text, "\n", " "), "\r", " "), "", " ");
    }
    
    private final boolean hasSpecialRows(final Connection conn, final String linkId) {
        final String sql = decrypt(26011, 10742);
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            statement = conn.prepareStatement(sql);
            statement.setString(1, linkId);
            rs = statement.executeQuery();
            return rs.next() && rs.getInt(1) == 6;
        }
        catch (Exception e) {
            LoggerFactory.getLogger().error(decrypt(26016, 27736) + linkId + "" + e.toString());
        }
        finally {
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeStatement(statement);
        }
        return false;
    }
    
    // Decrypts and caches an entry of the string table.
    private static String decrypt(final int key, final int param) {
        final int sk = (key ^ 0x65BA) & 0xFFFF;
        if (decryptedStrings[sk] == null) {
            final char[] c = encryptedStrings[sk].toCharArray();
            int xor;
            switch (c[0] & 0xFF) {
                case 0:
                    xor = 209;
                    break;
                case 1:
                    xor = 128;
                    break;
                case 2:
                    xor = 13;
                    break;
                case 3:
                    xor = 131;
                    break;
                case 4:
                    xor = 253;
                    break;
                case 5:
                    xor = 115;
                    break;
                case 6:
                    xor = 75;
                    break;
                case 7:
                    xor = 0;
                    break;
                case 8:
                    xor = 166;
                    break;
                case 9:
                    xor = 194;
                    break;
                case 10:
                    xor = 40;
                    break;
                case 11:
                    xor = 79;
                    break;
                case 12:
                    xor = 39;
                    break;
                case 13:
                    xor = 66;
                    break;
                case 14:
                    xor = 78;
                    break;
                case 15:
                    xor = 27;
                    break;
                case 16:
                    xor = 42;
                    break;
                case 17:
                    xor = 121;
                    break;
                case 18:
                    xor = 82;
                    break;
                case 19:
                    xor = 111;
                    break;
                case 20:
                    xor = 100;
                    break;
                case 21:
                    xor = 120;
                    break;
                case 22:
                    xor = 87;
                    break;
                case 23:
                    xor = 204;
                    break;
                case 24:
                    xor = 250;
                    break;
                case 25:
                    xor = 139;
                    break;
                case 26:
                    xor = 151;
                    break;
                case 27:
                    xor = 163;
                    break;
                case 28:
                    xor = 196;
                    break;
                case 29:
                    xor = 247;
                    break;
                case 30:
                    xor = 31;
                    break;
                case 31:
                    xor = 24;
                    break;
                case 32:
                    xor = 178;
                    break;
                case 33:
                    xor = 152;
                    break;
                case 34:
                    xor = 142;
                    break;
                case 35:
                    xor = 133;
                    break;
                case 36:
                    xor = 23;
                    break;
                case 37:
                    xor = 89;
                    break;
                case 38:
                    xor = 60;
                    break;
                case 39:
                    xor = 30;
                    break;
                case 40:
                    xor = 52;
                    break;
                case 41:
                    xor = 155;
                    break;
                case 42:
                    xor = 81;
                    break;
                case 43:
                    xor = 197;
                    break;
                case 44:
                    xor = 208;
                    break;
                case 45:
                    xor = 135;
                    break;
                case 46:
                    xor = 187;
                    break;
                case 47:
                    xor = 90;
                    break;
                case 48:
                    xor = 252;
                    break;
                case 49:
                    xor = 221;
                    break;
                case 50:
                    xor = 122;
                    break;
                case 51:
                    xor = 201;
                    break;
                case 52:
                    xor = 226;
                    break;
                case 53:
                    xor = 116;
                    break;
                case 54:
                    xor = 181;
                    break;
                case 55:
                    xor = 149;
                    break;
                case 56:
                    xor = 46;
                    break;
                case 57:
                    xor = 5;
                    break;
                case 58:
                    xor = 58;
                    break;
                case 59:
                    xor = 123;
                    break;
                case 60:
                    xor = 114;
                    break;
                case 61:
                    xor = 255;
                    break;
                case 62:
                    xor = 34;
                    break;
                case 63:
                    xor = 213;
                    break;
                case 64:
                    xor = 55;
                    break;
                case 65:
                    xor = 177;
                    break;
                case 66:
                    xor = 173;
                    break;
                case 67:
                    xor = 254;
                    break;
                case 68:
                    xor = 93;
                    break;
                case 69:
                    xor = 73;
                    break;
                case 70:
                    xor = 148;
                    break;
                case 71:
                    xor = 51;
                    break;
                case 72:
                    xor = 240;
                    break;
                case 73:
                    xor = 70;
                    break;
                case 74:
                    xor = 251;
                    break;
                case 75:
                    xor = 188;
                    break;
                case 76:
                    xor = 19;
                    break;
                case 77:
                    xor = 99;
                    break;
                case 78:
                    xor = 101;
                    break;
                case 79:
                    xor = 159;
                    break;
                case 80:
                    xor = 218;
                    break;
                case 81:
                    xor = 186;
                    break;
                case 82:
                    xor = 16;
                    break;
                case 83:
                    xor = 9;
                    break;
                case 84:
                    xor = 86;
                    break;
                case 85:
                    xor = 235;
                    break;
                case 86:
                    xor = 80;
                    break;
                case 87:
                    xor = 217;
                    break;
                case 88:
                    xor = 14;
                    break;
                case 89:
                    xor = 156;
                    break;
                case 90:
                    xor = 223;
                    break;
                case 91:
                    xor = 95;
                    break;
                case 92:
                    xor = 108;
                    break;
                case 93:
                    xor = 137;
                    break;
                case 94:
                    xor = 227;
                    break;
                case 95:
                    xor = 2;
                    break;
                case 96:
                    xor = 233;
                    break;
                case 97:
                    xor = 112;
                    break;
                case 98:
                    xor = 157;
                    break;
                case 99:
                    xor = 143;
                    break;
                case 100:
                    xor = 103;
                    break;
                case 101:
                    xor = 65;
                    break;
                case 102:
                    xor = 144;
                    break;
                case 103:
                    xor = 222;
                    break;
                case 104:
                    xor = 193;
                    break;
                case 105:
                    xor = 171;
                    break;
                case 106:
                    xor = 189;
                    break;
                case 107:
                    xor = 25;
                    break;
                case 108:
                    xor = 215;
                    break;
                case 109:
                    xor = 203;
                    break;
                case 110:
                    xor = 74;
                    break;
                case 111:
                    xor = 53;
                    break;
                case 112:
                    xor = 158;
                    break;
                case 113:
                    xor = 183;
                    break;
                case 114:
                    xor = 54;
                    break;
                case 115:
                    xor = 248;
                    break;
                case 116:
                    xor = 118;
                    break;
                case 117:
                    xor = 237;
                    break;
                case 118:
                    xor = 69;
                    break;
                case 119:
                    xor = 170;
                    break;
                case 120:
                    xor = 76;
                    break;
                case 121:
                    xor = 63;
                    break;
                case 122:
                    xor = 59;
                    break;
                case 123:
                    xor = 96;
                    break;
                case 124:
                    xor = 56;
                    break;
                case 125:
                    xor = 32;
                    break;
                case 126:
                    xor = 182;
                    break;
                case 127:
                    xor = 134;
                    break;
                case 128:
                    xor = 145;
                    break;
                case 129:
                    xor = 91;
                    break;
                case 130:
                    xor = 224;
                    break;
                case 131:
                    xor = 236;
                    break;
                case 132:
                    xor = 102;
                    break;
                case 133:
                    xor = 146;
                    break;
                case 134:
                    xor = 113;
                    break;
                case 135:
                    xor = 190;
                    break;
                case 136:
                    xor = 11;
                    break;
                case 137:
                    xor = 216;
                    break;
                case 138:
                    xor = 84;
                    break;
                case 139:
                    xor = 141;
                    break;
                case 140:
                    xor = 199;
                    break;
                case 141:
                    xor = 165;
                    break;
                case 142:
                    xor = 127;
                    break;
                case 143:
                    xor = 125;
                    break;
                case 144:
                    xor = 57;
                    break;
                case 145:
                    xor = 175;
                    break;
                case 146:
                    xor = 241;
                    break;
                case 147:
                    xor = 136;
                    break;
                case 148:
                    xor = 154;
                    break;
                case 149:
                    xor = 231;
                    break;
                case 150:
                    xor = 198;
                    break;
                case 151:
                    xor = 18;
                    break;
                case 152:
                    xor = 179;
                    break;
                case 153:
                    xor = 71;
                    break;
                case 154:
                    xor = 150;
                    break;
                case 155:
                    xor = 140;
                    break;
                case 156:
                    xor = 124;
                    break;
                case 157:
                    xor = 104;
                    break;
                case 158:
                    xor = 12;
                    break;
                case 159:
                    xor = 210;
                    break;
                case 160:
                    xor = 21;
                    break;
                case 161:
                    xor = 229;
                    break;
                case 162:
                    xor = 232;
                    break;
                case 163:
                    xor = 184;
                    break;
                case 164:
                    xor = 219;
                    break;
                case 165:
                    xor = 242;
                    break;
                case 166:
                    xor = 206;
                    break;
                case 167:
                    xor = 147;
                    break;
                case 168:
                    xor = 7;
                    break;
                case 169:
                    xor = 72;
                    break;
                case 170:
                    xor = 8;
                    break;
                case 171:
                    xor = 36;
                    break;
                case 172:
                    xor = 176;
                    break;
                case 173:
                    xor = 97;
                    break;
                case 174:
                    xor = 161;
                    break;
                case 175:
                    xor = 132;
                    break;
                case 176:
                    xor = 43;
                    break;
                case 177:
                    xor = 28;
                    break;
                case 178:
                    xor = 68;
                    break;
                case 179:
                    xor = 167;
                    break;
                case 180:
                    xor = 67;
                    break;
                case 181:
                    xor = 37;
                    break;
                case 182:
                    xor = 45;
                    break;
                case 183:
                    xor = 212;
                    break;
                case 184:
                    xor = 64;
                    break;
                case 185:
                    xor = 129;
                    break;
                case 186:
                    xor = 207;
                    break;
                case 187:
                    xor = 62;
                    break;
                case 188:
                    xor = 35;
                    break;
                case 189:
                    xor = 3;
                    break;
                case 190:
                    xor = 244;
                    break;
                case 191:
                    xor = 110;
                    break;
                case 192:
                    xor = 44;
                    break;
                case 193:
                    xor = 94;
                    break;
                case 194:
                    xor = 174;
                    break;
                case 195:
                    xor = 164;
                    break;
                case 196:
                    xor = 47;
                    break;
                case 197:
                    xor = 83;
                    break;
                case 198:
                    xor = 29;
                    break;
                case 199:
                    xor = 1;
                    break;
                case 200:
                    xor = 33;
                    break;
                case 201:
                    xor = 41;
                    break;
                case 202:
                    xor = 214;
                    break;
                case 203:
                    xor = 61;
                    break;
                case 204:
                    xor = 107;
                    break;
                case 205:
                    xor = 15;
                    break;
                case 206:
                    xor = 192;
                    break;
                case 207:
                    xor = 38;
                    break;
                case 208:
                    xor = 126;
                    break;
                case 209:
                    xor = 172;
                    break;
                case 210:
                    xor = 200;
                    break;
                case 211:
                    xor = 106;
                    break;
                case 212:
                    xor = 10;
                    break;
                case 213:
                    xor = 48;
                    break;
                case 214:
                    xor = 185;
                    break;
                case 215:
                    xor = 245;
                    break;
                case 216:
                    xor = 50;
                    break;
                case 217:
                    xor = 49;
                    break;
                case 218:
                    xor = 249;
                    break;
                case 219:
                    xor = 109;
                    break;
                case 220:
                    xor = 6;
                    break;
                case 221:
                    xor = 246;
                    break;
                case 222:
                    xor = 88;
                    break;
                case 223:
                    xor = 20;
                    break;
                case 224:
                    xor = 180;
                    break;
                case 225:
                    xor = 98;
                    break;
                case 226:
                    xor = 4;
                    break;
                case 227:
                    xor = 239;
                    break;
                case 228:
                    xor = 205;
                    break;
                case 229:
                    xor = 77;
                    break;
                case 230:
                    xor = 117;
                    break;
                case 231:
                    xor = 191;
                    break;
                case 232:
                    xor = 220;
                    break;
                case 233:
                    xor = 92;
                    break;
                case 234:
                    xor = 22;
                    break;
                case 235:
                    xor = 26;
                    break;
                case 236:
                    xor = 225;
                    break;
                case 237:
                    xor = 234;
                    break;
                case 238:
                    xor = 17;
                    break;
                case 239:
                    xor = 160;
                    break;
                case 240:
                    xor = 169;
                    break;
                case 241:
                    xor = 230;
                    break;
                case 242:
                    xor = 243;
                    break;
                case 243:
                    xor = 119;
                    break;
                case 244:
                    xor = 105;
                    break;
                case 245:
                    xor = 85;
                    break;
                case 246:
                    xor = 162;
                    break;
                case 247:
                    xor = 238;
                    break;
                case 248:
                    xor = 228;
                    break;
                case 249:
                    xor = 153;
                    break;
                case 250:
                    xor = 211;
                    break;
                case 251:
                    xor = 195;
                    break;
                case 252:
                    xor = 138;
                    break;
                case 253:
                    xor = 202;
                    break;
                case 254:
                    xor = 130;
                    break;
                default:
                    xor = 168;
                    break;
            }
            final int feed = xor;
            int s0 = (param & 0xFF) - feed;
            if (s0 < 0) {
                s0 += 256;
            }
            int s2 = ((param & 0xFFFF) >>> 8) - feed;
            if (s2 < 0) {
                s2 += 256;
            }
            for (int i = 0; i < c.length; ++i) {
                if (i % 2 == 0) {
                    c[i] = (char) (c[i] ^ s0);
                    s0 = (s0 >>> 3 | s0 << 5);
                    s0 = ((s0 ^ c[i]) & 0xFF);
                }
                else {
                    c[i] = (char) (c[i] ^ s2);
                    s2 = (s2 >>> 3 | s2 << 5);
                    s2 = ((s2 ^ c[i]) & 0xFF);
                }
            }
            decryptedStrings[sk] = new String(c).intern();
        }
        return decryptedStrings[sk];
    }

    /**
     * A row of the report: the attempt, its user and reviewer, as ResultRowMapper reads them.
     */
    static final class RowDto {
        String label;
        int sectionType;
        String alternateLabel;
        String userId;
        String firstName;
        String lastName;
        String reviewerId;
        String reviewerFirstName;
        String reviewerLastName;
        String title;
        String linkId;
        AttemptStatus status;
        String result;
        String remarks;
        Timestamp startTime;
        Timestamp endTime;

        AttemptStatus getStatus() {
            return status;
        }
    }

    /**
     * Reads a row of the survey query.
     */
    static final class ResultRowMapper implements RowMapper<RowDto> {
        final ResourceBundle bundle;
        final GeneratorR309 generator;
        private static final String columnName;

        // decodes the column label once when the class is loaded
        static {
            char[] chars = "".toCharArray();
            int length = chars.length;
            int index = 0;
            boolean decode = length <= 1;

            while(true) {
                if(decode) {
                    int mask;
                    switch(index % 7) {
                    case 0:
                        mask = 79;
                        break;
                    case 1:
                        mask = 193;
                        break;
                    case 2:
                        mask = 5;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    case 4:
                        mask = 181;
                        break;
                    case 5:
                        mask = 35;
                        break;
                    default:
                        mask = 244;
                    }

                    chars[index] = (char)(chars[index] ^ (215 ^ mask));
                    ++index;
                    decode = false;
                } else {
                    if(length <= index) {
                        columnName = (new String(chars)).intern();
                        break;
                    }

                    decode = true;
                }
            }
        }

        ResultRowMapper(final GeneratorR309 generator, final ResourceBundle bundle) {
            this.generator = generator;
            this.bundle = bundle;
        }

        @Override
        public RowDto mapRow(final ResultSet rs) throws SQLException {
            final RowDto dto = new RowDto();
            dto.userId = rs.getString(1);
            dto.firstName = rs.getString(2);
            dto.linkId = rs.getString(3);
            dto.title = rs.getString(4);
            dto.status = AttemptStatus.fromValue(rs.getInt(5));
            dto.result = Float.toString(rs.getFloat(6));
            dto.startTime = rs.getTimestamp(8);
            dto.reviewerId = rs.getString(10);
            dto.reviewerFirstName = rs.getString(11);
            dto.endTime = rs.getTimestamp(12);
            dto.sectionType = rs.getInt(13);
            dto.remarks = rs.getString(14);
            dto.label = rs.getString(columnName);
            if (dto.sectionType == AssessmentType.SUPERVISOR_ASSESSMENT.getValue()) {
                dto.reviewerId = rs.getString(17);
                dto.reviewerFirstName = rs.getString(18);
                dto.remarks = rs.getString(19);
            }
            return dto;
        }
    }
}
