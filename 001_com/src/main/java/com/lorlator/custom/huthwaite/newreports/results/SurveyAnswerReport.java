package com.lorlator.custom.huthwaite.newreports.results;

import com.lorlator.appl.assessment.AssessmentType;
import com.lorlator.appl.assessment.query.PairQueryDao;
import com.lorlator.appl.assessment.query.RoleQueryDao;
import com.lorlator.appl.layout.grid.ColumnDefinition;
import com.lorlator.appl.layout.grid.ColumnValue;
import com.lorlator.appl.layout.grid.GridLayout;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.dao.appl.layout.grid.column.ColumnLabelDao;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.Utility.ExtendedParams;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class SurveyAnswerReport implements ReportGenerator {
    
    private static final String placeholderText;
    
    private final OutputFormatter formatter;
    
    private String reportOption;
    private Timestamp startDate;
    private Timestamp endDate;
    private String organizationName = "";
    
    private int columnIndex;

    public SurveyAnswerReport(OutputFormatter formatter) {
        this.formatter = formatter;
    }
    
    @Override
    public final void generate(ReportContext reportContext) throws SQLException, ReportWizardException {
        
        HttpServletRequest request = reportContext.getRequest();
        Connection conn = reportContext.getConnection();
        
        final ResourceBundle resources = reportContext.getBundle();
        final NameFormat nameFormat = reportContext.getNameFormat();
        final TimeZone targetTimeZone = reportContext.getUser().getTimeZone();
        
        reportOption = Utility.readTrimmedParam(ReportOptionsKey.ASSESSMENT_ID.toString(), request);
        
        startDate = EKPDate.getTimestamp(ReportOptionsKey.START_DATE.toString(), request, reportContext.getCalendarFactory());
        endDate = EKPDate.getDayEndTimestamp(ReportOptionsKey.END_DATE.toString(), request, reportContext.getCalendarFactory());
        
        final ReportColumns reportColumns = new ReportColumns(conn, resources, reportOption);
        
        formatter.startReport(
                resources.getString(decodeString(291, 3107)),
                resources.getString(decodeString(287, -27967)),
                reportColumns.getHeaders());
        
        formatter.writeCriteria(reportContext.getParameterSummary(decodeString(264, 28702)));
        
        final ExtendedParams extendedParams = Utility.buildExtendedParams(reportContext);
        
        formatter.startBody();
        
        if (hasSurveyFlag(conn, reportOption)) {
            formatter.writeMessage(resources.getString(decodeString(256, 26774)));
            return;
        } else {
            final Organization2 organization = Organization2.load(reportContext.getContextManager(),
                                                 reportContext.getConnection(), reportContext.getUser().getOrganizationId());
            if (organization != null) {
                organizationName = organization.getName();
            }
        }
        
        PreparedStatement pstmt = conn.prepareStatement(buildQuery(extendedParams));
        
        try {
            
            writeRows(pstmt, nameFormat, reportColumns, targetTimeZone);
            
        } finally {
            pstmt.close();
            formatter.finish();
        }
    }
    
    private void writeRows(final PreparedStatement pstmt,
                           final NameFormat nameFormat,
                           final ReportColumns reportColumns,
                           final TimeZone targetTimeZone) throws SQLException {
        
        int paramIndex = 1;
        pstmt.setString(paramIndex++, organizationName);
        if (startDate != null) {
            pstmt.setTimestamp(paramIndex++, startDate);
        }
        if (endDate != null) {
            pstmt.setTimestamp(paramIndex, endDate);
        }
        
        ResultSet rs = pstmt.executeQuery();
        
        try {
            
            if (rs.next()) {
                
                do {
                    
                    columnIndex = 0;
                    
                    CellValue[] row = new CellValue[reportColumns.getColumnCount()];
                    
                    final String personId = rs.getString(2);
                    final String surname = rs.getString(3);
                    final String forename = rs.getString(4);
                    final String middleName = rs.getString(5);
                    final float score = rs.getFloat(6);
                    final Timestamp completed = rs.getTimestamp(8);
                    
                    final String assessmentId = rs.getString(10);
                    final String answerId = rs.getString(11);
                    final Timestamp started = rs.getTimestamp(12);
                    
                    final int answerTypeId = rs.getInt(13);
                    
                    final String displayStyle = rs.getString(14);
                    
                    row[columnIndex++] = CellFactory.of(displayStyle);
                    row[columnIndex++] = CellFactory.of(answerId);
                    row[columnIndex++] = CellFactory.of(
                            (answerTypeId == AssessmentType.SURVEY.getValue()) ? decodeString(263, -28091) :
                                nameFormat.formatName(new PersonName(answerId, surname, personId)));
                    row[columnIndex++] = CellFactory.of(forename);
                    row[columnIndex++] = CellFactory.of(assessmentId);
                    row[columnIndex++] = CellFactory.of(middleName);
                    row[columnIndex++] = CellFactory.of(score);
                    row[columnIndex++] = CellFactory.of(started, targetTimeZone);
                    row[columnIndex++] = CellFactory.of(completed, targetTimeZone);
                    
                    fillAnswers(pstmt.getConnection(), reportColumns, assessmentId, row);
                    
                    formatter.writeRow(row);
                    
                } while (rs.next());
                
            }
            
        } finally {
            rs.close();
        }
    }
    

    private String buildQuery(final ExtendedParams params) {
        
        final StringBuilder sql = new StringBuilder(256);
        
        // the option is written into the statement text, so quotes are doubled
        final String escapedOption = StringUtils.replace(reportOption, "'", "''");
        
        sql.append(decodeString(274, -22359)).append(decodeString(273, -15170))
           .append(decodeString(283, 25977)).append(decodeString(278, 6592));
        
        sql.append(decodeString(275, 30756));
        
        sql.append(decodeString(281, -22445));
        
        sql.append(decodeString(267, 23546));
        
        sql.append(decodeString(268, -27293));
        
        sql.append(decodeString(262, 1708));
        
        sql.append(decodeString(266, 8620));
        
        sql.append(decodeString(257, 6132));
        
        sql.append(decodeString(269, 25763)).append(escapedOption).append(decodeString(265, -6059));
        
        sql.append(decodeString(288, 5041));
        
        sql.append(decodeString(261, -21731)).append(escapedOption).append(decodeString(265, -6059));
        
        sql.append(decodeString(259, -2277));
        
        sql.append(decodeString(260, 1185));
                      
        sql.append(decodeString(289, 2542));
        
        if (startDate != null) {
            sql.append(decodeString(294, -17633));
        }
        if (endDate != null) {
            sql.append(decodeString(293, 4887));
        }
        
        Utility.appendExtendedParams(sql, "", params);
        
        sql.append(decodeString(282, -28688));
        
        return sql.toString();
    }
    
    private void fillAnswers(final Connection conn,
                             final ReportColumns reportColumns,
                             final String answerId,
                             final CellValue[] row) throws SQLException {
        
        PreparedStatement pstmt1 = conn.prepareStatement(decodeString(292, 18687));
        
        try {
            pstmt1.setString(1, answerId);
            ResultSet rs = pstmt1.executeQuery();
            
            try {
                int loop = 1;
                int answerTypeId;
                int answerId1;
                int configId;
                String configTemplate;
                String defaultAnswerValue;
                
                ReportRow dataRow = reportColumns.getRow(loop);
                
                while(rs.next() && (dataRow != null)) {
                    
                    loop++;
                    
                    answerTypeId = rs.getInt(1);
                    answerId1    = rs.getInt(2);
                    configTemplate = rs.getString(3);
                    configId     = rs.getInt(4);
                    defaultAnswerValue = rs.getString(5);
                    
                    // columns without a matching answer get the empty value
                    while ((dataRow.itemType <= answerTypeId && dataRow.itemId < answerId1)
                           || !configTemplate.equals(dataRow.configTemplate)) {
                            
                        row[columnIndex++] = CellFactory.of(decodeString(280, -27885));
                        
                        dataRow = reportColumns.getRow(loop);
                        if (dataRow == null) {
                            return;
                        }
                        
                        loop++;
                            
                    }
                    
                    lookupValue(conn,
                                row,
                                answerId,
                                answerTypeId,
                                answerId1,
                                configTemplate,
                                configId,
                                defaultAnswerValue);
                    
                    dataRow = reportColumns.getRow(loop);
                    
                }
                
                // complete trailing Items
                while ((dataRow != null)) {
                    
                    row[columnIndex++] = CellFactory.of(decodeString(280, -27885));
                    
                    loop++;
                    
                    dataRow = reportColumns.getRow(loop);
                    
                }
                
            } finally {
                rs.close();
            }
        } finally {
            pstmt1.close();
        }
    }
    
    private void lookupValue(final Connection conn,
                             final CellValue[] row,
                             final String answerId,
                             final int answerTypeId,
                             final int answerId1,
                             final String configTemplate,
                             final int configId,
                             final String defaultAnswerValue) throws SQLException {
        
        int value = -1;
        
        try {
            value = Integer.parseInt(defaultAnswerValue);
        } catch (Exception e1) {
            // if its not a valid int dont worry about it
        }

        
        switch (configId) {
            case 1:
            case 6:
                if (value == 0) {
                    row[columnIndex++] = CellFactory.of(decodeString(280, -27885));
                } else {
                    row[columnIndex++] = CellFactory.of(value);
                }
                break;
            case 2:
                if (value == 0) {
                    row[columnIndex++] = CellFactory.of(decodeString(280, -27885));
                } else if (value == 1){
                    row[columnIndex++] = CellFactory.of(decodeString(271, 29579));
                } else {
                    row[columnIndex++] = CellFactory.of(decodeString(284, -23072));
                }
                break;
            case 3:
                row[columnIndex++] = CellFactory.of(decodeString(290, 4090));
                break;
            case 4:
                row[columnIndex++] = queryAnswerText(conn, answerId, answerTypeId, answerId1, configTemplate, 4);
                break;
            case 5:
                row[columnIndex++] = queryAnswerText(conn, answerId, answerTypeId, answerId1, configTemplate, 5);
                break;
            case 7:
                if (value == 0) {
                    row[columnIndex++] = CellFactory.of(decodeString(280, -27885));
                } else {
                    row[columnIndex++] = CellFactory.of(defaultAnswerValue);
                }
                break;
            case 10:
                row[columnIndex++] = joinAnswers(conn, answerId, answerTypeId, answerId1, configTemplate, configId);
                break;
            case 11:
                row[columnIndex++] = pairValue(conn, answerId, answerTypeId, answerId1, configId);
                break;
            default:
                row[columnIndex++] = CellFactory.of(decodeString(290, 4090));
                break;

        }
        
    }
    
    private static final CellValue queryAnswerText(final Connection conn,
                                                   final String answerId,
                                                   final int answerTypeId,
                                                   final int answerId1,
                                                   final String configTemplate,
                                                   final int configId) throws SQLException {
        
        final String lookupSql;
        
        switch(configId) {
            case 4:
                lookupSql = decodeString(279, -7551);
                break;
            case 5:
                lookupSql = decodeString(258, 10827);
                break;
            default:
                return CellFactory.of(decodeString(295, -31928)); 
        }
        
        PreparedStatement pstmt = conn.prepareStatement(lookupSql);
        
        try {
            pstmt.setString(1, answerId);
            pstmt.setInt(2, answerTypeId);
            pstmt.setInt(3, answerId1);
            pstmt.setString(4, configTemplate);
            
            ResultSet rs = pstmt.executeQuery();
            
            try {
                if (rs.next()) {
                    final String stringValue = rs.getString(1);
                    return CellFactory.of(cleanText(stringValue));
                }
            } finally {
                rs.close();
            }
        } finally {
            pstmt.close();
        }
        
        return CellFactory.of(decodeString(280, -27885));
    }
    
    private static final CellValue joinAnswers(final Connection conn,
                                               final String answerId,
                                               final int answerTypeId,
                                               final int answerId1,
                                               final String configTemplate,
                                               final int configId) {
        
        if (configId != 10) {
            return CellFactory.of(decodeString(295, -31928));
        }
        
        List<ColumnValue> answers = (new RoleQueryDao(conn))
                .findValues(answerId, answerTypeId, answerId1);
        
        if (answers.isEmpty()) {
            return CellFactory.of(decodeString(280, -27885));
        }
        
        StringBuilder buffer = new StringBuilder();
        
        boolean match = false;
        
        final GridLayout grid = (new ColumnLabelDao(conn)).load(configTemplate);
        
        for (ColumnDefinition column: grid.getSlots()) {
            
            for (ColumnValue answer: answers) {
                
                if (column.getKey().equals(answer.getKey())) {
                    match = true;
                    buffer.append(column.getLabel()).append(decodeString(272, 8562)).append(answer.getValue())
                          .append(decodeString(276, 8099)).append(answer.getDetail()).append(decodeString(286, 11042));
                    break;
                }
                
            }
            
            if (!match) {
                buffer.append(column.getLabel()).append(decodeString(285, 29991));
            }
            
            match = false;
            
        }
        
        return CellFactory.of(buffer.toString());
    }
    
    private static final CellValue pairValue(final Connection conn,
                                             final String answerId,
                                             final int answerTypeId,
                                             final int answerId1,
                                             final int configId) {
        
        if (configId != 11) {
            return CellFactory.of(decodeString(295, -31928));
        }
        
        final Pair mapping = new PairQueryDao(conn).findPair(answerId, answerTypeId, answerId1);
        
        if (mapping == null) {
            return CellFactory.of(decodeString(280, -27885));
        }
        
        return CellFactory.of(new StringBuilder(20).append(mapping.first).append(decodeString(276, 8099))
                                                   .append(mapping.second)
                                                   .toString());
    }
    
    private static final String cleanText(final String value) {
        
        if (Validate.isBlank(value)) {
            return decodeString(280, -27885);
        }
        
        String result = StringUtils.replace(value, "\n", " ");
        result = StringUtils.replace(result, "\r", " ");
        return StringUtils.replace(result, "", " ");
    }
    
    private static final boolean hasSurveyFlag(final Connection conn,
                                               final String reportOption) throws SQLException {
        
        try (PreparedStatement pstmt = conn.prepareStatement(decodeString(277, 3699))) {
            
            pstmt.setString(1, reportOption);
            
            try (ResultSet rs = pstmt.executeQuery()) {
                
                while (rs.next()) {
                    if (rs.getInt(1) == 2) {
                        return true;
                    }
                }
                
            }
        }
        
        return false;
        
    }
    
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;
    static {
        String[] initializer = new String[40];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u000f';
        int key = 203;
        boolean lastPart = false;
        int position = -1;
        // each part is a run of length-prefixed chunks, masked with the part key and a seven-step pattern
        while (true) {
            position++;
            char[] ca = data.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do {
                int key2;
                switch (i % 7) {
                    case 0: key2 = 141; break;
                    case 1: key2 = 29; break;
                    case 2: key2 = 167; break;
                    case 3: key2 = 72; break;
                    case 4: key2 = 2; break;
                    case 5: key2 = 9; break;
                    default: key2 = 7; break;
                }
                ca[i] = (char) (ca[i] ^ (key ^ key2));
                i++;
            } while (i < ca.length);
            initializer[count++] = new String(ca).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0018';
            key = 182;
            lastPart = true;
            position = -1;
        }
        encodedStrings = initializer;
        decodedStrings = new String[40];
        placeholderText = decodeString(270, 20860);
    }
    
    // strings are decoded on first use and cached
    private static String decodeString(int id, int sz) {
        final int index = (id ^ 0x106) & 0xFFFF;
        if (decodedStrings[index] == null) {
            final char[] ca = encodedStrings[index].toCharArray();
            int key1;
            switch (ca[0] & 0xFF) {
                case 0: key1 = 231; break;
                case 1: key1 = 28; break;
                case 2: key1 = 180; break;
                case 3: key1 = 56; break;
                case 4: key1 = 109; break;
                case 5: key1 = 203; break;
                case 6: key1 = 17; break;
                case 7: key1 = 202; break;
                case 8: key1 = 246; break;
                case 9: key1 = 19; break;
                case 10: key1 = 10; break;
                case 11: key1 = 139; break;
                case 12: key1 = 128; break;
                case 13: key1 = 38; break;
                case 14: key1 = 125; break;
                case 15: key1 = 18; break;
                case 16: key1 = 169; break;
                case 17: key1 = 164; break;
                case 18: key1 = 195; break;
                case 19: key1 = 63; break;
                case 20: key1 = 105; break;
                case 21: key1 = 124; break;
                case 22: key1 = 5; break;
                case 23: key1 = 196; break;
                case 24: key1 = 51; break;
                case 25: key1 = 218; break;
                case 26: key1 = 30; break;
                case 27: key1 = 91; break;
                case 28: key1 = 171; break;
                case 29: key1 = 174; break;
                case 30: key1 = 176; break;
                case 31: key1 = 75; break;
                case 32: key1 = 253; break;
                case 33: key1 = 145; break;
                case 34: key1 = 131; break;
                case 35: key1 = 111; break;
                case 36: key1 = 101; break;
                case 37: key1 = 143; break;
                case 38: key1 = 228; break;
                case 39: key1 = 45; break;
                case 40: key1 = 199; break;
                case 41: key1 = 61; break;
                case 42: key1 = 186; break;
                case 43: key1 = 234; break;
                case 44: key1 = 191; break;
                case 45: key1 = 27; break;
                case 46: key1 = 178; break;
                case 47: key1 = 44; break;
                case 48: key1 = 100; break;
                case 49: key1 = 154; break;
                case 50: key1 = 163; break;
                case 51: key1 = 65; break;
                case 52: key1 = 25; break;
                case 53: key1 = 156; break;
                case 54: key1 = 79; break;
                case 55: key1 = 252; break;
                case 56: key1 = 107; break;
                case 57: key1 = 134; break;
                case 58: key1 = 205; break;
                case 59: key1 = 2; break;
                case 60: key1 = 250; break;
                case 61: key1 = 71; break;
                case 62: key1 = 150; break;
                case 63: key1 = 232; break;
                case 64: key1 = 239; break;
                case 65: key1 = 55; break;
                case 66: key1 = 102; break;
                case 67: key1 = 73; break;
                case 68: key1 = 146; break;
                case 69: key1 = 254; break;
                case 70: key1 = 243; break;
                case 71: key1 = 9; break;
                case 72: key1 = 85; break;
                case 73: key1 = 93; break;
                case 74: key1 = 68; break;
                case 75: key1 = 87; break;
                case 76: key1 = 96; break;
                case 77: key1 = 82; break;
                case 78: key1 = 33; break;
                case 79: key1 = 74; break;
                case 80: key1 = 16; break;
                case 81: key1 = 23; break;
                case 82: key1 = 98; break;
                case 83: key1 = 95; break;
                case 84: key1 = 211; break;
                case 85: key1 = 50; break;
                case 86: key1 = 140; break;
                case 87: key1 = 175; break;
                case 88: key1 = 194; break;
                case 89: key1 = 84; break;
                case 90: key1 = 77; break;
                case 91: key1 = 248; break;
                case 92: key1 = 39; break;
                case 93: key1 = 197; break;
                case 94: key1 = 170; break;
                case 95: key1 = 148; break;
                case 96: key1 = 132; break;
                case 97: key1 = 118; break;
                case 98: key1 = 193; break;
                case 99: key1 = 4; break;
                case 100: key1 = 177; break;
                case 101: key1 = 179; break;
                case 102: key1 = 251; break;
                case 103: key1 = 212; break;
                case 104: key1 = 201; break;
                case 105: key1 = 32; break;
                case 106: key1 = 64; break;
                case 107: key1 = 226; break;
                case 108: key1 = 206; break;
                case 109: key1 = 78; break;
                case 110: key1 = 14; break;
                case 111: key1 = 31; break;
                case 112: key1 = 86; break;
                case 113: key1 = 183; break;
                case 114: key1 = 198; break;
                case 115: key1 = 247; break;
                case 116: key1 = 241; break;
                case 117: key1 = 152; break;
                case 118: key1 = 97; break;
                case 119: key1 = 112; break;
                case 120: key1 = 88; break;
                case 121: key1 = 108; break;
                case 122: key1 = 142; break;
                case 123: key1 = 22; break;
                case 124: key1 = 240; break;
                case 125: key1 = 173; break;
                case 126: key1 = 138; break;
                case 127: key1 = 136; break;
                case 128: key1 = 103; break;
                case 129: key1 = 208; break;
                case 130: key1 = 36; break;
                case 131: key1 = 187; break;
                case 132: key1 = 90; break;
                case 133: key1 = 161; break;
                case 134: key1 = 83; break;
                case 135: key1 = 46; break;
                case 136: key1 = 210; break;
                case 137: key1 = 67; break;
                case 138: key1 = 106; break;
                case 139: key1 = 66; break;
                case 140: key1 = 81; break;
                case 141: key1 = 53; break;
                case 142: key1 = 219; break;
                case 143: key1 = 172; break;
                case 144: key1 = 237; break;
                case 145: key1 = 26; break;
                case 146: key1 = 181; break;
                case 147: key1 = 162; break;
                case 148: key1 = 54; break;
                case 149: key1 = 117; break;
                case 150: key1 = 215; break;
                case 151: key1 = 24; break;
                case 152: key1 = 43; break;
                case 153: key1 = 227; break;
                case 154: key1 = 37; break;
                case 155: key1 = 116; break;
                case 156: key1 = 155; break;
                case 157: key1 = 200; break;
                case 158: key1 = 12; break;
                case 159: key1 = 114; break;
                case 160: key1 = 217; break;
                case 161: key1 = 62; break;
                case 162: key1 = 57; break;
                case 163: key1 = 40; break;
                case 164: key1 = 137; break;
                case 165: key1 = 167; break;
                case 166: key1 = 80; break;
                case 167: key1 = 213; break;
                case 168: key1 = 130; break;
                case 169: key1 = 220; break;
                case 170: key1 = 58; break;
                case 171: key1 = 76; break;
                case 172: key1 = 21; break;
                case 173: key1 = 151; break;
                case 174: key1 = 72; break;
                case 175: key1 = 242; break;
                case 176: key1 = 245; break;
                case 177: key1 = 99; break;
                case 178: key1 = 29; break;
                case 179: key1 = 13; break;
                case 180: key1 = 182; break;
                case 181: key1 = 249; break;
                case 182: key1 = 127; break;
                case 183: key1 = 158; break;
                case 184: key1 = 121; break;
                case 185: key1 = 168; break;
                case 186: key1 = 214; break;
                case 187: key1 = 166; break;
                case 188: key1 = 255; break;
                case 189: key1 = 225; break;
                case 190: key1 = 47; break;
                case 191: key1 = 230; break;
                case 192: key1 = 149; break;
                case 193: key1 = 235; break;
                case 194: key1 = 123; break;
                case 195: key1 = 192; break;
                case 196: key1 = 233; break;
                case 197: key1 = 0; break;
                case 198: key1 = 120; break;
                case 199: key1 = 113; break;
                case 200: key1 = 6; break;
                case 201: key1 = 238; break;
                case 202: key1 = 49; break;
                case 203: key1 = 222; break;
                case 204: key1 = 48; break;
                case 205: key1 = 236; break;
                case 206: key1 = 204; break;
                case 207: key1 = 244; break;
                case 208: key1 = 92; break;
                case 209: key1 = 153; break;
                case 210: key1 = 165; break;
                case 211: key1 = 35; break;
                case 212: key1 = 135; break;
                case 213: key1 = 126; break;
                case 214: key1 = 216; break;
                case 215: key1 = 69; break;
                case 216: key1 = 8; break;
                case 217: key1 = 184; break;
                case 218: key1 = 20; break;
                case 219: key1 = 1; break;
                case 220: key1 = 189; break;
                case 221: key1 = 190; break;
                case 222: key1 = 141; break;
                case 223: key1 = 159; break;
                case 224: key1 = 185; break;
                case 225: key1 = 89; break;
                case 226: key1 = 157; break;
                case 227: key1 = 207; break;
                case 228: key1 = 160; break;
                case 229: key1 = 209; break;
                case 230: key1 = 52; break;
                case 231: key1 = 147; break;
                case 232: key1 = 41; break;
                case 233: key1 = 223; break;
                case 234: key1 = 3; break;
                case 235: key1 = 133; break;
                case 236: key1 = 129; break;
                case 237: key1 = 221; break;
                case 238: key1 = 115; break;
                case 239: key1 = 110; break;
                case 240: key1 = 188; break;
                case 241: key1 = 94; break;
                case 242: key1 = 122; break;
                case 243: key1 = 11; break;
                case 244: key1 = 224; break;
                case 245: key1 = 60; break;
                case 246: key1 = 104; break;
                case 247: key1 = 34; break;
                case 248: key1 = 119; break;
                case 249: key1 = 59; break;
                case 250: key1 = 42; break;
                case 251: key1 = 144; break;
                case 252: key1 = 7; break;
                case 253: key1 = 229; break;
                case 254: key1 = 70; break;
                default: key1 = 15; break;
            }
            int ka = (sz & 0xFF) - key1;
            if (ka < 0) ka += 256;
            int kb = ((sz & 0xFFFF) >>> 8) - key1;
            if (kb < 0) kb += 256;
            for (int k = 0; k < ca.length; k++) {
                if (k % 2 == 0) {
                    ca[k] = (char) (ca[k] ^ ka);
                    ka = ((ka >>> 3 | ka << 5) ^ ca[k]) & 0xFF;
                } else {
                    ca[k] = (char) (ca[k] ^ kb);
                    kb = ((kb >>> 3 | kb << 5) ^ ca[k]) & 0xFF;
                }
            }
            decodedStrings[index] = new String(ca).intern();
        }
        
        return decodedStrings[index];
    }
}
