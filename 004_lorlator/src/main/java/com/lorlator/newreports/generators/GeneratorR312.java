package com.lorlator.newreports.generators;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.objects.ObjectType;
import com.lorlator.db.RowMapper;
import com.lorlator.graph.SqlParameter;
import com.lorlator.graph.SqlQuery;
import com.lorlator.appl.attributes.AttributeCategory;
import com.lorlator.appl.question.TranscriptRecord;
import com.lorlator.appl.ad.RendererFactory;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.Placeholders;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.reportOptionsKey.QuestionPools;
import com.lorlator.newreports.reportOptionsKey.QuestionStatus;
import com.lorlator.questions.format.AnswerLabeler;
import com.lorlator.util.BooleanText;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.view.catalog.attributes.AttributeLoader;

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

public final class GeneratorR312 implements ReportGenerator
{

    private final OutputFormatter formatter;
    private final static int FIXED_COLUMNS = 45;
    private static int BASE_INDEX;
    private int optionCount;
    private int maxAnswerIndex;
    private int questionCount;

    private void bindValues(List<String> values, PreparedStatement statement)
    {
        int paramIndex = 1; // PreparedStatement parameters are 1-based

        // the values are bound twice, once for each placeholder list of the query
        for (int pass = 0; pass < 2; pass++)
        {
            for (String fieldName : values)
            {
                try
                {
                    statement.setString(paramIndex++, fieldName);
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public GeneratorR312(OutputFormatter formatter)
    {
        this.formatter = formatter;
    }

    @Override
    public final void generate(ReportContext context)
            throws SQLException{
        List<DynamicAttribute> list;
        String filterText;
        HttpServletRequest req = context.getRequest();
        ResourceBundle bundle = context.getBundle();

        Set categorySet = Utility.getValues(QuestionPools.KEY.toString(), req);
        int status = Integer.parseInt(Utility.getValue(QuestionStatus.KEY.toString(), req));

        Connection con = context.getConnection();

        list = loadQuestions(
                context.getContextManager(),
                context.getUser(),
                con, 
                categorySet);

        String[] headers = buildHeaders(list);

        this.formatter.writeHeader(
        		bundle.getString(decode(29599, -32599)), 
                bundle.getString(decode(29608, -309)), 
                headers);

        this.formatter.writeCriteria(new String[0][0]);

        List<SqlParameter> filterParams = new ArrayList<>();
        filterText = buildFilterText(categorySet, status, filterParams);

        writeRows(con, 
                new SqlQuery(
                		decode(29631, 32519), 
                        filterText, filterParams.toArray(new SqlParameter[0])), 
                bundle.getLocale(),
                list);
    }

    public List<DynamicAttribute> loadQuestions(ContextManager contextManager, User user, Connection connection, Set<String> poolIds)
            throws SQLException{
        PreparedStatement optionCountStmt = connection.prepareStatement(decode(29670, -31392));

        this.optionCount = queryMaxId(optionCountStmt);

        if (poolIds.isEmpty())
        {
        	PreparedStatement answerCountStmt = connection.prepareStatement(decode(29614, 26509));

            this.maxAnswerIndex = queryCount(answerCountStmt);

            List attributes = AttributeLoader.load(contextManager, connection, user, AttributeScope.QUESTION);

            this.questionCount = attributes.size();

            return attributes;
        }

        for (List subList : Lists.partition(Lists.newArrayList(poolIds), 500))
        {
        	PreparedStatement poolStmt = connection.prepareStatement(
            		decode(29573, -9727) + 
                    Placeholders.repeat(decode(29688, -27516), subList.size()) + 
                    decode(29692, -32053) + 
                    Placeholders.repeat(decode(29606, -2797), subList.size()) + 
                    decode(29610, 24372));
            
            bindValues(subList, poolStmt);
            
            this.maxAnswerIndex = Math.max(this.maxAnswerIndex, queryCount(poolStmt));
        }

        List attributes = AttributeLoader.load(contextManager, connection, user, AttributeScope.QUESTION);

        this.questionCount = attributes.size();

        return attributes;
    }

    public void writeRows(Connection conn, SqlQuery query, Locale locale, List<DynamicAttribute> attributes)
            throws SQLException{
        PreparedStatement metaStmt = conn.prepareStatement(decode(29581, -4632));
        try
        {
            PreparedStatement summaryStmt = conn.prepareStatement(decode(29591, 3679));
            try
            {
                PreparedStatement answerStmt = conn.prepareStatement(decode(29587, -30233));
                try
                {
                    PreparedStatement choicesStmt = conn.prepareStatement(decode(29674, -22128));
                    try
                    {
                        PreparedStatement flagStmt = conn.prepareStatement(decode(29570, 27212));
                        try
                        {
                            PreparedStatement scoresStmt = conn.prepareStatement(decode(29589, 30866));
                            try
                            {
                                PreparedStatement fullStmt = conn.prepareStatement(decode(29603, -29814));
                                try
                                {
                                    PreparedStatement headerStmt = conn.prepareStatement(decode(29568, 12581));
                                    try
                                    {
                                        PreparedStatement basicStmt = conn.prepareStatement(decode(29628, 17093));
                                        try
                                        {
                                            PreparedStatement optionsStmt = conn.prepareStatement(decode(29672, 10587));
                                            try
                                            {
                                                PreparedStatement detailStmt = conn.prepareStatement(decode(29618, -25303));
                                                try
                                                {
                                                    PreparedStatement detailOptionStmt = conn.prepareStatement(decode(29586, 26723));
                                                    try
                                                    {
                                                        PreparedStatement extraStmt = conn.prepareStatement(decode(29611, -32219));
                                                        try
                                                        {
                                                            this.formatter.startRows();

                                                            fillQuestionRows(
                                                                    queryQuestions(conn, query),
                                                                    metaStmt,
                                                                    choicesStmt,
                                                                    flagStmt,
                                                                    scoresStmt,
                                                                    fullStmt,
                                                                    headerStmt,
                                                                    basicStmt,
                                                                    optionsStmt,
                                                                    detailStmt,
                                                                    detailOptionStmt,
                                                                    extraStmt,
                                                                    summaryStmt,
                                                                    answerStmt,
                                                                    new AnswerLabeler(AttributeScope.QUESTION, attributes),
                                                                    locale,
                                                                    optionCount,
                                                                    attributes);

                                                            this.formatter.endRows();
                                                        }
                                                        finally
                                                        {
                                                            extraStmt.close();
                                                        }
                                                    }
                                                    finally
                                                    {
                                                        detailOptionStmt.close();
                                                    }
                                                }
                                                finally
                                                {
                                                    detailStmt.close();
                                                }
                                            }
                                            finally
                                            {
                                                optionsStmt.close();
                                            }
                                        }
                                        finally
                                        {
                                            basicStmt.close();
                                        }
                                    }
                                    finally
                                    {
                                        headerStmt.close();
                                    }
                                }
                                finally
                                {
                                    fullStmt.close();
                                }
                            }
                            finally
                            {
                                scoresStmt.close();
                            }
                        }
                        finally
                        {
                            flagStmt.close();
                        }
                    }
                    finally
                    {
                        choicesStmt.close();
                    }
                }
                finally
                {
                    answerStmt.close();
                }
            }
            finally
            {
                summaryStmt.close();
            }
        }
        finally
        {
            metaStmt.close();
        }
    }

    public String[] buildHeaders(List<DynamicAttribute> attributes)
    {
        int i = 0;
        String[] headers = new String[totalColumns()];

        headers[(i++)] = decode(29690, -7495);

        headers[(i++)] = decode(29571, 20365);

        headers[(i++)] = decode(29671, 10533);

        headers[(i++)] = decode(29585, -16771);

        headers[(i++)] = decode(29582, 8228);

        headers[(i++)] = decode(29676, -19040);

        headers[(i++)] = decode(29665, -27187);

        headers[(i++)] = decode(29664, -14216);

        headers[(i++)] = decode(29669, 3020);

        headers[(i++)] = decode(29600, 25299);

        headers[(i++)] = decode(29575, -20271);

        headers[(i++)] = decode(29588, -21530);

        headers[(i++)] = decode(29613, 9398);

        headers[(i++)] = decode(29569, 24899);

        headers[(i++)] = decode(29622, 32405);

        headers[(i++)] = decode(29679, -6159);

        headers[(i++)] = decode(29597, 19328);

        headers[(i++)] = decode(29616, -24847);

        headers[(i++)] = decode(29625, -12325);

        headers[(i++)] = decode(29626, 11106);

        headers[(i++)] = decode(29574, -24688);

        headers[(i++)] = decode(29677, -9832);

        headers[(i++)] = decode(29584, -13441);

        headers[(i++)] = decode(29684, 13403);

        headers[(i++)] = decode(29604, 15323);

        headers[(i++)] = decode(29615, -15653);

        headers[(i++)] = decode(29693, 27023);

        headers[(i++)] = decode(29685, -8656);

        headers[(i++)] = decode(29617, 26629);

        headers[(i++)] = decode(29675, 18639);

        headers[(i++)] = decode(29598, -17071);

        headers[(i++)] = decode(29678, 18671);

        int extraCount = maxAnswerIndex - BASE_INDEX;
        int j = 1;
        do
        {
            if (j > extraCount)
                break;

            headers[(i++)] = (decode(29596, -21512) + Integer.toString(BASE_INDEX + j));

            j++;
        }
        while (true);

        headers[(i++)] = decode(29594, -27683);

        headers[(i++)] = decode(29629, -18308);

        headers[(i++)] = decode(29627, -10451);

        headers[(i++)] = decode(29630, 18799);

        headers[(i++)] = decode(29601, 29719);

        headers[(i++)] = decode(29673, 25553);

        headers[(i++)] = decode(29689, -8982);

        headers[(i++)] = decode(29624, -14117);

        headers[(i++)] = decode(29579, 21990);

        headers[(i++)] = decode(29595, -13928);

        headers[i] = decode(29620, 15255);

        i += 1;

        headers[(i++)] = decode(29580, 28787);

        headers[(i++)] = decode(29583, -9193);

        for (j = 1; j <= optionCount; j++)
            headers[(i++)] = (decode(29592, -2132) + Integer.toString(j));

        for (j = 0; j < attributes.size(); j++)
            headers[(i++)] = (AttributeScope.QUESTION.getPrefix() + "" + attributes.get(j).getCode());

        return headers;
    }

    private final List<QuestionDataHolder> queryQuestions(Connection connection, SqlQuery query)
    {
        return QueryRunner.query(decode(29577, -14001), connection, query.getSql(), new ReportRowMapper(this), query.getParams());
    }

    private final void fillQuestionRows(List<QuestionDataHolder> questions, PreparedStatement metaStmt, PreparedStatement choicesStmt, PreparedStatement flagStmt, PreparedStatement scoresStmt, PreparedStatement fullStmt, PreparedStatement headerStmt, PreparedStatement basicStmt, PreparedStatement optionsStmt, PreparedStatement detailStmt, PreparedStatement detailOptionStmt, PreparedStatement extraStmt, PreparedStatement summaryStmt, PreparedStatement answerStmt, AnswerLabeler answerLabeler, Locale locale, int optionColumns, List<DynamicAttribute> attributes)
            throws SQLException{
        for (QuestionDataHolder holder : questions)
        {
            CellValue[] cells = new CellValue[totalColumns()];

            for (int i = 0; i < cells.length; i++)
            {
                cells[i] = CellFactory.text("");
            }

            fillRow(holder, cells);

            fillSummary(summaryStmt, QuestionDataHolder.getQuestion(holder).id, cells);

            int i = QuestionDataHolder.getQuestion(holder).type;
            switch (i)
            {
            case 1:
                fillChoices(choicesStmt, QuestionDataHolder.getQuestion(holder).id, cells);
                break;
            case 2:
                fillFlag(flagStmt, QuestionDataHolder.getQuestion(holder).id, cells);
                break;
            case 3:
                fillScores(scoresStmt, QuestionDataHolder.getQuestion(holder).id, cells);
                break;
            case 4:
                fillFull(fullStmt, QuestionDataHolder.getQuestion(holder).id, cells);
                break;
            case 5:
                fillHeader(headerStmt, QuestionDataHolder.getQuestion(holder).id, cells);
                break;
            case 6:
                fillBasic(basicStmt, QuestionDataHolder.getQuestion(holder).id, cells);
                break;
            case 7:
                fillOptions(optionsStmt, QuestionDataHolder.getQuestion(holder).id, cells);
                break;
            case 8:
                fillDetails(detailStmt, detailOptionStmt, QuestionDataHolder.getQuestion(holder).id, cells);
                break;
            default:
                throw new RuntimeException(decode(29667, -31910) + QuestionDataHolder.getQuestion(holder).type);
            }

            fillMeta(metaStmt, QuestionDataHolder.getQuestion(holder).id, cells);

            fillAnswers(answerStmt, QuestionDataHolder.getQuestion(holder).id, answerLabeler, locale, cells, attributes);

            this.formatter.writeRow(cells);
        }
    }

    private final void fillDetails(PreparedStatement detailStmt, PreparedStatement optionStmt, String questionId, CellValue[] cells)
            throws SQLException{
        detailStmt.setString(1, questionId);
        ResultSet resultSet = detailStmt.executeQuery();
        try
        {
            do
            {
                if (!resultSet.next())
                    break;

                cells[3] = CellFactory.text(resultSet.getString(1));

                cells[13] = CellFactory.text(resultSet.getString(2));

                cells[14] = CellFactory.text(resultSet.getString(3));

                cells[15] = CellFactory.text(resultSet.getString(4));

                cells[4] = CellFactory.text(resultSet.getString(5));

                cells[5] = CellFactory.text(resultSet.getString(6));

                cells[6] = CellFactory.text(resultSet.getString(7));

                cells[10] = CellFactory.text(Integer.toString(resultSet.getInt(8)));

                cells[11] = CellFactory.text(resultSet.getString(9));

                cells[12] = CellFactory.text(resultSet.getString(10));

            }
            while (true);
        }
        finally
        {
            resultSet.close();
        }

        optionStmt.setString(1, questionId);
        resultSet = optionStmt.executeQuery();
        try
        {
            int i = 16;
            while (resultSet.next())
            {
                cells[(i++)] = CellFactory.text(resultSet.getString(2));

                // column 21 is filled elsewhere
                if (i == 21)
                    i++;
            }
        }
        finally
        {
            resultSet.close();
        }
    }

    private final void fillOptions(PreparedStatement optionStmt, String questionId, CellValue[] cells)
            throws SQLException{
        optionStmt.setString(1, questionId);
        ResultSet resultSet = optionStmt.executeQuery();
        try
        {
            int i = 1;
            do
            {
                if (!resultSet.next())
                    break;

                if (i == 1)
                {
                    cells[3] = CellFactory.text(resultSet.getString(1));

                    cells[5] = CellFactory.text(resultSet.getString(2));

                    cells[6] = CellFactory.text(resultSet.getString(3));

                    cells[4] = CellFactory.text(resultSet.getString(4));

                    cells[10] = CellFactory.text(RendererFactory.formatValue(resultSet.getString(5)));

                    cells[(40 + extraColumns())] = CellFactory.text(BooleanText.toText(!BooleanText.isBlank(resultSet.getString(6))));

                    cells[11] = CellFactory.text(resultSet.getString(8));

                }
                else
                if ((i >= 2) && (i <= 10))
                {
                    cells[(10 + i)] = CellFactory.text(resultSet.getString(8));
                }
                else
                if ((i >= 11) && (i <= 20))
                {
                    cells[(10 + i + 1)] = CellFactory.text(resultSet.getString(8));
                }
                else
                {
                    cells[(31 + i - BASE_INDEX)] = CellFactory.text(resultSet.getString(8));
                }
                i++;

            }
            while (true);
        }
        finally
        {
            resultSet.close();
        }
    }

    private final void fillBasic(PreparedStatement basicStmt, String questionId, CellValue[] cells)
            throws SQLException{
        basicStmt.setString(1, questionId);
        ResultSet resultSet = basicStmt.executeQuery();
        try
        {
            do
            {
                if (!resultSet.next())
                    break;

                cells[3] = CellFactory.text(resultSet.getString(1));

                cells[5] = CellFactory.text(resultSet.getString(2));

                cells[6] = CellFactory.text(resultSet.getString(3));

                cells[4] = CellFactory.text(resultSet.getString(4));

                cells[11] = CellFactory.text(resultSet.getString(5));

                cells[12] = CellFactory.text(resultSet.getString(6));

                cells[10] = CellFactory.text(Integer.toString(resultSet.getInt(7)));

            }
            while (true);
        }
        finally
        {
            resultSet.close();
        }
    }

    private final void fillHeader(PreparedStatement headerStmt, String questionId, CellValue[] cells)
            throws SQLException{
        headerStmt.setString(1, questionId);
        ResultSet resultSet = headerStmt.executeQuery();
        try
        {
            do
            {
                if (!resultSet.next())
                    break;

                cells[3] = CellFactory.text(resultSet.getString(1));

                cells[5] = CellFactory.text(resultSet.getString(2));

                cells[6] = CellFactory.text(resultSet.getString(3));

                cells[4] = CellFactory.text(resultSet.getString(4));

                cells[10] = CellFactory.text(resultSet.getString(5));

            }
            while (true);
        }
        finally
        {
            resultSet.close();
        }
    }

    private final void fillFull(PreparedStatement fullStmt, String questionId, CellValue[] cells)
            throws SQLException{
        fullStmt.setString(1, questionId);
        ResultSet resultSet = fullStmt.executeQuery();
        try
        {
            do
            {
                if (!resultSet.next())
                    break;

                cells[3] = CellFactory.text(resultSet.getString(1));

                cells[5] = CellFactory.text(resultSet.getString(2));

                cells[6] = CellFactory.text(resultSet.getString(3));

                cells[4] = CellFactory.text(resultSet.getString(4));

            }
            while (true);
        }
        finally
        {
            resultSet.close();
        }
    }

    private final void fillScores(PreparedStatement scoreStmt, String questionId, CellValue[] cells)
            throws SQLException{
        scoreStmt.setString(1, questionId);
        ResultSet resultSet = scoreStmt.executeQuery();
        try
        {
            do
            {
                if (!resultSet.next())
                    break;

                cells[3] = CellFactory.text(resultSet.getString(1));

                cells[5] = CellFactory.text(resultSet.getString(2));

                cells[6] = CellFactory.text(resultSet.getString(3));

                cells[4] = CellFactory.text(resultSet.getString(4));

                cells[11] = CellFactory.text(resultSet.getString(5));

                cells[13] = CellFactory.text(resultSet.getString(6));

                cells[15] = CellFactory.text(resultSet.getString(7));

                cells[17] = CellFactory.text(resultSet.getString(8));

                cells[19] = CellFactory.text(resultSet.getString(9));

                cells[22] = CellFactory.text(resultSet.getString(10));

                cells[24] = CellFactory.text(resultSet.getString(11));

                cells[26] = CellFactory.text(resultSet.getString(12));

                cells[28] = CellFactory.text(resultSet.getString(13));

                cells[30] = CellFactory.text(resultSet.getString(14));

                cells[12] = CellFactory.text(resultSet.getString(15));

                cells[14] = CellFactory.text(resultSet.getString(16));

                cells[16] = CellFactory.text(resultSet.getString(17));

                cells[18] = CellFactory.text(resultSet.getString(18));

                cells[20] = CellFactory.text(resultSet.getString(19));

                cells[23] = CellFactory.text(resultSet.getString(20));

                cells[25] = CellFactory.text(resultSet.getString(21));

                cells[27] = CellFactory.text(resultSet.getString(22));

                cells[29] = CellFactory.text(resultSet.getString(23));

                cells[31] = CellFactory.text(resultSet.getString(24));

            }
            while (true);
        }
        finally
        {
            resultSet.close();
        }
    }

    private final void fillFlag(PreparedStatement flagStmt, String questionId, CellValue[] cells)
            throws SQLException{
        flagStmt.setString(1, questionId);
        ResultSet resultSet = flagStmt.executeQuery();
        try
        {
            do
            {
                if (!resultSet.next())
                    break;

                cells[3] = CellFactory.text(resultSet.getString(1));

                cells[5] = CellFactory.text(resultSet.getString(2));

                cells[6] = CellFactory.text(resultSet.getString(3));

                cells[4] = CellFactory.text(resultSet.getString(4));

                cells[10] = CellFactory.text(resultSet.getInt(5) == 1 ? decode(29612, 24379) : decode(29609, -29440));
            }
            while (true);
        }
        finally
        {
            resultSet.close();
        }
    }

    private final void fillChoices(PreparedStatement choiceStmt, String questionId, CellValue[] cells)
            throws SQLException{
        choiceStmt.setString(1, questionId);
        ResultSet resultSet = choiceStmt.executeQuery();
        try
        {
            int i = 1;
            do
            {
                if (!resultSet.next())
                    break;

                if (i == 1)
                {
                    cells[3] = CellFactory.text(resultSet.getString(1));

                    cells[5] = CellFactory.text(resultSet.getString(2));

                    cells[6] = CellFactory.text(resultSet.getString(3));

                    cells[4] = CellFactory.text(resultSet.getString(4));

                    cells[10] = CellFactory.text(Integer.toString(resultSet.getInt(5)));

                    cells[(40 + extraColumns())] = CellFactory.text(resultSet.getString(6).equals("") ? "" : "");

                    cells[11] = CellFactory.text(resultSet.getString(7));

                }
                else
                if ((i >= 2) && (i <= 10))
                {
                    cells[(10 + i)] = CellFactory.text(resultSet.getString(7));
                }
                else
                if ((i >= 11) && (i <= 20))
                {
                    cells[(10 + i + 1)] = CellFactory.text(resultSet.getString(7));
                }
                else
                {
                    cells[(31 + i - BASE_INDEX)] = CellFactory.text(resultSet.getString(7));
                }
                i++;

            }
            while (true);
        }
        finally
        {
            resultSet.close();
        }
    }

    private final void fillMeta(PreparedStatement metaStmt, String questionId, CellValue[] cells)
            throws SQLException{
        int i = extraColumns();

        metaStmt.setString(1, questionId);
        ResultSet resultSet = metaStmt.executeQuery();
        try
        {
            int j = 0;
            do
            {
                if (!resultSet.next())
                    break;

                cells[(45 + i + j)] = CellFactory.text(resultSet.getString(1));

                j++;

            }
            while (true);
        }
        finally
        {
            resultSet.close();
        }
    }

    private final void fillAnswers(PreparedStatement answerStmt, String questionId, AnswerLabeler answerLabeler, Locale locale, CellValue[] cells, List<DynamicAttribute> attributes)
            throws SQLException{
        List attributeNames = Lists.transform(attributes, new AttributeNameFunction(this));

        int i = extraColumns();

        answerStmt.setString(1, questionId);
        ResultSet resultSet = answerStmt.executeQuery();
        try
        {
            do
            {
                if (!resultSet.next())
                    break;

                String attributeName = resultSet.getString(decode(29590, 3594));

                int j = attributeNames.indexOf(attributeName);
                if (j >= 0)
                {
                    String label = answerLabeler.getLabel(attributeName, resultSet.getString(decode(29576, 15383)), locale);

                    cells[(45 + i + this.optionCount + j)] = CellFactory.text(label);
                }
            }
            while (true);
        }
        finally
        {
            resultSet.close();
        }
    }

    private final void fillSummary(PreparedStatement summaryStmt, String questionId, CellValue[] cells)
            throws SQLException{
        summaryStmt.setString(1, questionId);
        ResultSet resultSet = summaryStmt.executeQuery();
        try
        {
            do
            {
                if (!resultSet.next())
                    break;

                cells[7] = CellFactory.text(resultSet.getString(1));

                cells[8] = CellFactory.text(resultSet.getString(2));

                cells[9] = CellFactory.text(resultSet.getString(3));

                cells[21] = CellFactory.richText(resultSet.getString(4));

            }
            while (true);
        }
        finally
        {
            resultSet.close();
        }
    }

    private final void fillRow(QuestionDataHolder holder, CellValue[] cells)
    {
        int i = extraColumns();

        cells[0] = CellFactory.text("");

        cells[1] = CellFactory.text(QuestionDataHolder.getQuestion(holder).id);

        cells[2] = CellFactory.text(RendererFactory.getTypeName(QuestionDataHolder.getQuestion(holder).type));

        cells[(32 + i)] = CellFactory.text(QuestionDataHolder.getQuestion(holder).pool.getCategory().getName());

        cells[(33 + i)] = CellFactory.text(QuestionDataHolder.getCountText(holder));

        cells[(34 + i)] = CellFactory.text(QuestionDataHolder.getLabel(holder));

        cells[(35 + i)] = CellFactory.text(QuestionDataHolder.getDescription(holder));

        cells[(36 + i)] = CellFactory.text(QuestionDataHolder.getHint(holder));

        cells[(37 + i)] = CellFactory.text(Float.toString(QuestionDataHolder.getQuestion(holder).points));

        cells[(38 + i)] = CellFactory.text(QuestionDataHolder.getQuestion(holder).difficulty);

        cells[(39 + i)] = CellFactory.text(Integer.toString(QuestionDataHolder.getSortOrder(holder)));

        cells[(41 + i)] = CellFactory.text(QuestionDataHolder.getKeyword(holder));

        SimpleDateFormat dateFormat = new SimpleDateFormat(decode(29572, -11388));

        Timestamp createdAt = QuestionDataHolder.getCreatedAt(holder);

        if (createdAt != null)
        {
            cells[(42 + i)] = CellFactory.text(dateFormat.format(Long.valueOf(createdAt.getTime())));

            cells[(43 + i)] = CellFactory.text(Calendar.getInstance().getTimeZone().getID());
        }

        cells[(44 + i)] = CellFactory.text(QuestionDataHolder.getComment(holder));
    }

    private final String buildFilterText(Set<String> poolIds, int status, List<SqlParameter> params)
    {
        StringBuilder builder = new StringBuilder(256);

        builder.append(decode(29593, 13679)).append(decode(29668, -13657)).append(decode(29691, -14609)).append(ObjectType.QUESTION.getId()).append(decode(29621, -14354)).append(decode(29694, 495)).append(decode(29623, 8077)).append(decode(29619, -28990)).append(decode(29602, 29809));

        if ((!poolIds.isEmpty()) && (!poolIds.contains(Integer.valueOf(AttributeCategory.Q_ALL.ordinal()).toString())))
        {
            // the pool ids are bound as parameters, one placeholder each
            builder.append(decode(29605, 15653)).append(Placeholders.repeat("?", poolIds.size())).append(decode(29695, 14846));
            for (String poolId : poolIds)
                params.add(new StringParameter(poolId));
        }

        if (status != -1)
        {
            builder.append(decode(29578, -26537)).append(status).append(" ");
        }

        builder.append(decode(29666, -12321));

        return builder.toString();
    }

    private final int queryMaxId(PreparedStatement statement) throws SQLException{
        int i = 1;
        ResultSet resultSet = statement.executeQuery();
        try
        {
            if (resultSet.next()) {
                i = resultSet.getInt(1) + 1;
            }
        } finally {
            
            resultSet.close();
        }
        
        return i;
    }

    private final int queryCount(PreparedStatement statement) throws SQLException{
        int i = queryMaxId(statement) - 1;
        if (i <= BASE_INDEX) {
            i = BASE_INDEX;
        }
        return i;
    }

    private final int totalColumns()
    {
        return FIXED_COLUMNS + this.optionCount + this.maxAnswerIndex + this.questionCount - BASE_INDEX;
    }

    private final int extraColumns()
    {
        return this.maxAnswerIndex - BASE_INDEX;
    }
    
    private static final String ENCODED_STRINGS[];
    private static final String DECODED_CACHE[];

	static {
		String[] strings = new String[90];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char segmentLength = '\u0004';
		int index = -1;
		int seedKey = 157;
		boolean lastBlock = false;
		while (true) {
			index++;
			char[] data = encoded.substring(index, index + segmentLength).toCharArray();
			int pos = 0;
			do {
				int k;
				switch (pos % 7) {
				case 0:
					k = 3;
					break;
				case 1:
					k = 104;
					break;
				case 2:
					k = 101;
					break;
				case 3:
					k = 117;
					break;
				case 4:
					k = 229;
					break;
				case 5:
					k = 238;
					break;
				default:
					k = 45;
					break;
				}
				data[pos] = (char) (data[pos] ^ (seedKey ^ k));
				pos++;
			} while (pos < data.length);
			strings[count++] = new String(data).intern();
			// each segment is followed by the length of the next one
			if ((index += segmentLength) < encodedLength) {
				segmentLength = encoded.charAt(index);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// the second block is decoded with its own key
			encoded = "";
			encodedLength = "".length();
			segmentLength = '\b';
			index = -1;
			seedKey = 216;
			lastBlock = true;
		}
		ENCODED_STRINGS = strings;
		DECODED_CACHE = new String[90];
		TAG = decode(29607, 11199);
		BASE_INDEX = 20;
	}

	/**
	 * Decodes an entry of the encoded string table and caches the result.
	 */
	private static String decode(int index, int seed) {
		int key = (index ^ 0x73ac) & 0xffff;
		if (DECODED_CACHE[key] == null) {
			char chars[];
			int length = (chars = ENCODED_STRINGS[key].toCharArray()).length;
			int i = chars[0] & 0xff;
			int k;
			switch (i) {
			case 0: // '\0'
				k = 210;
				break;
			case 1: // '\001'
				k = 183;
				break;
			case 2: // '\002'
				k = 42;
				break;
			case 3: // '\003'
				k = 173;
				break;
			case 4: // '\004'
				k = 171;
				break;
			case 5: // '\005'
				k = 20;
				break;
			case 6: // '\006'
				k = 135;
				break;
			case 7: // '\007'
				k = 48;
				break;
			case 8: // '\b'
				k = 19;
				break;
			case 9: // '\t'
				k = 106;
				break;
			case 10: // '\n'
				k = 2;
				break;
			case 11: // '\013'
				k = 142;
				break;
			case 12: // '\f'
				k = 101;
				break;
			case 13: // '\r'
				k = 104;
				break;
			case 14: // '\016'
				k = 198;
				break;
			case 15: // '\017'
				k = 159;
				break;
			case 16: // '\020'
				k = 69;
				break;
			case 17: // '\021'
				k = 156;
				break;
			case 18: // '\022'
				k = 21;
				break;
			case 19: // '\023'
				k = 122;
				break;
			case 20: // '\024'
				k = 244;
				break;
			case 21: // '\025'
				k = 112;
				break;
			case 22: // '\026'
				k = 97;
				break;
			case 23: // '\027'
				k = 209;
				break;
			case 24: // '\030'
				k = 58;
				break;
			case 25: // '\031'
				k = 7;
				break;
			case 26: // '\032'
				k = 28;
				break;
			case 27: // '\033'
				k = 10;
				break;
			case 28: // '\034'
				k = 221;
				break;
			case 29: // '\035'
				k = 229;
				break;
			case 30: // '\036'
				k = 165;
				break;
			case 31: // '\037'
				k = 216;
				break;
			case 32: // ' '
				k = 4;
				break;
			case 33: // '!'
				k = 248;
				break;
			case 34: // '"'
				k = 62;
				break;
			case 35: // '#'
				k = 64;
				break;
			case 36: // '$'
				k = 59;
				break;
			case 37: // '%'
				k = 36;
				break;
			case 38: // '&'
				k = 12;
				break;
			case 39: // '\''
				k = 215;
				break;
			case 40: // '('
				k = 231;
				break;
			case 41: // ')'
				k = 194;
				break;
			case 42: // '*'
				k = 166;
				break;
			case 43: // '+'
				k = 130;
				break;
			case 44: // ','
				k = 108;
				break;
			case 45: // '-'
				k = 129;
				break;
			case 46: // '.'
				k = 16;
				break;
			case 47: // '/'
				k = 98;
				break;
			case 48: // '0'
				k = 118;
				break;
			case 49: // '1'
				k = 75;
				break;
			case 50: // '2'
				k = 149;
				break;
			case 51: // '3'
				k = 47;
				break;
			case 52: // '4'
				k = 186;
				break;
			case 53: // '5'
				k = 26;
				break;
			case 54: // '6'
				k = 117;
				break;
			case 55: // '7'
				k = 250;
				break;
			case 56: // '8'
				k = 67;
				break;
			case 57: // '9'
				k = 84;
				break;
			case 58: // ':'
				k = 148;
				break;
			case 59: // ';'
				k = 167;
				break;
			case 60: // '<'
				k = 23;
				break;
			case 61: // '='
				k = 188;
				break;
			case 62: // '>'
				k = 249;
				break;
			case 63: // '?'
				k = 187;
				break;
			case 64: // '@'
				k = 83;
				break;
			case 65: // 'A'
				k = 126;
				break;
			case 66: // 'B'
				k = 74;
				break;
			case 67: // 'C'
				k = 63;
				break;
			case 68: // 'D'
				k = 38;
				break;
			case 69: // 'E'
				k = 211;
				break;
			case 70: // 'F'
				k = 88;
				break;
			case 71: // 'G'
				k = 76;
				break;
			case 72: // 'H'
				k = 208;
				break;
			case 73: // 'I'
				k = 41;
				break;
			case 74: // 'J'
				k = 224;
				break;
			case 75: // 'K'
				k = 13;
				break;
			case 76: // 'L'
				k = 99;
				break;
			case 77: // 'M'
				k = 34;
				break;
			case 78: // 'N'
				k = 107;
				break;
			case 79: // 'O'
				k = 195;
				break;
			case 80: // 'P'
				k = 115;
				break;
			case 81: // 'Q'
				k = 197;
				break;
			case 82: // 'R'
				k = 202;
				break;
			case 83: // 'S'
				k = 193;
				break;
			case 84: // 'T'
				k = 164;
				break;
			case 85: // 'U'
				k = 73;
				break;
			case 86: // 'V'
				k = 178;
				break;
			case 87: // 'W'
				k = 153;
				break;
			case 88: // 'X'
				k = 68;
				break;
			case 89: // 'Y'
				k = 190;
				break;
			case 90: // 'Z'
				k = 124;
				break;
			case 91: // '['
				k = 24;
				break;
			case 92: // '\\'
				k = 11;
				break;
			case 93: // ']'
				k = 44;
				break;
			case 94: // '^'
				k = 52;
				break;
			case 95: // '_'
				k = 143;
				break;
			case 96: // '`'
				k = 49;
				break;
			case 97: // 'a'
				k = 116;
				break;
			case 98: // 'b'
				k = 39;
				break;
			case 99: // 'c'
				k = 226;
				break;
			case 100: // 'd'
				k = 219;
				break;
			case 101: // 'e'
				k = 238;
				break;
			case 102: // 'f'
				k = 22;
				break;
			case 103: // 'g'
				k = 123;
				break;
			case 104: // 'h'
				k = 133;
				break;
			case 105: // 'i'
				k = 141;
				break;
			case 106: // 'j'
				k = 121;
				break;
			case 107: // 'k'
				k = 139;
				break;
			case 108: // 'l'
				k = 147;
				break;
			case 109: // 'm'
				k = 150;
				break;
			case 110: // 'n'
				k = 77;
				break;
			case 111: // 'o'
				k = 137;
				break;
			case 112: // 'p'
				k = 43;
				break;
			case 113: // 'q'
				k = 82;
				break;
			case 114: // 'r'
				k = 80;
				break;
			case 115: // 's'
				k = 89;
				break;
			case 116: // 't'
				k = 206;
				break;
			case 117: // 'u'
				k = 65;
				break;
			case 118: // 'v'
				k = 176;
				break;
			case 119: // 'w'
				k = 237;
				break;
			case 120: // 'x'
				k = 45;
				break;
			case 121: // 'y'
				k = 144;
				break;
			case 122: // 'z'
				k = 86;
				break;
			case 123: // '{'
				k = 3;
				break;
			case 124: // '|'
				k = 0;
				break;
			case 125: // '}'
				k = 255;
				break;
			case 126: // '~'
				k = 51;
				break;
			case 127: // '\177'
				k = 155;
				break;
			case 128: // '\200'
				k = 140;
				break;
			case 129: // '\201'
				k = 225;
				break;
			case 130: // '\202'
				k = 239;
				break;
			case 131: // '\203'
				k = 227;
				break;
			case 132: // '\204'
				k = 220;
				break;
			case 133: // '\205'
				k = 160;
				break;
			case 134: // '\206'
				k = 205;
				break;
			case 135: // '\207'
				k = 6;
				break;
			case 136: // '\210'
				k = 103;
				break;
			case 137: // '\211'
				k = 184;
				break;
			case 138: // '\212'
				k = 245;
				break;
			case 139: // '\213'
				k = 46;
				break;
			case 140: // '\214'
				k = 192;
				break;
			case 141: // '\215'
				k = 60;
				break;
			case 142: // '\216'
				k = 203;
				break;
			case 143: // '\217'
				k = 32;
				break;
			case 144: // '\220'
				k = 35;
				break;
			case 145: // '\221'
				k = 185;
				break;
			case 146: // '\222'
				k = 158;
				break;
			case 147: // '\223'
				k = 236;
				break;
			case 148: // '\224'
				k = 179;
				break;
			case 149: // '\225'
				k = 242;
				break;
			case 150: // '\226'
				k = 56;
				break;
			case 151: // '\227'
				k = 252;
				break;
			case 152: // '\230'
				k = 170;
				break;
			case 153: // '\231'
				k = 207;
				break;
			case 154: // '\232'
				k = 111;
				break;
			case 155: // '\233'
				k = 232;
				break;
			case 156: // '\234'
				k = 109;
				break;
			case 157: // '\235'
				k = 8;
				break;
			case 158: // '\236'
				k = 125;
				break;
			case 159: // '\237'
				k = 251;
				break;
			case 160:
				k = 218;
				break;
			case 161: // '\241'
				k = 161;
				break;
			case 162: // '\242'
				k = 138;
				break;
			case 163: // '\243'
				k = 57;
				break;
			case 164: // '\244'
				k = 146;
				break;
			case 165: // '\245'
				k = 241;
				break;
			case 166: // '\246'
				k = 120;
				break;
			case 167: // '\247'
				k = 145;
				break;
			case 168: // '\250'
				k = 31;
				break;
			case 169: // '\251'
				k = 132;
				break;
			case 170: // '\252'
				k = 168;
				break;
			case 171: // '\253'
				k = 55;
				break;
			case 172: // '\254'
				k = 66;
				break;
			case 173: // '\255'
				k = 196;
				break;
			case 174: // '\256'
				k = 152;
				break;
			case 175: // '\257'
				k = 15;
				break;
			case 176: // '\260'
				k = 95;
				break;
			case 177: // '\261'
				k = 134;
				break;
			case 178: // '\262'
				k = 235;
				break;
			case 179: // '\263'
				k = 131;
				break;
			case 180: // '\264'
				k = 87;
				break;
			case 181: // 'µ'
				k = 17;
				break;
			case 182: // '¶'
				k = 27;
				break;
			case 183: // '·'
				k = 214;
				break;
			case 184: // '¸'
				k = 246;
				break;
			case 185: // '¹'
				k = 181;
				break;
			case 186: // 'º'
				k = 247;
				break;
			case 187: // '»'
				k = 53;
				break;
			case 188: // '¼'
				k = 78;
				break;
			case 189: // '½'
				k = 228;
				break;
			case 190: // '¾'
				k = 254;
				break;
			case 191: // '¿'
				k = 85;
				break;
			case 192: // 'À'
				k = 94;
				break;
			case 193: // 'Á'
				k = 223;
				break;
			case 194: // 'Â'
				k = 79;
				break;
			case 195: // 'Ã'
				k = 91;
				break;
			case 196: // 'Ä'
				k = 14;
				break;
			case 197: // 'Å'
				k = 204;
				break;
			case 198: // 'Æ'
				k = 174;
				break;
			case 199: // 'Ç'
				k = 182;
				break;
			case 200: // 'È'
				k = 222;
				break;
			case 201: // 'É'
				k = 175;
				break;
			case 202: // 'Ê'
				k = 217;
				break;
			case 203: // 'Ë'
				k = 127;
				break;
			case 204: // 'Ì'
				k = 113;
				break;
			case 205: // 'Í'
				k = 230;
				break;
			case 206: // 'Î'
				k = 243;
				break;
			case 207: // 'Ï'
				k = 30;
				break;
			case 208: // 'Ð'
				k = 5;
				break;
			case 209: // 'Ñ'
				k = 1;
				break;
			case 210: // 'Ò'
				k = 18;
				break;
			case 211: // 'Ó'
				k = 213;
				break;
			case 212: // 'Ô'
				k = 90;
				break;
			case 213: // 'Õ'
				k = 9;
				break;
			case 214: // 'Ö'
				k = 136;
				break;
			case 215: // '×'
				k = 93;
				break;
			case 216: // 'Ø'
				k = 151;
				break;
			case 217: // 'Ù'
				k = 240;
				break;
			case 218: // 'Ú'
				k = 162;
				break;
			case 219: // 'Û'
				k = 92;
				break;
			case 220: // 'Ü'
				k = 102;
				break;
			case 221: // 'Ý'
				k = 189;
				break;
			case 222: // 'Þ'
				k = 110;
				break;
			case 223: // 'ß'
				k = 96;
				break;
			case 224: // 'à'
				k = 233;
				break;
			case 225: // 'á'
				k = 154;
				break;
			case 226: // 'â'
				k = 119;
				break;
			case 227: // 'ã'
				k = 33;
				break;
			case 228: // 'ä'
				k = 54;
				break;
			case 229: // 'å'
				k = 201;
				break;
			case 230: // 'æ'
				k = 50;
				break;
			case 231: // 'ç'
				k = 25;
				break;
			case 232: // 'è'
				k = 212;
				break;
			case 233: // 'é'
				k = 37;
				break;
			case 234: // 'ê'
				k = 105;
				break;
			case 235: // 'ë'
				k = 177;
				break;
			case 236: // 'ì'
				k = 234;
				break;
			case 237: // 'í'
				k = 191;
				break;
			case 238: // 'î'
				k = 114;
				break;
			case 239: // 'ï'
				k = 172;
				break;
			case 240: // 'ð'
				k = 253;
				break;
			case 241: // 'ñ'
				k = 71;
				break;
			case 242: // 'ò'
				k = 199;
				break;
			case 243: // 'ó'
				k = 157;
				break;
			case 244: // 'ô'
				k = 128;
				break;
			case 245: // 'õ'
				k = 200;
				break;
			case 246: // 'ö'
				k = 72;
				break;
			case 247: // '÷'
				k = 70;
				break;
			case 248: // 'ø'
				k = 61;
				break;
			case 249: // 'ù'
				k = 180;
				break;
			case 250: // 'ú'
				k = 100;
				break;
			case 251: // 'û'
				k = 163;
				break;
			case 252: // 'ü'
				k = 169;
				break;
			case 253: // 'ý'
				k = 81;
				break;
			case 254: // 'þ'
				k = 29;
				break;
			default:
				k = 40;
				break;
			}
			i = (seed & 0xff) - k;
			if (i < 0) {
				i += 256;
			}
			seed &= 0xffff;
			seed = (seed >>> 8) - k;
			if (seed < 0) {
				seed += 256;
			}
			for (int l = 0; l < length; l++) {
				switch (l % 2) {
				case 0:
				{
					chars[l] = (char) (chars[l] ^ i);
					i = (i >>> 3 | i << 5) & 0xff;
					i = (i ^ chars[l]) & 0xff;
					break;
				}
				default:
					chars[l] = (char) (chars[l] ^ seed);
					seed = (seed >>> 3 | seed << 5) & 0xff;
					seed = (seed ^ chars[l]) & 0xff;
					break;
				}
			}

			DECODED_CACHE[key] = (new String(chars)).intern();
		}
		return DECODED_CACHE[key];
	}

	public static final String TAG;

    private static final class QuestionDataHolder {
       private TranscriptRecord question;
       private String keyword;
       private String countText;
       private String hint;
       private Timestamp createdAt;
       private String label;
       private int sortOrder;
       private String comment;
       private String description;

       private QuestionDataHolder() {
       }

       static String setLabel(QuestionDataHolder holder, String label) {
          holder.label = label;
          return label;
       }

       static String setDescription(QuestionDataHolder holder, String description) {
          holder.description = description;
          return description;
       }

       static String setHint(QuestionDataHolder holder, String hint) {
          holder.hint = hint;
          return hint;
       }

       static int setSortOrder(QuestionDataHolder holder, int sortOrder) {
          holder.sortOrder = sortOrder;
          return sortOrder;
       }

       static String setKeyword(QuestionDataHolder holder, String keyword) {
          holder.keyword = keyword;
          return keyword;
       }

       static String setCountText(QuestionDataHolder holder, String countText) {
          holder.countText = countText;
          return countText;
       }

       static Timestamp setCreatedAt(QuestionDataHolder holder, Timestamp createdAt) {
          holder.createdAt = createdAt;
          return createdAt;
       }

       static String setComment(QuestionDataHolder holder, String comment) {
          holder.comment = comment;
          return comment;
       }

       static TranscriptRecord setQuestion(QuestionDataHolder holder, TranscriptRecord question) {
          holder.question = question;
          return question;
       }

       static TranscriptRecord getQuestion(QuestionDataHolder holder) {
          return holder.question;
       }

       static String getCountText(QuestionDataHolder holder) {
          return holder.countText;
       }

       static String getLabel(QuestionDataHolder holder) {
          return holder.label;
       }

       static String getDescription(QuestionDataHolder holder) {
          return holder.description;
       }

       static String getHint(QuestionDataHolder holder) {
          return holder.hint;
       }

       static int getSortOrder(QuestionDataHolder holder) {
          return holder.sortOrder;
       }

       static String getKeyword(QuestionDataHolder holder) {
          return holder.keyword;
       }

       static Timestamp getCreatedAt(QuestionDataHolder holder) {
          return holder.createdAt;
       }

       static String getComment(QuestionDataHolder holder) {
          return holder.comment;
       }

       // lets the row mapper create instances
       QuestionDataHolder(ReportRowMapper mapper) {
          this();
       }
    }

    private static final class ReportRowMapper implements RowMapper<QuestionDataHolder> {
       final GeneratorR312 generator;

       ReportRowMapper(GeneratorR312 generator) {
          this.generator = generator;
       }

       @Override
       public final QuestionDataHolder mapRow(ResultSet rs) throws SQLException {
          QuestionDataHolder qd = new QuestionDataHolder((ReportRowMapper)null);
          String qcode = rs.getString(1);
          int sort = rs.getInt(2);
          int type = rs.getInt(3);
          QuestionDataHolder.setLabel(qd, rs.getString(4));
          QuestionDataHolder.setDescription(qd, rs.getString(5));
          QuestionDataHolder.setHint(qd, rs.getString(6));
          Float weightage = rs.getFloat(7);
          String defanswer = rs.getString(8);
          QuestionDataHolder.setSortOrder(qd, rs.getInt(9));
          QuestionDataHolder.setKeyword(qd, rs.getString(10));
          String grade = Integer.toString(rs.getInt(11));
          QuestionDataHolder.setCountText(qd, grade);
          QuestionDataHolder.setCreatedAt(qd, rs.getTimestamp(12));
          QuestionDataHolder.setComment(qd, rs.getString(13));
          QuestionDataHolder.setQuestion(qd, new TranscriptRecord(qcode, -1, (String)null, (String)null, false, sort, 0.0F, weightage, defanswer, AttributeCategory.fromId(type), 0));
          return qd;
       }
    }

    private static final class AttributeNameFunction implements Function<DynamicAttribute, String> {
       final GeneratorR312 generator;

       AttributeNameFunction(GeneratorR312 generator) {
          this.generator = generator;
       }

       @Override
       public String apply(DynamicAttribute attribute) {
          return attribute.getAttributeId();
       }
    }
}
