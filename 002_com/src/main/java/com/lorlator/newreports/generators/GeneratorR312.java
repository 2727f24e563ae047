package com.lorlator.newreports.generators;

import com.google.common.collect.Lists;
import com.lorlator.database.QueryExecutor;
import com.lorlator.objects.ObjectType;
import com.lorlator.db.BooleanQuery2;
import com.lorlator.db.QueryParam;
import com.lorlator.appl.advert.QuestionTypes;
import com.lorlator.appl.advert.ScoreFormat;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.dynamicattributes.AttributeCategory2;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.Placeholders;
import com.lorlator.dao.SqlBuilder;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.reportOptionsKey.QuestionPools;
import com.lorlator.newreports.reportOptionsKey.QuestionStatus;
import com.lorlator.queries.cache.LocalizedValues;
import com.lorlator.util.BoolStrings;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.view.catalog.data.CatalogDataLoader;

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

    public static final String HEADER;
    private final OutputFormatter formatter;
    private static final int FIXED_COLUMNS = 45;
    private static int columnOffset = 20;
    private int extraColumnCount;
    private int maxAttributeCount;
    private int dynamicAttributeCount;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Unpacks the string table: two packed blocks of length-prefixed chunks,
    // each chunk masked with a block key and a position-dependent value.
    static {
        String[] strings = new String[90];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\f';
        int position = -1;
        int key = 162;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 234;
                    break;
                case 1:
                    mask = 56;
                    break;
                case 2:
                    mask = 182;
                    break;
                case 3:
                    mask = 206;
                    break;
                case 4:
                    mask = 96;
                    break;
                case 5:
                    mask = 3;
                    break;
                default:
                    mask = 156;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
            } else if (!lastBlock) {
                packed = "";
                packedLength = "".length();
                chunkLength = '\u000e';
                position = -1;
                key = 220;
                lastBlock = true;
            } else {
                break;
            }
        }
        encodedStrings = strings;
        decodedStrings = new String[90];
        HEADER = decode(27622, -3034);
    }

    public GeneratorR312(OutputFormatter formatter) {
        this.formatter = formatter;
    }

    // The statement expects the whole list twice, so every value is bound twice in a row.
    private void bindParams(List<String> params, PreparedStatement ps) {
        int i = 1;
        for (int pass = 0; pass < 2; pass++) {
            for (String param : params) {
                try {
                    ps.setString(i++, param);
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void generate(ReportContext context) throws SQLException {
        HttpServletRequest request = context.getRequest();
        ResourceBundle bundle = context.getResourceBundle();
        Set<String> poolIds =
                Utility.getParameterValues(QuestionPools.KEY.toString(),
                        request);
        int status =
                Integer.parseInt(Utility.getParameter(QuestionStatus.KEY.toString(),
                        request));
        Connection connection = context.getConnection();
        List<DynamicAttribute> attributes =
                loadAttributes(context.getContextManager(), context.getUser(), connection, poolIds);
        String[] headers = buildHeaders(attributes);
        this.formatter.startReport(bundle.getString(
                decode(27588, -30610)), bundle
                .getString(decode(27547, -17979)), headers);
        this.formatter.writeParameters(new String[0][0]);
        List<QueryParam> criteriaParams = new ArrayList<>();
        String criteria = buildCriteria(poolIds, status, criteriaParams);
        writeReport(connection, new BooleanQuery2(
                decode(27545, 20792), criteria, criteriaParams.toArray(new QueryParam[0])), bundle.getLocale(),
                attributes);
    }

    public List<DynamicAttribute> loadAttributes(ContextManager contextManager,
            User user, Connection connection, Set<String> poolIds)
            throws SQLException {
        PreparedStatement ps = connection.prepareStatement(decode(27593, 26919));

        this.extraColumnCount = queryNextId(ps);

        if (poolIds.isEmpty()) {
            ps = connection.prepareStatement(decode(27618, 29040));
            this.maxAttributeCount = queryMaxIndex(ps);
        } else {
            for (List<String> partition : Lists.partition(
                    Lists.newArrayList(poolIds), 500)) {
                ps = connection
                        .prepareStatement(decode(27646, -18105)
                                + SqlBuilder.repeat(decode(27621, -6877),
                                        partition.size())
                                + decode(27602, 6063)
                                + SqlBuilder.repeat(decode(27635, 12399),
                                        partition.size())
                                + decode(27589, -32084));
                bindParams(partition, ps);
                this.maxAttributeCount =
                        Math.max(this.maxAttributeCount,
                                queryMaxIndex(ps));
            }
        }
        List<DynamicAttribute> attributes =
                CatalogDataLoader.getDynamicAttributes(contextManager,
                        connection, user, AttributeCategory2.QUESTION);
        this.dynamicAttributeCount = attributes.size();

        return attributes;
    }

    public void writeReport(Connection connection,
            BooleanQuery2 query, Locale locale,
            List<DynamicAttribute> attributes) throws SQLException {
        PreparedStatement indexedStmt =
                connection.prepareStatement(decode(27647, -18905));
        try {
            PreparedStatement categoryStmt =
                    connection.prepareStatement(decode(27620, 29738));
            try {
                PreparedStatement localizedStmt =
                        connection.prepareStatement(decode(27594, 26410));
                try {
                    PreparedStatement countStmt =
                            connection.prepareStatement(decode(27599, -7864));
                    try {
                        PreparedStatement statusStmt =
                                connection.prepareStatement(decode(27615, 1227));
                        try {
                            PreparedStatement extendedStmt =
                                    connection.prepareStatement(decode(27607, -14793));
                            try {
                                PreparedStatement answerStmt =
                                        connection.prepareStatement(decode(27603, -8907));
                                try {
                                    PreparedStatement partialStmt =
                                            connection.prepareStatement(decode(27533, -16329));
                                    try {
                                        PreparedStatement basicStmt =
                                                connection.prepareStatement(decode(27584, 29718));
                                        try {
                                            PreparedStatement detailStmt =
                                                    connection.prepareStatement(decode(27623, 25207));
                                            try {
                                                PreparedStatement summaryStmt =
                                                        connection.prepareStatement(decode(27625, 8648));
                                                try {
                                                    PreparedStatement poolStmt =
                                                            connection.prepareStatement(decode(27633, -3541));
                                                    try {
                                                        PreparedStatement spareStmt =
                                                                connection.prepareStatement(decode(27640, -29218));
                                                        try {
                                                            this.formatter.startTable();

                                                            List<QuestionDataHolder> rows =
                                                                    loadQuestionData(
                                                                            connection, query);
                                                            writeQuestionRows(rows, indexedStmt, countStmt,
                                                                    statusStmt, extendedStmt, answerStmt,
                                                                    partialStmt, basicStmt, detailStmt,
                                                                    summaryStmt, poolStmt, spareStmt,
                                                                    categoryStmt, localizedStmt,
                                                                    new LocalizedValues(
                                                                            AttributeCategory2.QUESTION,
                                                                            attributes), locale,
                                                                    this.extraColumnCount,
                                                                    attributes);
                                                            this.formatter.endTable();
                                                        } finally {
                                                            spareStmt.close();
                                                        }
                                                    } finally {
                                                        poolStmt.close();
                                                    }
                                                } finally {
                                                    summaryStmt.close();
                                                }
                                            } finally {
                                                detailStmt.close();
                                            }
                                        } finally {
                                            basicStmt.close();
                                        }
                                    } finally {
                                        partialStmt.close();
                                    }
                                } finally {
                                    answerStmt.close();
                                }
                            } finally {
                                extendedStmt.close();
                            }
                        } finally {
                            statusStmt.close();
                        }
                    } finally {
                        countStmt.close();
                    }
                } finally {
                    localizedStmt.close();
                }
            } finally {
                categoryStmt.close();
            }
        } finally {
            indexedStmt.close();
        }
    }

    public String[] buildHeaders(List<DynamicAttribute> dynamicAttributes) {
        String[] columns =
                new String[computeColumnCount()];
        columns[0] = decode(27617, 13507);
        columns[1] = decode(27629, 24853);
        columns[2] = decode(27539, -12024);
        columns[3] = decode(27522, -13018);
        columns[4] = decode(27624, -15855);
        columns[5] = decode(27543, 29765);
        columns[6] = decode(27612, -18651);
        columns[7] = decode(27551, -5354);
        columns[8] = decode(27613, -31883);
        columns[9] = decode(27639, 8220);
        columns[10] = decode(27544, -11967);
        columns[11] = decode(27548, 9950);
        columns[12] = decode(27644, 26956);
        columns[13] = decode(27643, -19431);
        columns[14] = decode(27596, -20210);
        columns[15] = decode(27535, 29865);
        columns[16] = decode(27598, -11041);
        columns[17] = decode(27585, -23455);
        columns[18] = decode(27600, 30117);
        columns[19] = decode(27632, -13808);
        columns[20] = decode(27627, -25433);
        columns[21] = decode(27532, 26205);
        columns[22] = decode(27616, 29541);
        columns[23] = decode(27626, -14084);
        columns[24] = decode(27542, -22917);
        columns[25] = decode(27609, 27911);
        columns[26] = decode(27549, 20489);
        columns[27] = decode(27541, -12534);
        columns[28] = decode(27550, 8886);
        columns[29] = decode(27528, 23868);
        columns[30] = decode(27645, 16682);
        columns[31] = decode(27604, -10756);
        for (int i = 1; i <= maxAttributeCount - columnOffset; i++) {
            columns[31 + i] =
                    decode(27630, 3003) + (columnOffset + i);
        }
        columns[32 + (this.maxAttributeCount - columnOffset)] =
                decode(27606, 10879);
        columns[33 + (this.maxAttributeCount - columnOffset)] =
                decode(27608, 7215);
        columns[34 + (this.maxAttributeCount - columnOffset)] =
                decode(27529, -10690);
        columns[35 + (this.maxAttributeCount - columnOffset)] =
                decode(27546, -30292);
        columns[36 + (this.maxAttributeCount - columnOffset)] =
                decode(27638, 1447);
        columns[37 + (this.maxAttributeCount - columnOffset)] =
                decode(27628, -26496);
        columns[38 + (this.maxAttributeCount - columnOffset)] =
                decode(27619, 19445);
        columns[39 + (this.maxAttributeCount - columnOffset)] =
                decode(27586, -945);
        columns[40 + (this.maxAttributeCount - columnOffset)] =
                decode(27642, -2704);
        columns[41 + (this.maxAttributeCount - columnOffset)] =
                decode(27531, 18667);
        columns[42 + (this.maxAttributeCount - columnOffset)] =
                decode(27634, 32603);
        columns[43 + (this.maxAttributeCount - columnOffset)] =
                decode(27523, -22396);
        columns[44 + (this.maxAttributeCount - columnOffset)] =
                decode(27536, -25657);

        for (int i = 1; i <= this.extraColumnCount; i++) {
            columns[44 + (this.maxAttributeCount - columnOffset) + i] =
                    decode(27597, 11097).concat(Integer.toString(i));
        }
        for (int i = 0; i < dynamicAttributes.size(); i++) {
            columns[44 + (this.maxAttributeCount - columnOffset) + this.extraColumnCount + i + 1] =
                    AttributeCategory2.QUESTION.getCode() + ""
                            + dynamicAttributes.get(i).getCode();
        }

        return columns;
    }

    private final List<QuestionDataHolder> loadQuestionData(
            Connection connection, BooleanQuery2 query) {
        return QueryExecutor.queryList(decode(27614, -11383), connection,
                query.getCondition(), new QuestionRowMapper(
                this), query.getParameters());
    }

    private final void writeQuestionRows(List<QuestionDataHolder> questions,
            PreparedStatement indexedStmt, PreparedStatement countStmt,
            PreparedStatement statusStmt, PreparedStatement extendedStmt,
            PreparedStatement answerStmt, PreparedStatement partialStmt,
            PreparedStatement basicStmt, PreparedStatement detailStmt,
            PreparedStatement summaryStmt, PreparedStatement poolStmt,
            PreparedStatement spareStmt, PreparedStatement categoryStmt,
            PreparedStatement localizedStmt, LocalizedValues localizedValues,
            Locale locale, int instructorCount,
            List<DynamicAttribute> attributes) throws SQLException {
        for (int i = 0; i < questions.size(); i++) {
            QuestionDataHolder question = questions.get(i);
            CellValue[] rowData =
                    new CellValue[computeColumnCount()];

            for (int j = 0; j < rowData.length; j++) {
                rowData[j] = CellFactory.text("");
            }
            fillRowFields(question, rowData);

            fillCategoryRow(categoryStmt,
                    QuestionDataHolder.getQuestion(question).code,
                    rowData);

            switch (QuestionDataHolder.getQuestion(question).type) {
            case 1:
                fillCountRow(countStmt,
                        QuestionDataHolder.getQuestion(question).code,
                        rowData);

                break;
            case 2:
                fillStatusRow(statusStmt,
                        QuestionDataHolder.getQuestion(question).code,
                        rowData);

                break;
            case 3:
                fillExtendedRow(extendedStmt,
                        QuestionDataHolder.getQuestion(question).code,
                        rowData);

                break;
            case 4:
                fillAnswerRow(answerStmt,
                        QuestionDataHolder.getQuestion(question).code,
                        rowData);

                break;
            case 5:
                fillPartialRow(partialStmt,
                        QuestionDataHolder.getQuestion(question).code,
                        rowData);

                break;
            case 6:
                fillBasicRow(basicStmt,
                        QuestionDataHolder.getQuestion(question).code,
                        rowData);

                break;
            case 7:
                fillDetailRow(detailStmt,
                        QuestionDataHolder.getQuestion(question).code,
                        rowData);

                break;
            case 8:
                fillSummaryRow(summaryStmt,
                        poolStmt,
                        QuestionDataHolder.getQuestion(question).code,
                        rowData);

                break;
            default:
                throw new RuntimeException(
                        decode(27591, 11247)
                                + QuestionDataHolder.getQuestion(question).type);
            }

            fillIndexedRow(indexedStmt,
                    QuestionDataHolder.getQuestion(question).code,
                    rowData);

            fillLocalizedRow(localizedStmt,
                    QuestionDataHolder.getQuestion(question).code,
                    localizedValues, locale, rowData, attributes);

            this.formatter.writeRow(rowData);
        }
    }

    private final void fillSummaryRow(PreparedStatement summaryStmt,
            PreparedStatement poolStmt, String code, CellValue[] rowData)
            throws SQLException {
        summaryStmt.setString(1, code);
        ResultSet rs = summaryStmt.executeQuery();
        try {
            while (rs.next()) {
                rowData[3] = CellFactory.text(rs.getString(1));
                rowData[13] = CellFactory.text(rs.getString(2));
                rowData[14] = CellFactory.text(rs.getString(3));
                rowData[15] = CellFactory.text(rs.getString(4));
                rowData[4] = CellFactory.text(rs.getString(5));
                rowData[5] = CellFactory.text(rs.getString(6));
                rowData[6] = CellFactory.text(rs.getString(7));
                rowData[10] =
                        CellFactory.text(Integer.toString(rs.getInt(8)));
                rowData[11] = CellFactory.text(rs.getString(9));
                rowData[12] = CellFactory.text(rs.getString(10));
            }
        } finally {
            rs.close();
        }

        poolStmt.setString(1, code);
        rs = poolStmt.executeQuery();
        try {
            // column 21 is filled elsewhere, so it is skipped here
            for (int i = 16; rs.next(); i++) {
                rowData[i] = CellFactory.text(rs.getString(2));
                if (i == 20) {
                    i++;
                }
            }
        } finally {
            rs.close();
        }
    }

    private final void fillDetailRow(PreparedStatement detailStmt, String code,
            CellValue[] rowData) throws SQLException {
        detailStmt.setString(1, code);
        ResultSet rs = detailStmt.executeQuery();
        try {
            int row = 1;
            while (rs.next()) {
                if (row == 1) {
                    rowData[3] =
                            CellFactory.text(rs.getString(1));
                    rowData[5] =
                            CellFactory.text(rs.getString(2));
                    rowData[6] =
                            CellFactory.text(rs.getString(3));
                    rowData[4] =
                            CellFactory.text(rs.getString(4));
                    rowData[10] = CellFactory.text(ScoreFormat.format(rs
                            .getString(5)));
                    rowData[(40 + computeColumnOffset())] = CellFactory
                            .text(BoolStrings.toDisplay(!BoolStrings.isEmpty(rs
                                    .getString(6))));
                    rowData[11] =
                            CellFactory.text(rs.getString(8));
                } else if ((row >= 2) && (row <= 10)) {
                    rowData[(10 + row)] = CellFactory
                            .text(rs.getString(8));
                } else if ((row >= 11) && (row <= 20)) {
                    rowData[(10 + row + 1)] = CellFactory
                            .text(rs.getString(8));
                } else {
                    rowData[(31 + (row - columnOffset))] =
                            CellFactory.text(rs.getString(8));
                }
                row++;
            }
        } finally {
            rs.close();
        }
    }

    private final void fillBasicRow(PreparedStatement basicStmt, String code,
            CellValue[] rowData) throws SQLException {
        basicStmt.setString(1, code);
        ResultSet rs = basicStmt.executeQuery();
        try {
            while (rs.next()) {
                rowData[3] = CellFactory.text(rs.getString(1));
                rowData[5] = CellFactory.text(rs.getString(2));
                rowData[6] = CellFactory.text(rs.getString(3));
                rowData[4] = CellFactory.text(rs.getString(4));
                rowData[11] = CellFactory.text(rs.getString(5));
                rowData[12] = CellFactory.text(rs.getString(6));
                rowData[10] =
                        CellFactory.text(Integer.toString(rs.getInt(7)));
            }
        } finally {
            rs.close();
        }
    }

    private final void fillPartialRow(PreparedStatement partialStmt, String code,
            CellValue[] rowData) throws SQLException {
        partialStmt.setString(1, code);
        ResultSet rs = partialStmt.executeQuery();
        try {
            while (rs.next()) {
                rowData[3] = CellFactory.text(rs.getString(1));
                rowData[5] = CellFactory.text(rs.getString(2));
                rowData[6] = CellFactory.text(rs.getString(3));
                rowData[4] = CellFactory.text(rs.getString(4));
                rowData[10] = CellFactory.text(rs.getString(5));
            }
        } finally {
            rs.close();
        }
    }

    private final void fillAnswerRow(PreparedStatement answerStmt, String code,
            CellValue[] rowData) throws SQLException {
        answerStmt.setString(1, code);
        ResultSet rs = answerStmt.executeQuery();
        try {
            while (rs.next()) {
                rowData[3] = CellFactory.text(rs.getString(1));
                rowData[5] = CellFactory.text(rs.getString(2));
                rowData[6] = CellFactory.text(rs.getString(3));
                rowData[4] = CellFactory.text(rs.getString(4));
            }
        } finally {
            rs.close();
        }
    }

    private final void fillExtendedRow(PreparedStatement extendedStmt,
            String code, CellValue[] rowData) throws SQLException {
        extendedStmt.setString(1, code);
        ResultSet rs = extendedStmt.executeQuery();
        try {
            while (rs.next()) {
                rowData[3] = CellFactory.text(rs.getString(1));
                rowData[5] = CellFactory.text(rs.getString(2));
                rowData[6] = CellFactory.text(rs.getString(3));
                rowData[4] = CellFactory.text(rs.getString(4));
                rowData[11] = CellFactory.text(rs.getString(5));
                rowData[13] = CellFactory.text(rs.getString(6));
                rowData[15] = CellFactory.text(rs.getString(7));
                rowData[17] = CellFactory.text(rs.getString(8));
                rowData[19] = CellFactory.text(rs.getString(9));
                rowData[22] = CellFactory.text(rs.getString(10));
                rowData[24] =
                        CellFactory.text(rs.getString(11));
                rowData[26] =
                        CellFactory.text(rs.getString(12));
                rowData[28] =
                        CellFactory.text(rs.getString(13));
                rowData[30] =
                        CellFactory.text(rs.getString(14));
                rowData[12] =
                        CellFactory.text(rs.getString(15));
                rowData[14] =
                        CellFactory.text(rs.getString(16));
                rowData[16] =
                        CellFactory.text(rs.getString(17));
                rowData[18] =
                        CellFactory.text(rs.getString(18));
                rowData[20] =
                        CellFactory.text(rs.getString(19));
                rowData[23] =
                        CellFactory.text(rs.getString(20));
                rowData[25] =
                        CellFactory.text(rs.getString(21));
                rowData[27] =
                        CellFactory.text(rs.getString(22));
                rowData[29] =
                        CellFactory.text(rs.getString(23));
                rowData[31] =
                        CellFactory.text(rs.getString(24));
            }
        } finally {
            rs.close();
        }
    }

    private final void fillStatusRow(PreparedStatement statusStmt, String code,
            CellValue[] rowData) throws SQLException {
        statusStmt.setString(1, code);
        ResultSet rs = statusStmt.executeQuery();
        try {
            while (rs.next()) {
                rowData[3] =
                        CellFactory.text(rs.getString(1));
                rowData[5] =
                        CellFactory.text(rs.getString(2));
                rowData[6] =
                        CellFactory.text(rs.getString(3));
                rowData[4] =
                        CellFactory.text(rs.getString(4));
                rowData[10] =
                        CellFactory.text(rs.getInt(5) == 1
                                ? decode(27637, -2025) : decode(27641, 26942));
            }
        } finally {
            rs.close();
        }
    }

    private final void fillCountRow(PreparedStatement countStmt, String code,
            CellValue[] rowData) throws SQLException {
        countStmt.setString(1, code);
        ResultSet rs = countStmt.executeQuery();
        try {
            int row = 1;
            while (rs.next()) {
                if (row == 1) {
                    rowData[3] =
                            CellFactory.text(rs.getString(1));
                    rowData[5] =
                            CellFactory.text(rs.getString(2));
                    rowData[6] =
                            CellFactory.text(rs.getString(3));
                    rowData[4] =
                            CellFactory.text(rs.getString(4));
                    rowData[10] =
                            CellFactory.text(Integer.toString(rs
                                    .getInt(5)));
                    rowData[(40 + computeColumnOffset())] = CellFactory
                            .text(rs.getString(6).equals("") ? "" : "");
                    rowData[11] =
                            CellFactory.text(rs.getString(7));
                } else if ((row >= 2) && (row <= 10)) {
                    rowData[(10 + row)] = CellFactory
                            .text(rs.getString(7));
                } else if ((row >= 11) && (row <= 20)) {
                    rowData[(10 + row + 1)] = CellFactory
                            .text(rs.getString(7));
                } else {
                    rowData[(31 + (row - columnOffset))] =
                            CellFactory.text(rs.getString(7));
                }
                row++;
            }
        } finally {
            rs.close();
        }
    }

    private final void fillIndexedRow(PreparedStatement indexedStmt, String code,
            CellValue[] rowData) throws SQLException {
        int offset = computeColumnOffset();
        indexedStmt.setString(1, code);
        ResultSet rs = indexedStmt.executeQuery();
        try {
            for (int i = 0; rs.next(); i++) {
                rowData[(45 + offset + i)] =
                        CellFactory.text(rs.getString(1));
            }
        } finally {
            rs.close();
        }
    }

    private final void fillLocalizedRow(PreparedStatement localizedStmt,
            String code, LocalizedValues localizedValues, Locale locale,
            CellValue[] rowData, List<DynamicAttribute> attributes)
            throws SQLException {
        List<String> attributeCodes =
                Lists.transform(attributes, new AttributeCodeFunction(
                        this));

        int offset = computeColumnOffset();
        localizedStmt.setString(1, code);
        ResultSet rs = localizedStmt.executeQuery();
        try {
            while (rs.next()) {
                String attributeCode = rs.getString(decode(27611, 21360));
                int position = attributeCodes.indexOf(attributeCode);
                if (position >= 0) {
                    String value =
                            localizedValues.localize(attributeCode,
                                    rs.getString(decode(27605, -3284)), locale);
                    rowData[(45 + offset + this.extraColumnCount + position)] =
                            CellFactory.text(value);
                }
            }
        } finally {
            rs.close();
        }
    }

    private final void fillCategoryRow(PreparedStatement categoryStmt,
            String code, CellValue[] rowData) throws SQLException {
        categoryStmt.setString(1, code);
        ResultSet rs = categoryStmt.executeQuery();
        try {
            while (rs.next()) {
                rowData[7] = CellFactory.text(rs.getString(1));
                rowData[8] = CellFactory.text(rs.getString(2));
                rowData[9] = CellFactory.text(rs.getString(3));
                rowData[21] =
                        CellFactory.richText(rs.getString(4));
            }
        } finally {
            rs.close();
        }
    }

    private final void fillRowFields(QuestionDataHolder question,
            CellValue[] rowData) {
        int offset = computeColumnOffset();
        rowData[0] = CellFactory.text("");
        rowData[1] = CellFactory.text(QuestionDataHolder.getQuestion(question).code);
        rowData[2] =
                CellFactory.text(ScoreFormat.typeName(QuestionDataHolder.getQuestion(question).type));
        rowData[(32 + offset)] =
                CellFactory.text(QuestionDataHolder.getQuestion(question).pool.getDefinition().getName());
        rowData[(33 + offset)] =
                CellFactory.text(QuestionDataHolder.getLevel(question));
        rowData[(34 + offset)] =
                CellFactory.text(QuestionDataHolder.getSubject(question));
        rowData[(35 + offset)] =
                CellFactory.text(QuestionDataHolder.getTopic(question));
        rowData[(36 + offset)] =
                CellFactory.text(QuestionDataHolder.getCategory(question));
        rowData[(37 + offset)] =
                CellFactory.text(Float.toString(QuestionDataHolder.getQuestion(question).weight));
        rowData[(38 + offset)] =
                CellFactory.text(QuestionDataHolder.getQuestion(question).description);
        rowData[(39 + offset)] =
                CellFactory.text(Integer.toString(QuestionDataHolder.getOrder(question)));
        rowData[(41 + offset)] =
                CellFactory.text(QuestionDataHolder.getCode(question));

        SimpleDateFormat sdf =
                new SimpleDateFormat(decode(27590, -10785));
        Timestamp ts = QuestionDataHolder.getCreatedAt(question);
        if (ts != null) {
            rowData[(42 + offset)] =
                    CellFactory
                            .text(sdf.format(Long.valueOf(ts
                                    .getTime())));

            rowData[(43 + offset)] =
                    CellFactory.text(Calendar
                            .getInstance()
                            .getTimeZone().getID());
        }
        rowData[(44 + offset)] =
                CellFactory.text(QuestionDataHolder.getNotes(question));
    }

    private final String buildCriteria(Set<String> poolIds, int status, List<QueryParam> params) {
        StringBuilder sb = new StringBuilder(256);
        sb.append(decode(27622, -3034)).append(decode(27595, 7122))
                .append(decode(27587, 4810))
                .append(ObjectType.QUESTION.getCode())
                .append(decode(27538, -30365))
                .append(decode(27540, 28264))
                .append(decode(27530, 19834))
                .append(decode(27636, -19934))
                .append(decode(27592, -25439));
        if (!poolIds.isEmpty()) {
            if (!poolIds.contains(
                    Integer.valueOf(QuestionTypes.Q_ALL.ordinal())
                            .toString())) {
                // the pool ids are bound as parameters, one placeholder each
                sb.append(decode(27631, 19061)).append(Placeholders.repeat("?", poolIds.size()))
                        .append(decode(27610, 28256));
                for (String poolId : poolIds) {
                    params.add(QueryParam.of(poolId));
                }
            }
        }

        if (status != -1) {
            sb.append(decode(27537, 16696)).append(status).append(" ");
        }
        sb.append(decode(27534, -30446));
        return sb.toString();
    }

    private final int queryNextId(PreparedStatement ps) throws SQLException {
        int nextId = 1;
        ResultSet rs = ps.executeQuery();
        try {
            if (rs.next()) {
                nextId = rs.getInt(1) + 1;
            }
        } finally {
            rs.close();
        }
        return nextId;
    }

    private final int queryMaxIndex(PreparedStatement ps) throws SQLException {
        int nextId = queryNextId(ps);
        int maxIndex = nextId - 1;
        if (maxIndex <= columnOffset) {
            maxIndex = columnOffset;
        }
        return maxIndex;
    }

    private final int computeColumnCount() {
        return 45 + this.extraColumnCount + this.maxAttributeCount
                + this.dynamicAttributeCount - columnOffset;
    }

    private final int computeColumnOffset() {
        return this.maxAttributeCount - columnOffset;
    }

    // Decodes one entry of the string table; each result is cached after first use.
    private static String decode(int id, int seed) {
        int slot = (id ^ 0x6bdb) & 0xffff;
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int offset;
            switch (chars[0] & 0xff) {
            case 0: offset = 226; break;
            case 1: offset = 135; break;
            case 2: offset = 255; break;
            case 3: offset = 153; break;
            case 4: offset = 67; break;
            case 5: offset = 186; break;
            case 6: offset = 55; break;
            case 7: offset = 248; break;
            case 8: offset = 201; break;
            case 9: offset = 218; break;
            case 10: offset = 152; break;
            case 11: offset = 36; break;
            case 12: offset = 122; break;
            case 13: offset = 176; break;
            case 14: offset = 195; break;
            case 15: offset = 43; break;
            case 16: offset = 12; break;
            case 17: offset = 246; break;
            case 18: offset = 162; break;
            case 19: offset = 105; break;
            case 20: offset = 81; break;
            case 21: offset = 232; break;
            case 22: offset = 242; break;
            case 23: offset = 227; break;
            case 24: offset = 129; break;
            case 25: offset = 251; break;
            case 26: offset = 78; break;
            case 27: offset = 9; break;
            case 28: offset = 216; break;
            case 29: offset = 169; break;
            case 30: offset = 247; break;
            case 31: offset = 202; break;
            case 32: offset = 211; break;
            case 33: offset = 32; break;
            case 34: offset = 224; break;
            case 35: offset = 28; break;
            case 36: offset = 76; break;
            case 37: offset = 205; break;
            case 38: offset = 116; break;
            case 39: offset = 165; break;
            case 40: offset = 51; break;
            case 41: offset = 14; break;
            case 42: offset = 44; break;
            case 43: offset = 233; break;
            case 44: offset = 223; break;
            case 45: offset = 199; break;
            case 46: offset = 11; break;
            case 47: offset = 187; break;
            case 48: offset = 200; break;
            case 49: offset = 235; break;
            case 50: offset = 149; break;
            case 51: offset = 140; break;
            case 52: offset = 141; break;
            case 53: offset = 59; break;
            case 54: offset = 254; break;
            case 55: offset = 46; break;
            case 56: offset = 193; break;
            case 57: offset = 190; break;
            case 58: offset = 181; break;
            case 59: offset = 114; break;
            case 60: offset = 188; break;
            case 61: offset = 237; break;
            case 62: offset = 35; break;
            case 63: offset = 63; break;
            case 64: offset = 39; break;
            case 65: offset = 128; break;
            case 66: offset = 99; break;
            case 67: offset = 57; break;
            case 68: offset = 7; break;
            case 69: offset = 3; break;
            case 70: offset = 92; break;
            case 71: offset = 80; break;
            case 72: offset = 112; break;
            case 73: offset = 157; break;
            case 74: offset = 184; break;
            case 75: offset = 101; break;
            case 76: offset = 30; break;
            case 77: offset = 139; break;
            case 78: offset = 50; break;
            case 79: offset = 84; break;
            case 80: offset = 64; break;
            case 81: offset = 61; break;
            case 82: offset = 243; break;
            case 83: offset = 155; break;
            case 84: offset = 108; break;
            case 85: offset = 22; break;
            case 86: offset = 0; break;
            case 87: offset = 145; break;
            case 88: offset = 192; break;
            case 89: offset = 6; break;
            case 90: offset = 10; break;
            case 91: offset = 37; break;
            case 92: offset = 85; break;
            case 93: offset = 5; break;
            case 94: offset = 229; break;
            case 95: offset = 163; break;
            case 96: offset = 24; break;
            case 97: offset = 148; break;
            case 98: offset = 249; break;
            case 99: offset = 91; break;
            case 100: offset = 19; break;
            case 101: offset = 221; break;
            case 102: offset = 203; break;
            case 103: offset = 79; break;
            case 104: offset = 74; break;
            case 105: offset = 133; break;
            case 106: offset = 228; break;
            case 107: offset = 142; break;
            case 108: offset = 219; break;
            case 109: offset = 207; break;
            case 110: offset = 60; break;
            case 111: offset = 150; break;
            case 112: offset = 110; break;
            case 113: offset = 71; break;
            case 114: offset = 213; break;
            case 115: offset = 210; break;
            case 116: offset = 90; break;
            case 117: offset = 2; break;
            case 118: offset = 75; break;
            case 119: offset = 120; break;
            case 120: offset = 238; break;
            case 121: offset = 132; break;
            case 122: offset = 117; break;
            case 123: offset = 178; break;
            case 124: offset = 94; break;
            case 125: offset = 225; break;
            case 126: offset = 239; break;
            case 127: offset = 123; break;
            case 128: offset = 234; break;
            case 129: offset = 144; break;
            case 130: offset = 31; break;
            case 131: offset = 173; break;
            case 132: offset = 113; break;
            case 133: offset = 33; break;
            case 134: offset = 45; break;
            case 135: offset = 220; break;
            case 136: offset = 73; break;
            case 137: offset = 41; break;
            case 138: offset = 198; break;
            case 139: offset = 138; break;
            case 140: offset = 204; break;
            case 141: offset = 93; break;
            case 142: offset = 65; break;
            case 143: offset = 83; break;
            case 144: offset = 4; break;
            case 145: offset = 215; break;
            case 146: offset = 96; break;
            case 147: offset = 119; break;
            case 148: offset = 20; break;
            case 149: offset = 245; break;
            case 150: offset = 97; break;
            case 151: offset = 77; break;
            case 152: offset = 185; break;
            case 153: offset = 166; break;
            case 154: offset = 222; break;
            case 155: offset = 53; break;
            case 156: offset = 109; break;
            case 157: offset = 18; break;
            case 158: offset = 52; break;
            case 159: offset = 175; break;
            case 160: offset = 137; break;
            case 161: offset = 121; break;
            case 162: offset = 15; break;
            case 163: offset = 58; break;
            case 164: offset = 102; break;
            case 165: offset = 208; break;
            case 166: offset = 98; break;
            case 167: offset = 88; break;
            case 168: offset = 154; break;
            case 169: offset = 47; break;
            case 170: offset = 48; break;
            case 171: offset = 127; break;
            case 172: offset = 126; break;
            case 173: offset = 86; break;
            case 174: offset = 21; break;
            case 175: offset = 196; break;
            case 176: offset = 236; break;
            case 177: offset = 23; break;
            case 178: offset = 54; break;
            case 179: offset = 8; break;
            case 180: offset = 230; break;
            case 181: offset = 189; break;
            case 182: offset = 241; break;
            case 183: offset = 250; break;
            case 184: offset = 62; break;
            case 185: offset = 16; break;
            case 186: offset = 42; break;
            case 187: offset = 244; break;
            case 188: offset = 156; break;
            case 189: offset = 171; break;
            case 190: offset = 253; break;
            case 191: offset = 252; break;
            case 192: offset = 194; break;
            case 193: offset = 131; break;
            case 194: offset = 183; break;
            case 195: offset = 136; break;
            case 196: offset = 158; break;
            case 197: offset = 125; break;
            case 198: offset = 146; break;
            case 199: offset = 130; break;
            case 200: offset = 111; break;
            case 201: offset = 159; break;
            case 202: offset = 182; break;
            case 203: offset = 29; break;
            case 204: offset = 25; break;
            case 205: offset = 115; break;
            case 206: offset = 87; break;
            case 207: offset = 124; break;
            case 208: offset = 212; break;
            case 209: offset = 38; break;
            case 210: offset = 68; break;
            case 211: offset = 177; break;
            case 212: offset = 106; break;
            case 213: offset = 172; break;
            case 214: offset = 240; break;
            case 215: offset = 167; break;
            case 216: offset = 49; break;
            case 217: offset = 103; break;
            case 218: offset = 179; break;
            case 219: offset = 95; break;
            case 220: offset = 107; break;
            case 221: offset = 214; break;
            case 222: offset = 174; break;
            case 223: offset = 89; break;
            case 224: offset = 168; break;
            case 225: offset = 209; break;
            case 226: offset = 134; break;
            case 227: offset = 27; break;
            case 228: offset = 17; break;
            case 229: offset = 56; break;
            case 230: offset = 69; break;
            case 231: offset = 164; break;
            case 232: offset = 231; break;
            case 233: offset = 118; break;
            case 234: offset = 13; break;
            case 235: offset = 151; break;
            case 236: offset = 217; break;
            case 237: offset = 1; break;
            case 238: offset = 100; break;
            case 239: offset = 26; break;
            case 240: offset = 40; break;
            case 241: offset = 34; break;
            case 242: offset = 143; break;
            case 243: offset = 82; break;
            case 244: offset = 206; break;
            case 245: offset = 160; break;
            case 246: offset = 66; break;
            case 247: offset = 72; break;
            case 248: offset = 170; break;
            case 249: offset = 197; break;
            case 250: offset = 180; break;
            case 251: offset = 70; break;
            case 252: offset = 147; break;
            case 253: offset = 191; break;
            case 254: offset = 104; break;
            default: offset = 161; break;
            }
            int low = (seed & 0xff) - offset;
            if (low < 0) {
                low += 256;
            }
            int high = ((seed & 0xffff) >>> 8) - offset;
            if (high < 0) {
                high += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ low);
                    low = ((low >>> 3 | low << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ high);
                    high = ((high >>> 3 | high << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }
}
