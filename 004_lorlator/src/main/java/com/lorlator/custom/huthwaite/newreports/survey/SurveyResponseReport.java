/*
 * Builds a survey response report, one row per response. generate reads a filter and an optional
 * date range from the request, writes the header and caption through the formatter, and stops with
 * a message when hasCompletedResponse finds a matching row. Otherwise it runs one SQL query put
 * together by buildQuery, and writeRows turns each result row into nine fixed cells plus one cell
 * per question column from ResponseCursor. appendMatchedValues pairs each response's answers with
 * those columns, and fillRowColumns and the lookup helpers render each answer by its type. All
 * literal text, including the SQL, comes from lookupString, which decodes entries of the static
 * table built when the class loads.
 */
package com.lorlator.custom.huthwaite.newreports.survey;

import com.lorlator.appl.content.grading.model.CourseItem;
import com.lorlator.appl.content.grading.model.LinkedRecord;
import com.lorlator.appl.content.grading.model.ItemCatalog;
import com.lorlator.appl.quiz.ExamType;
import com.lorlator.appl.assessment.response.CourseLister;
import com.lorlator.appl.assessment.response.PairLookup;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.custom.huthwaite.newreports.generator.ColumnSlot;
import com.lorlator.custom.huthwaite.newreports.generator.ResponseCursor;
import com.lorlator.dao.appl.catalog.items.jdbc.ItemCatalogDao;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.util.EKPDate;
import com.lorlator.util.JdbcUtils;
import com.lorlator.util.Pair;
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

/**
 * The formatter is fixed at construction. filter, startDate, endDate and columnIndex are
 * overwritten on each generate call and then read by the row methods, so those methods depend on
 * generate having set them first. organizationName is only overwritten when an organization loads,
 * so otherwise it keeps its earlier value.
 */
public class SurveyResponseReport implements ReportGenerator {
  /**
   * Bound as the first parameter of the main query in writeRows. It stays "" when no organization
   * has loaded on this instance.
   */
  private String organizationName = "";
  private final OutputFormatter formatter;
  /**
   * Trimmed request value. It is passed to ResponseCursor, used as the lookup key in
   * hasCompletedResponse, and spliced twice into the SQL after JdbcUtils.escapeSql.
   */
  private String filter;
  /**
   * Null when no start date was given. Each non-null date adds one clause in buildQuery and one
   * bound parameter in writeRows, so both methods must test the dates in the same order.
   */
  private Timestamp startDate;
  private Timestamp endDate;
  /**
   * Write position in the current row array. writeRows resets it to 0 for each row, and writeRows,
   * appendMatchedValues and fillRowColumns each advance it by one per cell written.
   */
  private int columnIndex;
  
  public SurveyResponseReport(OutputFormatter formatter) {
    this.formatter = formatter;
  }
  
  /**
   * Reads the options before building anything, because buildQuery and writeRows test startDate
   * and endDate for null.
   */
  @Override
  public final void generate(ReportContext context) throws SQLException, ReportWizardException {
    HttpServletRequest request = context.getRequest();
    Connection connection = context.getConnection();
    ResourceBundle resources = context.getResourceBundle();
    NameFormat nameFormat = context.getNameFormat();
    TimeZone timeZone = context.getUser().getTimeZone();
    
    filter = Utility.readTrimmedParam(ReportOptionsKey.FILTER.toString(), request);
    startDate = EKPDate.getTimestamp(ReportOptionsKey.START_DATE.toString(), request, context.getCalendarFactory());
    endDate = EKPDate.getDayEndTimestamp(ReportOptionsKey.END_DATE.toString(), request, context.getCalendarFactory());
    
    // Built from the same filter as the query. Its headers become the report's column headers, and
    // its column count sizes every row array in writeRows.
    ResponseCursor responseCursor = new ResponseCursor(connection, resources, filter);
    formatter.writeHeader(
      resources.getString(lookupString(2923, 13372)), 
      resources.getString(lookupString(2933, 2155)), 
      responseCursor.getHeaders());
    formatter.writeCaption(context.getCaption(lookupString(2914, -16257)));
    
    // Built before the query so that buildQuery can append the extended conditions.
    Utility.ExtendedParams extendedParams = Utility.buildExtendedParams(context);
    
    formatter.start();
    // When a completed response is found, only the message is written and no row query runs.
    if (hasCompletedResponse(connection, filter)) {
      formatter.writeMessage(resources.getString(lookupString(2886, 16043)));
      return;
    }
    
    // The organization's name becomes the first bind parameter of the row query.
    Organization2 organization = Organization2.load(context.getContextManager(),
      context.getConnection(), context.getUser().getOrganizationId());
    if (organization != null) {
      organizationName = organization.getName();
    }
    
    // The finally block calls formatter.end even when building or running the query throws,
    // pairing it with the start call above.
    try {
      String query = buildQuery(extendedParams);
      try (PreparedStatement statement = connection.prepareStatement(query)) {
        writeRows(statement, nameFormat, responseCursor, timeZone);
      }
    } finally {
      formatter.end();
    }
  }

  /**
   * Binds parameters in the order buildQuery appended their clauses. The organization name is
   * bound at 1, the start date at 2 if present, and the end date at the next free index. For
   * example, with both dates set they go to 2 and 3; with only an end date, it goes to 2.
   */
  private void writeRows(PreparedStatement statement, NameFormat nameFormat, ResponseCursor responseCursor, TimeZone timeZone) throws SQLException {
    statement.setString(1, organizationName);

    int paramIndex = 2;
    if (startDate != null) {
      statement.setTimestamp(paramIndex++, startDate);
    }
    if (endDate != null) {
      statement.setTimestamp(paramIndex, endDate);
    }
    try (ResultSet resultSet = statement.executeQuery()) {
      // The if and do-while together behave like a plain while loop, writing one report row per
      // result row.
      if (resultSet.next()) {
        do {
          columnIndex = 0;
          // A new array for each row, sized to hold the nine fixed cells and the question columns.
          // Resetting columnIndex makes the fixed cells start at slot 0.
          CellValue[] rowCells = new CellValue[responseCursor.getColumnCount()];

          // Columns are read by position (2 to 6, 8, and 10 to 14), so the select list produced by
          // buildQuery must keep this order. Columns 1, 7 and 9 are not read.
          String firstName = resultSet.getString(2);
          String middleName = resultSet.getString(3);
          String lastName = resultSet.getString(4);
          String eid = resultSet.getString(5);
          float score = resultSet.getFloat(6);
          Timestamp finished = resultSet.getTimestamp(8);
          String responseKey = resultSet.getString(10);
          String memberLastName = resultSet.getString(11);
          Timestamp started = resultSet.getTimestamp(12);
          int enrollmentType = resultSet.getInt(13);
          String surveyKey = resultSet.getString(14);

          // The nine fixed cells come in this order: result columns 14 and 11, the name cell,
          // columns 4, 10 and 5, then the score and the start and finish times in the user's time
          // zone.
          rowCells[columnIndex++] = CellFactory.create(surveyKey);
          rowCells[columnIndex++] = CellFactory.create(memberLastName);
          // For survey enrollments the name cell holds table entry 2912. Otherwise the name is
          // formatted from result columns 11, 3 and 2 using the report's name format.
          rowCells[columnIndex++] = CellFactory.create(
            enrollmentType == ExamType.SURVEY.id ? 
              lookupString(2912, -25991) : 
              nameFormat.formatName(new UserName(memberLastName, middleName, firstName)));

          rowCells[columnIndex++] = CellFactory.create(lastName);
          rowCells[columnIndex++] = CellFactory.create(responseKey);
          rowCells[columnIndex++] = CellFactory.create(eid);
          rowCells[columnIndex++] = CellFactory.of(score);
          rowCells[columnIndex++] = CellFactory.date(started, timeZone);
          rowCells[columnIndex++] = CellFactory.date(finished, timeZone);

          // Fills the remaining cells from slot 9 onward using the same connection. It must run
          // before writeRow, which sends the whole array.
          appendMatchedValues(statement.getConnection(), responseCursor, responseKey, rowCells);

          formatter.writeRow(rowCells);
        } while (resultSet.next());
      }
    }
  }

  /**
   * Concatenates fixed table entries in order. The filter is escaped and inserted twice, each time
   * closed by entry 2929. The optional date clauses follow in the same order writeRows binds them,
   * then the extended conditions, and entry 2921 is appended last. 256 is only the builder's
   * starting capacity.
   */
  private String buildQuery(Utility.ExtendedParams extendedParams)
  {
    StringBuilder sqlBuilder = new StringBuilder(256);
    sqlBuilder.append(lookupString(2913, 23015))
      .append(lookupString(2937, -28543))
      .append(lookupString(2932, -20873))
      .append(lookupString(2924, 31684));

    sqlBuilder.append(lookupString(2925, 10916));
    sqlBuilder.append(lookupString(2916, 28530));
    sqlBuilder.append(lookupString(2939, 15239));
    sqlBuilder.append(lookupString(2881, 20751));
    sqlBuilder.append(lookupString(2934, 21602));
    sqlBuilder.append(lookupString(2927, 14359));
    sqlBuilder.append(lookupString(2930, -31752));

    // escapeSql is applied to each insertion because the filter goes straight into the SQL text
    // rather than being bound as a parameter.
    sqlBuilder.append(lookupString(2919, -6933)).append(JdbcUtils.escapeSql(filter)).append(lookupString(2929, -32240));
    sqlBuilder.append(lookupString(2915, 20189));
    sqlBuilder.append(lookupString(2943, 2799)).append(JdbcUtils.escapeSql(filter)).append(lookupString(2929, -32240));

    sqlBuilder.append(lookupString(2920, -488));
    sqlBuilder.append(lookupString(2917, -2775));
    sqlBuilder.append(lookupString(2940, 1587));

    if (startDate != null) {
      sqlBuilder.append(lookupString(2941, -24698));
    }
    if (endDate != null) {
      sqlBuilder.append(lookupString(2887, -14031));
    }
    // The extended conditions are appended after the date clauses and before the closing entry.
    Utility.appendExtendedParams(sqlBuilder, "", extendedParams);
    
    sqlBuilder.append(lookupString(2921, -27281));

    return sqlBuilder.toString();
  }

  /**
   * Merges two ordered sequences: the answer rows returned by query 2938 for one response, and
   * ResponseCursor's columns, numbered from 1 until getColumn returns null. Each column consumed
   * writes exactly one cell. Columns passed over before a matching answer, and columns left after
   * the last answer, get table entry 2942. Answers that arrive after the columns run out are not
   * written.
   */
  private void appendMatchedValues(Connection connection, ResponseCursor responseCursor, String responseKey, CellValue[] rowCells) throws SQLException
  {
    String query = lookupString(2938, 8852);
    try (PreparedStatement statement = connection.prepareStatement(query)) {
      statement.setString(1, responseKey);
      try (ResultSet resultSet = statement.executeQuery()) {
        int paramIndex = 1;

        // paramIndex counts columns from 1. After the increment below, it points one past the
        // current marker.
        ColumnSlot marker = responseCursor.getColumn(paramIndex);
        while (resultSet.next()) {
          // No column is left for this answer, so the remaining answers are ignored.
          if (marker == null) {
            return;
          }
          paramIndex++;

          int openQuestionId = resultSet.getInt(1);
          int methodCode = resultSet.getInt(2);
          String actualValue = resultSet.getString(3);
          int answerType = resultSet.getInt(4);
          String answerClass = resultSet.getString(5);

          // Columns that do not match this answer are filled with the placeholder until one does.
          while ((marker.questionSet <= openQuestionId && marker.questionNumber < methodCode) || 
            (!actualValue.equals(marker.questionKey))) {
            rowCells[(columnIndex++)] = CellFactory.create(lookupString(2942, 10328));
            marker = responseCursor.getColumn(paramIndex);
            if (marker == null) {
              return;
            }
            paramIndex++;
          }

          // Writes exactly one cell for the matched column. The next column is then fetched
          // without incrementing, because paramIndex already points past the matched one.
          fillRowColumns(connection, rowCells, responseKey, openQuestionId, methodCode, actualValue, answerType, answerClass);
          marker = responseCursor.getColumn(paramIndex);
        }

        // Pads every column not yet reached with entry 2942, so each remaining column still gets
        // its one cell.
        while (marker != null) {
          rowCells[(columnIndex++)] = CellFactory.create(lookupString(2942, 10328));
          paramIndex++;
          marker = responseCursor.getColumn(paramIndex);
        }
      }
    }
  }
  
  /**
   * Returns -1 when Integer.parseInt rejects the text, including null. For example, "7" gives 7
   * and "x" gives -1. A stored "-1" gives the same result as text that does not parse.
   */
  private int parseIntOrMinusOne(String value) {
    int result = -1;
    try {
      result = Integer.parseInt(value);
    } catch (NumberFormatException e) {}
    
    return result;
  }
  
  // Writes the cell of one answer according to its answer type.
  private void fillRowColumns(Connection connection, CellValue[] rowCells, String responseKey, int openQuestionId, int methodCode, String actualValue, int answerType, String answerClass) throws SQLException
  {
    // answerClass is parsed once and used by types 1, 2, 6 and 7. Text that does not parse becomes
    // -1, which counts as non-zero in every branch below.
    int methodKey = parseIntOrMinusOne(answerClass);
    switch (answerType)
    {
    // Types 1 and 6 show entry 2942 for 0 and otherwise the number itself, so unparsed text
    // appears as -1.
    case 1: 
      rowCells[(columnIndex++)] = (methodKey == 0 ? 
        CellFactory.create(lookupString(2942, 10328)) : 
        CellFactory.of(methodKey));
      break;
    // Type 2 maps 0 to entry 2942, 1 to entry 2928, and any other value, including -1, to entry
    // 2935.
    case 2: 
      rowCells[(columnIndex++)] = (methodKey == 0 ? 
        CellFactory.create(lookupString(2942, 10328)) : 
        methodKey == 1 ? 
        CellFactory.create(lookupString(2928, -25582)) : 
        CellFactory.create(lookupString(2935, -2798)));
      break;
    case 3: 
      // Type 3 writes entry 2918, the same entry as the default branch below.
      rowCells[(columnIndex++)] = CellFactory.create(lookupString(2918, -26982));
      break;
    case 4: 
    case 5: 
      // Types 4 and 5 read the text from the database through their own query.
      rowCells[(columnIndex++)] = lookupColumnValue(connection, responseKey, openQuestionId, methodCode, actualValue, answerType);
      break;
    case 6: 
      rowCells[(columnIndex++)] = (methodKey == 0 ? 
        CellFactory.create(lookupString(2942, 10328)) : 
        CellFactory.of(methodKey));
      break;
    case 7: 
      // Type 7 shows the raw answerClass text rather than the parsed number, unless it parses to
      // 0.
      rowCells[(columnIndex++)] = (methodKey == 0 ? 
        CellFactory.create(lookupString(2942, 10328)) : 
        CellFactory.create(answerClass));
      break;
    case 10: 
      // actualValue is passed into lookupAnswerText's answerClass parameter, where it is used as
      // the catalog key.
      rowCells[(columnIndex++)] = lookupAnswerText(connection, responseKey, openQuestionId, methodCode, actualValue, answerType);
      break;
    case 11: 
      rowCells[(columnIndex++)] = lookupPairValue(connection, responseKey, openQuestionId, methodCode, answerType);
      break;
    default: 
      rowCells[(columnIndex++)] = CellFactory.create(lookupString(2918, -26982));
    }
  }
  
  /**
   * Called from fillRowColumns only for types 4 and 5, which pick the query. Any other type
   * returns entry 2885 without touching the database. All four parameters are bound in a fixed
   * order, and only the first column of the first row is used. A missing row or blank text both
   * give entry 2942.
   */
  private static CellValue lookupColumnValue(Connection connection, String responseKey, int openQuestionId, int methodCode, String actualValue, int answerType) throws SQLException
  {
    String query;
    switch (answerType) {
    case 4: 
      query = lookupString(2882, -28100);
      break;
    case 5: 
      query = lookupString(2936, 5578);
      break;
    default: 
      return CellFactory.create(lookupString(2885, 27937));
    }
    try (PreparedStatement statement = connection.prepareStatement(query)) {
      statement.setString(1, responseKey);
      statement.setInt(2, openQuestionId);
      statement.setInt(3, methodCode);
      statement.setString(4, actualValue);
      try (ResultSet resultSet = statement.executeQuery()) {
        return CellFactory.create(resultSet.next() ? 
          cleanText(resultSet.getString(1)) : 
          lookupString(2942, 10328));
      }
    }
  }
  
  /**
   * Returns entry 2942 when there are no selections, before the catalog is loaded. Otherwise each
   * catalog item, in catalog order, adds one segment. A matched item adds its label, entry 2880,
   * the value, entry 2883, the detail and entry 2884. An unmatched item adds its label and entry
   * 2931. For items A and B with a selection only for B, A's unmatched segment comes first.
   * Selections with no catalog item do not appear.
   */
  private static CellValue lookupAnswerText(Connection connection, String responseKey, int openQuestionId, int methodCode, String answerClass, int answerType)
  {
    if (answerType != 10) {
      return CellFactory.create(lookupString(2885, 27937));
    }
    CourseLister choiceCheckList = new CourseLister(connection);
    List<LinkedRecord> selectionList = choiceCheckList.list(responseKey, openQuestionId, methodCode);
    
    if (selectionList.isEmpty()) {
      return CellFactory.create(lookupString(2942, 10328));
    }
    
    StringBuilder resultValueBuilder = new StringBuilder();
    ItemCatalogDao pageLayoutDao = new ItemCatalogDao(connection);
    ItemCatalog pageLayout = pageLayoutDao.load(answerClass);
    boolean matchFound = false;
    for (CourseItem item : pageLayout.getItems()) {
      for (LinkedRecord selection : selectionList) {
        if (item.getId().equals(selection.getItemId())) {
          matchFound = true;
          resultValueBuilder.append(item.getLabel()).append(lookupString(2880, 23252))
            .append(selection.getValue()).append(lookupString(2883, -19166))
            .append(selection.getDetail()).append(lookupString(2884, 26697));
          // Only the first selection for an item is used.
          break;
        }
      }
      if (!matchFound) {
        resultValueBuilder.append(item.getLabel()).append(lookupString(2931, -31497));
      }
      // Reset for the next item; without this, one match would hide the unmatched marker for every
      // later item.
      matchFound = false;
    }
    return CellFactory.create(resultValueBuilder.toString());
  }
  
  /**
   * Returns entry 2885 for any type other than 11 and entry 2942 when no pair is found. Otherwise
   * the two parts are joined with entry 2883, the same separator lookupAnswerText places between
   * value and detail.
   */
  private static CellValue lookupPairValue(Connection connection, String responseKey, int openQuestionId, int methodCode, int answerType)
  {
    if (answerType != 11) {
      return CellFactory.create(lookupString(2885, 27937));
    }
    PairLookup pairCheckList = new PairLookup(connection);
    Pair pair = pairCheckList.find(responseKey, openQuestionId, methodCode);
    
    if (pair == null) {
      return CellFactory.create(lookupString(2942, 10328));
    }
    
    return CellFactory.create(pair.first + lookupString(2883, -19166) + pair.second);
  }
  
  /**
   * Null, empty or whitespace-only text becomes entry 2942. Otherwise each line break character
   * becomes a space, so one answer stays in one cell; "a\r\nb" becomes "a  b" with two spaces.
   */
  private static String cleanText(String s)
  {
    if (StringUtils.isBlank(s)) {
      return lookupString(2942, 10328);
    }
    return StringUtils.replace(StringUtils.replace(StringUtils.replace(s, "\n", " "), "\r", " "), "", " ");
  }
  
  /**
   * generate passes the report's filter as the bound value. Returns true as soon as any row has 2
   * in its first column, and false when no row does, including when there are no rows.
   */
  private static boolean hasCompletedResponse(Connection connection, String responseKey) throws SQLException
  {
    String query = lookupString(2926, -15759);
    try (PreparedStatement statement = connection.prepareStatement(query)) {
      statement.setString(1, responseKey);
      try (ResultSet resultSet = statement.executeQuery()) {
        while (resultSet.next()) {
          if (resultSet.getInt(1) == 2)
          {
            return true;
          }
        }
      }
    }
    return false;
  }

  // Decodes one entry of the packed string table and caches it.
  private static String lookupString(int id, int key)
  {
    // Maps the id to a table slot through the low 16 bits of id XOR 0xB67. For example, 2942 gives
    // 25 and 2880 gives 39. The slot must be below 40, the length of both arrays.
    int index = (id ^ 0xB67) & 0xFFFF;
    // A cached slot is returned without using the key. Each id must therefore always be passed
    // with the same key, as every call in this class does, for example 2942 with 10328.
    if (strings2[index] == null) {
      char[] x = strings[index].toCharArray();
      int seed;
      // The low byte of the entry's first character selects a seed byte from this table, with 255
      // falling to the default.
      switch (x[0] & 0xFF)
      {
      case 0: 
        seed = 9;
        break;
      case 1: 
        seed = 117;
        break;
      case 2: 
        seed = 0;
        break;
      case 3: 
        seed = 170;
        break;
      case 4: 
        seed = 168;
        break;
      case 5: 
        seed = 94;
        break;
      case 6: 
        seed = 201;
        break;
      case 7: 
        seed = 129;
        break;
      case 8: 
        seed = 131;
        break;
      case 9: 
        seed = 35;
        break;
      case 10: 
        seed = 143;
        break;
      case 11: 
        seed = 25;
        break;
      case 12: 
        seed = 59;
        break;
      case 13: 
        seed = 88;
        break;
      case 14: 
        seed = 24;
        break;
      case 15: 
        seed = 71;
        break;
      case 16: 
        seed = 221;
        break;
      case 17: 
        seed = 230;
        break;
      case 18: 
        seed = 141;
        break;
      case 19: 
        seed = 22;
        break;
      case 20: 
        seed = 69;
        break;
      case 21: 
        seed = 4;
        break;
      case 22: 
        seed = 56;
        break;
      case 23: 
        seed = 157;
        break;
      case 24: 
        seed = 98;
        break;
      case 25: 
        seed = 95;
        break;
      case 26: 
        seed = 177;
        break;
      case 27: 
        seed = 248;
        break;
      case 28: 
        seed = 165;
        break;
      case 29: 
        seed = 75;
        break;
      case 30: 
        seed = 241;
        break;
      case 31: 
        seed = 28;
        break;
      case 32: 
        seed = 191;
        break;
      case 33: 
        seed = 233;
        break;
      case 34: 
        seed = 158;
        break;
      case 35: 
        seed = 172;
        break;
      case 36: 
        seed = 12;
        break;
      case 37: 
        seed = 197;
        break;
      case 38: 
        seed = 121;
        break;
      case 39: 
        seed = 103;
        break;
      case 40: 
        seed = 30;
        break;
      case 41: 
        seed = 125;
        break;
      case 42: 
        seed = 193;
        break;
      case 43: 
        seed = 124;
        break;
      case 44: 
        seed = 207;
        break;
      case 45: 
        seed = 155;
        break;
      case 46: 
        seed = 109;
        break;
      case 47: 
        seed = 210;
        break;
      case 48: 
        seed = 163;
        break;
      case 49: 
        seed = 244;
        break;
      case 50: 
        seed = 160;
        break;
      case 51: 
        seed = 219;
        break;
      case 52: 
        seed = 167;
        break;
      case 53: 
        seed = 216;
        break;
      case 54: 
        seed = 51;
        break;
      case 55: 
        seed = 253;
        break;
      case 56: 
        seed = 187;
        break;
      case 57: 
        seed = 150;
        break;
      case 58: 
        seed = 52;
        break;
      case 59: 
        seed = 159;
        break;
      case 60: 
        seed = 188;
        break;
      case 61: 
        seed = 185;
        break;
      case 62: 
        seed = 83;
        break;
      case 63: 
        seed = 29;
        break;
      case 64: 
        seed = 214;
        break;
      case 65: 
        seed = 239;
        break;
      case 66: 
        seed = 73;
        break;
      case 67: 
        seed = 5;
        break;
      case 68: 
        seed = 133;
        break;
      case 69: 
        seed = 211;
        break;
      case 70: 
        seed = 245;
        break;
      case 71: 
        seed = 8;
        break;
      case 72: 
        seed = 87;
        break;
      case 73: 
        seed = 181;
        break;
      case 74: 
        seed = 91;
        break;
      case 75: 
        seed = 42;
        break;
      case 76: 
        seed = 3;
        break;
      case 77: 
        seed = 203;
        break;
      case 78: 
        seed = 236;
        break;
      case 79: 
        seed = 20;
        break;
      case 80: 
        seed = 196;
        break;
      case 81: 
        seed = 179;
        break;
      case 82: 
        seed = 93;
        break;
      case 83: 
        seed = 242;
        break;
      case 84: 
        seed = 232;
        break;
      case 85: 
        seed = 112;
        break;
      case 86: 
        seed = 254;
        break;
      case 87: 
        seed = 200;
        break;
      case 88: 
        seed = 213;
        break;
      case 89: 
        seed = 136;
        break;
      case 90: 
        seed = 78;
        break;
      case 91: 
        seed = 243;
        break;
      case 92: 
        seed = 215;
        break;
      case 93: 
        seed = 16;
        break;
      case 94: 
        seed = 64;
        break;
      case 95: 
        seed = 231;
        break;
      case 96: 
        seed = 250;
        break;
      case 97: 
        seed = 107;
        break;
      case 98: 
        seed = 97;
        break;
      case 99: 
        seed = 206;
        break;
      case 100: 
        seed = 11;
        break;
      case 101: 
        seed = 148;
        break;
      case 102: 
        seed = 17;
        break;
      case 103: 
        seed = 128;
        break;
      case 104: 
        seed = 111;
        break;
      case 105: 
        seed = 114;
        break;
      case 106: 
        seed = 132;
        break;
      case 107: 
        seed = 218;
        break;
      case 108: 
        seed = 212;
        break;
      case 109: 
        seed = 61;
        break;
      case 110: 
        seed = 130;
        break;
      case 111: 
        seed = 26;
        break;
      case 112: 
        seed = 226;
        break;
      case 113: 
        seed = 126;
        break;
      case 114: 
        seed = 122;
        break;
      case 115: 
        seed = 53;
        break;
      case 116: 
        seed = 79;
        break;
      case 117: 
        seed = 209;
        break;
      case 118: 
        seed = 134;
        break;
      case 119: 
        seed = 84;
        break;
      case 120: 
        seed = 154;
        break;
      case 121: 
        seed = 182;
        break;
      case 122: 
        seed = 228;
        break;
      case 123: 
        seed = 108;
        break;
      case 124: 
        seed = 123;
        break;
      case 125: 
        seed = 176;
        break;
      case 126: 
        seed = 225;
        break;
      case 127: 
        seed = 119;
        break;
      case 128: 
        seed = 80;
        break;
      case 129: 
        seed = 19;
        break;
      case 130: 
        seed = 202;
        break;
      case 131: 
        seed = 246;
        break;
      case 132: 
        seed = 40;
        break;
      case 133: 
        seed = 90;
        break;
      case 134: 
        seed = 66;
        break;
      case 135: 
        seed = 166;
        break;
      case 136: 
        seed = 127;
        break;
      case 137: 
        seed = 222;
        break;
      case 138: 
        seed = 23;
        break;
      case 139: 
        seed = 77;
        break;
      case 140: 
        seed = 68;
        break;
      case 141: 
        seed = 140;
        break;
      case 142: 
        seed = 171;
        break;
      case 143: 
        seed = 34;
        break;
      case 144: 
        seed = 1;
        break;
      case 145: 
        seed = 99;
        break;
      case 146: 
        seed = 62;
        break;
      case 147: 
        seed = 147;
        break;
      case 148: 
        seed = 115;
        break;
      case 149: 
        seed = 67;
        break;
      case 150: 
        seed = 251;
        break;
      case 151: 
        seed = 96;
        break;
      case 152: 
        seed = 234;
        break;
      case 153: 
        seed = 48;
        break;
      case 154: 
        seed = 72;
        break;
      case 155: 
        seed = 57;
        break;
      case 156: 
        seed = 156;
        break;
      case 157: 
        seed = 152;
        break;
      case 158: 
        seed = 183;
        break;
      case 159: 
        seed = 82;
        break;
      case 160: 
        seed = 240;
        break;
      case 161: 
        seed = 190;
        break;
      case 162: 
        seed = 50;
        break;
      case 163: 
        seed = 194;
        break;
      case 164: 
        seed = 86;
        break;
      case 165: 
        seed = 227;
        break;
      case 166: 
        seed = 47;
        break;
      case 167: 
        seed = 27;
        break;
      case 168: 
        seed = 144;
        break;
      case 169: 
        seed = 63;
        break;
      case 170: 
        seed = 208;
        break;
      case 171: 
        seed = 15;
        break;
      case 172: 
        seed = 153;
        break;
      case 173: 
        seed = 81;
        break;
      case 174: 
        seed = 7;
        break;
      case 175: 
        seed = 139;
        break;
      case 176: 
        seed = 89;
        break;
      case 177: 
        seed = 175;
        break;
      case 178: 
        seed = 195;
        break;
      case 179: 
        seed = 74;
        break;
      case 180: 
        seed = 37;
        break;
      case 181: 
        seed = 142;
        break;
      case 182: 
        seed = 173;
        break;
      case 183: 
        seed = 31;
        break;
      case 184: 
        seed = 149;
        break;
      case 185: 
        seed = 113;
        break;
      case 186: 
        seed = 33;
        break;
      case 187: 
        seed = 55;
        break;
      case 188: 
        seed = 10;
        break;
      case 189: 
        seed = 138;
        break;
      case 190: 
        seed = 6;
        break;
      case 191: 
        seed = 178;
        break;
      case 192: 
        seed = 192;
        break;
      case 193: 
        seed = 13;
        break;
      case 194: 
        seed = 110;
        break;
      case 195: 
        seed = 118;
        break;
      case 196: 
        seed = 252;
        break;
      case 197: 
        seed = 85;
        break;
      case 198: 
        seed = 205;
        break;
      case 199: 
        seed = 104;
        break;
      case 200: 
        seed = 46;
        break;
      case 201: 
        seed = 39;
        break;
      case 202: 
        seed = 184;
        break;
      case 203: 
        seed = 43;
        break;
      case 204: 
        seed = 229;
        break;
      case 205: 
        seed = 2;
        break;
      case 206: 
        seed = 223;
        break;
      case 207: 
        seed = 14;
        break;
      case 208: 
        seed = 70;
        break;
      case 209: 
        seed = 44;
        break;
      case 210: 
        seed = 189;
        break;
      case 211: 
        seed = 235;
        break;
      case 212: 
        seed = 238;
        break;
      case 213: 
        seed = 18;
        break;
      case 214: 
        seed = 38;
        break;
      case 215: 
        seed = 247;
        break;
      case 216: 
        seed = 100;
        break;
      case 217: 
        seed = 65;
        break;
      case 218: 
        seed = 199;
        break;
      case 219: 
        seed = 45;
        break;
      case 220: 
        seed = 220;
        break;
      case 221: 
        seed = 58;
        break;
      case 222: 
        seed = 32;
        break;
      case 223: 
        seed = 237;
        break;
      case 224: 
        seed = 162;
        break;
      case 225: 
        seed = 174;
        break;
      case 226: 
        seed = 249;
        break;
      case 227: 
        seed = 49;
        break;
      case 228: 
        seed = 101;
        break;
      case 229: 
        seed = 186;
        break;
      case 230: 
        seed = 151;
        break;
      case 231: 
        seed = 105;
        break;
      case 232: 
        seed = 102;
        break;
      case 233: 
        seed = 116;
        break;
      case 234: 
        seed = 169;
        break;
      case 235: 
        seed = 145;
        break;
      case 236: 
        seed = 120;
        break;
      case 237: 
        seed = 255;
        break;
      case 238: 
        seed = 164;
        break;
      case 239: 
        seed = 137;
        break;
      case 240: 
        seed = 217;
        break;
      case 241: 
        seed = 204;
        break;
      case 242: 
        seed = 76;
        break;
      case 243: 
        seed = 198;
        break;
      case 244: 
        seed = 224;
        break;
      case 245: 
        seed = 161;
        break;
      case 246: 
        seed = 106;
        break;
      case 247: 
        seed = 92;
        break;
      case 248: 
        seed = 41;
        break;
      case 249: 
        seed = 54;
        break;
      case 250: 
        seed = 135;
        break;
      case 251: 
        seed = 146;
        break;
      case 252: 
        seed = 21;
        break;
      case 253: 
        seed = 60;
        break;
      case 254: 
        seed = 180;
        break;
      default: 
        seed = 36;
      }
      
      // The low and high bytes of the key, each minus the seed and wrapped into 0 to 255, give the
      // starting masks for even and odd positions. For key 10328 (0x2858), if the seed were 9, the
      // masks would be 88 - 9 = 79 and 40 - 9 = 31.
      int evenMask = (key & 0xFF) - seed;
      if (evenMask < 0) {
        evenMask += 256;
      }
      int oddMask = ((key & 0xFFFF) >>> 8) - seed;
      if (oddMask < 0) {
        oddMask += 256;
      }
      // After each character is decoded, its mask is rotated right by 3 within 8 bits and XORed
      // with the decoded character. For example, 79 rotates to 233 before the XOR. Each character
      // therefore depends on every earlier character of the same parity, so an entry can only be
      // decoded whole, starting from index 0.
      for (int j = 0; j < x.length; j++) {
        if (j % 2 == 0) {
          x[j] = ((char)(x[j] ^ evenMask));
          evenMask = ((evenMask >>> 3 | evenMask << 5) ^ x[j]) & 0xFF;
        } else {
          x[j] = ((char)(x[j] ^ oddMask));
          oddMask = ((oddMask >>> 3 | oddMask << 5) ^ x[j]) & 0xFF;
        }
      }
      // Stored in the cache so later calls skip decoding.
      strings2[index] = new String(x).intern();
    }
    return strings2[index];
  }
  
  /**
   * Encoded entries in the order the static block unpacks them; the order fixes which slot each id
   * reaches.
   */
  private static final String[] strings;
  
  /**
   * Decoded cache, indexed by the same slots as strings and filled lazily by lookupString.
   */
  private static final String[] strings2;
  /**
   * Holds entry 2942, decoded while the class loads.
   */
  private static final String sentinel;

  // Unpacks the encoded string table: two packed blocks of length-prefixed chunks, each XOR-masked.
  static {
    // Room for 40 entries, so the packed blocks together must contain no more than 40 chunks.
    String[] decoded = new String[40];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    // The first chunk's length is given here. Each later length is the character just after the
    // previous chunk, and the position++ at the top of the loop steps over it. For example, a
    // first chunk at 0 to 17 is followed by its successor's length at 18, and that chunk starts at
    // 19.
    char chunkLength = '\u0012';
    int position = -1;
    int key = 51;
    boolean secondPart = false;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int charIndex = 0;
      do {
        int mask;
        // Seven constants repeat across each chunk, each XORed with the block key. In the first
        // block (key 51), index 0 is XORed with 51 ^ 226 = 209, while index 2 and every seventh
        // index after it are XORed with 51 ^ 51 = 0.
        switch (charIndex % 7) {
        case 0: 
          mask = 226;
          break;
        case 1: 
          mask = 126;
          break;
        case 2: 
          mask = 51;
          break;
        case 3: 
          mask = 113;
          break;
        case 4: 
          mask = 198;
          break;
        case 5: 
          mask = 40;
          break;
        default: 
          mask = 53;
        }
        chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
        charIndex++;
      } while (charIndex < chars.length);
      // Entries are stored in the order unpacked, which matches the slots lookupString computes.
      decoded[count++] = new String(chars).intern();
      // When the first block runs out, the loop restarts on the second block with its own first
      // length (20) and key (106). It ends after the second block is used up.
      if ((position += chunkLength) < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (secondPart) {
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0014';
      position = -1;
      key = 106;
      secondPart = true;
    }
    strings = decoded;
    strings2 = new String[40];
    // Runs last because lookupString reads strings and strings2, which are only assigned just
    // above.
    sentinel = lookupString(2942, 10328);
  }
}
