/*
 * Builds a tabular report that joins per-user fixed details with per-user attribute values read
 * from the database, then streams it through an OutputFormatter. generate reads the request
 * options, prepares the eight user attribute converters, loads the header row, the users and the
 * attribute values, and then writes one row for each entry in a user's value map. The header query
 * also fills attributeColumns, which the row writer later uses to size each row and place every
 * value, so headers must be loaded before rows are written. Resource keys and SQL text pieces come
 * from a packed string table that the static initializer unpacks and decode turns into cached
 * strings.
 */
package com.lorlator.custom.ccs.newreports.userattributes;

import com.lorlator.appl.appraisal.RecordKind;
import com.lorlator.appl.appraisal.SectionType;
import com.lorlator.appl.permission.constants.PermissionConstants;
import com.lorlator.appl.report.wizard.criteria.UserAttr;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.util.EKPDate;
import com.lorlator.util.ParamParser;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Generates the user attribute report, one row per user and attribute group.
 */
public final class UserAttributeReport2 implements ReportGenerator {
  /** The output formatter. */
  private final OutputFormatter formatter;

  /** The number of fixed columns. */
  private final static int fixedColumnCount = 17;
  
  /** 
   * The column offset for the user attributes. Notice that since column numbers 
   * are 1 ordered we have to add one less than the number of fixed columns.
   */
  private final static int attributeColumnOffset = fixedColumnCount-1;
  
  /** Map of the attribute keys and the column where they are to be output. */
  private final Map<String,Integer> attributeColumns;
  
  /** The user attribute 1. */
  private final UserAttr userAttribute1 = 
    new UserAttr(1, PermissionConstants.USER_ATTRIBUTE_1);
  
  /** The user attribute 2. */
  private final UserAttr userAttribute2 = 
    new UserAttr(2, PermissionConstants.USER_ATTRIBUTE_2);
  
  /** The user attribute 3. */
  private final UserAttr userAttribute3 = 
    new UserAttr(3, PermissionConstants.USER_ATTRIBUTE_3);
  
  /** The user attribute 4. */
  private final UserAttr userAttribute4 = 
    new UserAttr(4, PermissionConstants.USER_ATTRIBUTE_4);
  
  /** The user attribute 5. */
  private final UserAttr userAttribute5 = 
    new UserAttr(5, PermissionConstants.USER_ATTRIBUTE_5);
  
  /** The user attribute 6. */
  private final UserAttr userAttribute6 = 
    new UserAttr(6, PermissionConstants.USER_ATTRIBUTE_6);
  
  /** The user attribute 7. */
  private final UserAttr userAttribute7 = 
    new UserAttr(7, PermissionConstants.USER_ATTRIBUTE_7);
  
  /** The user attribute 8. */
  private final UserAttr userAttribute8 = 
    new UserAttr(8, PermissionConstants.USER_ATTRIBUTE_8);

  /** The packed string table, filled by the static initializer. */
  private static final String[] STRING_TABLE;

  /** Cache of the decoded strings. */
  private static final String[] STRING_CACHE;

  static {
    // Unpacks the string table. Every chunk after the first one of a block
    // is preceded by its length.
    final String[] strings = new String[66];
    // count is the next free slot in strings; across both blocks it must not pass 66, the size of
    // the table and of the cache.
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // The first block uses chunk length 21 and chunk key 20; position starts at -1 because the
    // loop increments it before reading, so the first chunk begins at index 0.
    int chunkLength = 21;
    int position = -1;
    int chunkKey = 20;
    boolean lastBlock = false;
    while (true) {
      // After each chunk, position points at the length character for the next chunk, and this
      // increment steps over it.
      position++;
      final char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        // Each character is XORed with chunkKey ^ chunkMask(index), so the mask depends on the
        // position within the chunk; for example, with key 20, index 0 uses 20 ^ 192 = 212 and
        // index 1 uses 20 ^ 27 = 15.
        chars[index] = (char) (chars[index] ^ (chunkKey ^ chunkMask(index)));
        index++;
      } while (index < chars.length);
      // Interning lets equal entries share a single String instance; entries are stored in unpack
      // order, and decode later indexes them by slot.
      strings[count++] = new String(chars).intern();
      position += chunkLength;
      // A length character still inside the current block gives the length of the next chunk;
      // otherwise the code switches to the second block once, and after that block the loop ends.
      if (position < dataLength) {
        chunkLength = data.charAt(position);
      } else if (!lastBlock) {
        // The second block has its own data, a first chunk length of 25 and chunk key 73;
        // lastBlock makes sure this switch happens only once.
        data = "";
        dataLength = "".length();
        chunkLength = 25;
        position = -1;
        chunkKey = 73;
        lastBlock = true;
      } else {
        break;
      }
    }
    // The cache starts empty and has the same size as the table, so each slot is decoded at most
    // once and then reused by later decode calls.
    STRING_TABLE = strings;
    STRING_CACHE = new String[66];
  }
  
  /** Creates a new instance of <code>UserAttributeReport2</code>.
   * @param formatter - The output formatter.
   */
  public UserAttributeReport2(final OutputFormatter formatter) {
    this.formatter = formatter;
    // Stays empty until loadHeaders fills it; writeRows reads its size and entries, so a row can
    // only be written after headers are loaded.
    attributeColumns = new HashMap<String, Integer>();
  }

  /* (non-Javadoc)
   * @see com.lorlator.newreports.ReportGenerator#generate(com.lorlator.newreports.ReportContext)
   */
  @Override
  public final void generate(final ReportContext context) throws SQLException {
    // Everything below reads from the same context, and the connection is used for all queries
    // without being closed here.
    final HttpServletRequest request = context.getRequest();
    final Connection connection = context.getConnection();
    final ContextManager appContext = context.getAppContext();
    final ResourceBundle resourceBundle = context.getResourceBundle();
    
    // The planning cycle key is bound as a parameter in the header query and in both value
    // queries, and it is also passed to the user filter.
    final String planningCycleKey =
      Utility.readTrimmedParam(
          ReportOptionsKey.PLANNING_CYCLE.toString(),
          request
      );

    // Collecting into a HashSet drops repeated request values, so each one is bound only once in
    // the IN clauses of the header and value queries.
    final Set<String> managees =
      new HashSet<String>(
          ParamParser.toList(
              request.getParameterValues(
                  ReportOptionsKey.MANAGEES.toString()
              ),
              ""
          )
      );
    
    // These status keys are what loadUsers receives as its managers parameter.
    final Set<String> userStatusKeys = 
      ReportOptionsKey.USER_STATUS.getValues(context);
    
    // When the as-of date is null, loadAttributeValues adds neither the date condition nor its
    // parameter.
    final Timestamp asOfDate = 
      EKPDate.getTimestamp(
          ReportOptionsKey.AS_OF_DATE.toString(), 
          request, 
          context.getCalendarFactory()
      );
    
    // Must run before writeRows, because only attributes enabled here get a display value set up
    // before their db2CellValue calls.
    setupUserAttributes(appContext, connection);
    
    // Must run before writeRows: it fills attributeColumns, which sets the row width and the
    // position of each value.
    final String[] headers = 
      loadHeaders(
          connection, 
          planningCycleKey, 
          managees, 
          resourceBundle
      );
    
    final List<UserRow> users = 
      loadUsers(
          appContext, 
          connection, 
          planningCycleKey, 
          userStatusKeys
      );
    
    // Result is keyed first by the first column of the value queries and then by the second;
    // writeRows looks up the outer map with each user's key.
    final Map<String, Map<String,List<AttributeValue>>> values = 
      loadAttributeValues(
          connection, 
          resourceBundle, 
          planningCycleKey, 
          managees, 
          asOfDate
      );

    // The title and second argument are resource bundle lookups; begin runs outside the try, so if
    // it throws, end is not called.
    formatter.begin(
        resourceBundle.getString(
            decode(7952, -25165)
        ),
        resourceBundle.getString(
            decode(7944, -7275)
        ),
        headers
    );

    // end runs in finally, so the formatter is closed even if writing the criteria or the rows
    // throws an SQLException.
    try {
      // Criteria are written before beginRows so they come ahead of the data rows in the output.
      formatter.writeCriteria(context.getParameterSummary(decode(7946, 20920)));
      formatter.beginRows();
      writeRows(context, users, values);
    } finally {
      formatter.end();
    }
  }

  /**
   * Sets up the user attributes for use.
   * 
   * @param appContext - The app context to use.
   * @param connection - The db connection to use.
   */
  private void setupUserAttributes(
      final ContextManager appContext, 
      final Connection connection) {
    // Each of the eight attributes is prepared only when the settings enable it; writeRows
    // converts all eight either way, disabled ones included.
    if (appContext.getSettings().getUserAttribute1().isEnabled()) {
      this.userAttribute1.setupDisplayValue(appContext, connection);
    }
    if (appContext.getSettings().getUserAttribute2().isEnabled()) {
      this.userAttribute2.setupDisplayValue(appContext, connection);
    }
    if (appContext.getSettings().getUserAttribute3().isEnabled()) {
      this.userAttribute3.setupDisplayValue(appContext, connection);
    }
    if (appContext.getSettings().getUserAttribute4().isEnabled()) {
      this.userAttribute4.setupDisplayValue(appContext, connection);
    }
    if (appContext.getSettings().getUserAttribute5().isEnabled()) {
      this.userAttribute5.setupDisplayValue(appContext, connection);
    }
    if (appContext.getSettings().getUserAttribute6().isEnabled()) {
      this.userAttribute6.setupDisplayValue(appContext, connection);
    }
    if (appContext.getSettings().getUserAttribute7().isEnabled()) {
      this.userAttribute7.setupDisplayValue(appContext, connection);
    }
    if (appContext.getSettings().getUserAttribute8().isEnabled()) {
      this.userAttribute8.setupDisplayValue(appContext, connection);
    }
  }

  /**
   * Loads the column headers used for the report.
   * 
   * @param connection - The connection to use.
   * @param planningCycleKey - The planning cycle key.
   * @param managees - Managees to include.
   * @param resourceBundle - The resource bundle.
   * 
   * @return The column headers.
   * 
   * @throws SQLException - If there is a problem with the database processing.
   */
  private String[] loadHeaders(
      final Connection connection, 
      final String planningCycleKey, 
      final Set<String> managees, 
      final ResourceBundle resourceBundle)
  throws  SQLException {
    // A LinkedHashSet keeps the order in which headers are added, but it drops a label equal to an
    // earlier one, so labels must be distinct for the header count to match the row width.
    final Set<String> rowList = new LinkedHashSet<String>();    
    
    // These first nine headers line up with cells 0 to 8 in writeRows, with the formatted name at
    // position 4.
    rowList.add(resourceBundle.getString(decode(7994, 6489)));
    rowList.add(resourceBundle.getString(decode(7961, -20205)));
    rowList.add(resourceBundle.getString(decode(7960, -30151)));
    rowList.add(resourceBundle.getString(decode(7986, -31215)));
    rowList.add(resourceBundle.getString(decode(7942, -29519)));

    rowList.add(resourceBundle.getString(decode(7974, 17744)));
    rowList.add(resourceBundle.getString(decode(7956, 28192)));
    rowList.add(resourceBundle.getString(decode(7959, 16659)));
    rowList.add(resourceBundle.getString(decode(7982, -4959)));
    

    // These eight headers line up with cells 9 to 16, which hold the eight user attribute
    // conversions; together with the nine before them they make the 17 fixed columns.
    rowList.add(resourceBundle.getString(decode(8046, -31104)));
    rowList.add(resourceBundle.getString(decode(7945, 28260)));
    rowList.add(resourceBundle.getString(decode(7992, -29126)));
    rowList.add(resourceBundle.getString(decode(7990, 17991)));
    rowList.add(resourceBundle.getString(decode(7980, 11904)));
    rowList.add(resourceBundle.getString(decode(7954, 14384)));
    rowList.add(resourceBundle.getString(decode(7950, 14336)));
    rowList.add(resourceBundle.getString(decode(7936, 8120)));
    
    // Add the values here. Use one query.
    final StringBuilder headerSelect = new StringBuilder();

    // The query text is assembled from cached decoded pieces, and the IN clause over managees sits
    // between the fixed text and the closing piece.
    headerSelect.append(decode(7966, -7578));
    headerSelect.append(decode(7981, 18137));
    headerSelect.append(decode(7971, 7097));
    headerSelect.append(decode(8047, -20606));
    
    Utility.appendInClause(
        headerSelect, 
        decode(7938, 16362), 
        managees
    );

    headerSelect.append(decode(7943, 7491));
    
    // JDBC parameters are 1-based, and the binding order must follow the order of placeholders in
    // the assembled text.
    int paramIndex = 1;

    try (PreparedStatement objPreparedStatement =
        connection.prepareStatement(
            headerSelect.toString()
        )) {
      // The four fixed parameters are bound first, in the order the placeholders appear before the
      // IN clause.
      objPreparedStatement.setString(
          paramIndex++,
          SectionType.SINGLE_CHOICE.getCode()
      );
      objPreparedStatement.setString(
          paramIndex++,
          SectionType.FREE_TEXT.getCode()
      );
      objPreparedStatement.setString(
          paramIndex++,  
          RecordKind.FUTURE_PLANNING.getCode()
      );
      objPreparedStatement.setString(
          paramIndex++,
          planningCycleKey
      );
      
      // Binds the managees starting at index 5; the returned index is not needed because no
      // parameters follow the IN clause.
      Utility.bindSetParametersTrimmed(paramIndex, objPreparedStatement, managees, true);
      
      try (ResultSet objResultSet = objPreparedStatement.executeQuery()) {
        // Attribute columns are numbered from 1 in result order; for example, the second row gets
        // column 2, which writeRows places at cells[16 + 2] = cells[18].
        int currentColumn = 1;
        while (objResultSet.next()) {
          final String attributeKey = objResultSet.getString(1);
          // Each result row adds one header and one map entry; the row width uses the map size, so
          // the two counts stay equal only when attribute keys are distinct.
          attributeColumns.put(attributeKey, currentColumn++);
          // The second result column is a resource key, and the header shows its translation.
          rowList.add(resourceBundle.getString(objResultSet.getString(2)));
        }
      }
    }
            
    // The array holds 17 fixed headers followed by one header per attribute column, in column
    // order.
    return rowList.toArray(new String[rowList.size()]);
  }
  /**
   * Loads the users to include for the report.
   * 
   * @param appContext - The application context.
   * @param connection - The database connection to use for the query.
   * @param planningCycleKey - The current planning cycle key.
   * @param managers - The managers to include.
   * 
   * @return The users to include.
   */
  private static final List<UserRow> loadUsers(
      final ContextManager appContext, 
      final Connection connection, 
      final String planningCycleKey, 
      final Set<String> managers) {
    // The SELECT is built from cached pieces; any restriction on the set is added only below.
    final StringBuilder sqlSelect = new StringBuilder();
    
    sqlSelect.append(decode(7987, -19389));
    sqlSelect.append(decode(7991, 12421));
    sqlSelect.append(decode(7995, -7120));
    sqlSelect.append(decode(7958, -26410));
    sqlSelect.append(decode(7999, -15876));
    sqlSelect.append(decode(7998, -24837));
    sqlSelect.append(decode(7975, 18410));
    sqlSelect.append(decode(7996, -1411));
    sqlSelect.append(decode(7976, 2429));
    sqlSelect.append(decode(7985, -32549));
    sqlSelect.append(decode(7989, -8869));
    sqlSelect.append(decode(7941, 8780));
    sqlSelect.append(decode(7965, 6053));
    sqlSelect.append(decode(7955, 5062));
    sqlSelect.append(decode(7948, -28241));
    sqlSelect.append(decode(7983, -19276));
    sqlSelect.append(decode(7978, 12453));
    sqlSelect.append(decode(7947, -8006));
    sqlSelect.append(decode(7977, 30082));

    // With a null or empty set no extra condition is appended, so only the base query limits the
    // users.
    if (managers != null && ! managers.isEmpty()) {
      // These pieces are the same cached strings appended above, because decode keys its cache by
      // slot and returns the same instance.
      sqlSelect.append(decode(7948, -28241));
      sqlSelect.append(decode(7983, -19276));
      sqlSelect.append(decode(7997, -6070));
      sqlSelect.append(decode(7968, 10700));
      // Adds the IN clause over the set; no parameters are bound here, so the placeholders are
      // handled by QueryRunner together with the filter.
      Utility.appendInClause(
          sqlSelect, 
          decode(7979, 2641), 
          managers
      );
      sqlSelect.append(decode(7939, -5887));
    }
    // The closing piece is appended whether or not the optional condition was added.
    sqlSelect.append(decode(7957, -25236));
    
    // The rows are mapped by UserRowMapper, and the filter gets the same planning cycle key and
    // set that shaped the SQL text.
    return QueryRunner.query(
        decode(7972, 4033),
        connection, 
        sqlSelect.toString(), 
        new UserRowMapper(),
        new UserFilter(planningCycleKey, managers)
    );
  }

  /**
   * Loads the attribute values for all of the users according to the passed in parameters.
   * 
   * @param connection - The db connection to use.
   * @param resourceBundle - The resource bundle to use for message translations.
   * @param planningCycleKey - The current planning cycle key.
   * @param managers - The managers to include.
   * @param asOfDate - The as of date.
   * 
   * @return A structure holding the attribute value.
   * 
   * @throws SQLException - If there is a problem processing the database.
   */
  private static final Map<String, Map<String,List<AttributeValue>>> loadAttributeValues(
      final Connection connection, 
      final ResourceBundle resourceBundle, 
      final String planningCycleKey, 
      final Set<String> managers,
      final Timestamp asOfDate)
  throws SQLException {
    // Both queries write into this single map, keyed by result column 1 and then column 2, with
    // each leaf list holding values in the order they arrive.
    final Map<String, Map<String,List<AttributeValue>>> attributeValues = 
      new HashMap<String, Map<String,List<AttributeValue>>>();

    final StringBuilder translatedValueSelect = new StringBuilder();
    // The first query returns values whose labels are resource keys; the second, below, returns
    // labels that are used as-is.
    translatedValueSelect.append(decode(7949, 14302));
    translatedValueSelect.append(decode(7970, -13127));
    translatedValueSelect.append(decode(7962, -18770));
    translatedValueSelect.append(decode(7953, -7428));
    translatedValueSelect.append(decode(7984, 3112));
    translatedValueSelect.append(decode(7973, 31106));
    translatedValueSelect.append(decode(7967, -19631));
    translatedValueSelect.append(decode(7963, -4826));
    translatedValueSelect.append(decode(7969, 13563));
    
    Utility.appendInClause(
        translatedValueSelect, 
        decode(7993, -23357), 
        managers
    );

    // The date condition is appended only when a date is given, matching the conditional
    // setTimestamp below so the placeholder count and bound values agree.
    if (asOfDate != null) {
      translatedValueSelect.append(decode(7940, 16424));
    }
    translatedValueSelect.append(decode(7988, 13230));
    

    // The statement is closed in the finally block before the variable is reused for the second
    // query.
    PreparedStatement objPreparedStatement =
      connection.prepareStatement(
          translatedValueSelect.toString()
      );

    try {
      int paramIndex = 1;

      // Binding order is the record kind, then the planning cycle key, then the IN values, then
      // the optional date.
      objPreparedStatement.setString(
          paramIndex++,
          RecordKind.FUTURE_PLANNING.getCode()
      );
      objPreparedStatement.setString(
          paramIndex++,
          planningCycleKey
      );

      // The returned index is kept because the date parameter, when present, follows the IN
      // values.
      paramIndex = 
        Utility.bindSetParametersTrimmed(paramIndex, objPreparedStatement, managers, true);
      
      if (asOfDate != null) {
        objPreparedStatement.setTimestamp(paramIndex++,asOfDate);
      }

      try (ResultSet objResultSet = objPreparedStatement.executeQuery()) {
        while (objResultSet.next()) {
          final String attributeKey = objResultSet.getString(1);
          final String userKey = objResultSet.getString(2);
          final String attributeValueKey = objResultSet.getString(3);
          // The resource key is joined from result columns 5, 4 and 6 in that order, then
          // translated; ParamParser.join decides how the parts are joined.
          final String attributeValueLabel =
            ParamParser.join(
                new String[] {
                   objResultSet.getString(5),
                   objResultSet.getString(4),
                   objResultSet.getString(6)
                }
            );

          final AttributeValue attributeValue = 
            new AttributeValue(
                attributeValueKey,
                resourceBundle.getString(attributeValueLabel)
            );

          // Looks up or creates the inner map and list; for example, two rows sharing columns 1
          // and 2 end up in one list of two values in result order.
          if (attributeValues.containsKey(attributeKey)) {
            if (attributeValues.get(attributeKey).containsKey(userKey)) {
              attributeValues.get(attributeKey).get(userKey).add(attributeValue);  
            } else {
              final List<AttributeValue> currentAttributes = 
                new ArrayList<AttributeValue>();
              currentAttributes.add(attributeValue);
              attributeValues.get(attributeKey).put(
                  userKey, 
                  currentAttributes
              );
            }
          } else {
            final List<AttributeValue> currentAttributes = 
              new ArrayList<AttributeValue>();
            currentAttributes.add(attributeValue);
            final Map<String,List<AttributeValue>> currentAttributeValues = 
              new HashMap<String, List<AttributeValue>>();
            currentAttributeValues.put(userKey, currentAttributes);
            attributeValues.put(attributeKey, currentAttributeValues);
          }
        }
      }
    } finally {
      // Closing the statement also closes any result set still open on it.
      objPreparedStatement.close();
    }

    // Same shape as the first query, with the same IN clause, the optional date piece and the
    // closing piece, but a different select part.
    final StringBuilder plainValueSelect = new StringBuilder();
    plainValueSelect.append(decode(7937, -17545));
    plainValueSelect.append(decode(7964, 5496));
    plainValueSelect.append(decode(7967, -19631));
    plainValueSelect.append(decode(7951, -17084));
    plainValueSelect.append(decode(7969, 13563));

    Utility.appendInClause(
        plainValueSelect, 
        decode(7993, -23357), 
        managers
    );

    if (asOfDate != null) {
      plainValueSelect.append(decode(7940, 16424));
    }
    plainValueSelect.append(decode(7988, 13230));

    objPreparedStatement =
      connection.prepareStatement(plainValueSelect.toString());
    try {

      int paramIndex = 1;

      // Parameters are bound in the same order as in the first query, since the placeholders
      // surrounding the IN clause match.
      objPreparedStatement.setString(
          paramIndex++,
          RecordKind.FUTURE_PLANNING.getCode()
      );
      objPreparedStatement.setString(
          paramIndex++,
          planningCycleKey
      );

      paramIndex = 
        Utility.bindSetParametersTrimmed(paramIndex, objPreparedStatement, managers, true);

      if (asOfDate != null) {
        objPreparedStatement.setTimestamp(paramIndex++,asOfDate);
      }

      try (ResultSet objResultSet = objPreparedStatement.executeQuery()) {
        while (objResultSet.next()) {
          final String attributeKey = objResultSet.getString(1);
          final String userKey = objResultSet.getString(2);
          // Column 3 is the value key and column 4 the label, which is shown without translation.
          final AttributeValue attributeValue = 
            new AttributeValue(
                objResultSet.getString(3),
                objResultSet.getString(4)
            );

          // Merges into the same map as the first query, so for each pair these values are
          // appended after the translated ones.
          if (attributeValues.containsKey(attributeKey)) {
            if (attributeValues.get(attributeKey).containsKey(userKey)) {
              attributeValues.get(attributeKey).get(userKey).add(attributeValue);  
            } else {
              final List<AttributeValue> currentAttributes = 
                new ArrayList<AttributeValue>();
              currentAttributes.add(attributeValue);
              attributeValues.get(attributeKey).put(
                  userKey, 
                  currentAttributes
              );
            }
          } else {
            final List<AttributeValue> currentAttributes = 
              new ArrayList<AttributeValue>();
            currentAttributes.add(attributeValue);
            final Map<String,List<AttributeValue>> currentAttributeValues = 
              new HashMap<String, List<AttributeValue>>();
            currentAttributeValues.put(userKey, currentAttributes);
            attributeValues.put(attributeKey, currentAttributeValues);
          }
        }
      }
    } finally {
      objPreparedStatement.close();
    }

    return attributeValues;
  }

  /**
   * Writes the rows for the report.
   * 
   * @param context - The report context.
   * @param users - The users to include.
   * @param attributeValues - The attribute values to be used.
   * 
   * @throws SQLException - If there is a problem with the database processing.
   */
  private final void writeRows(
      final ReportContext context, 
      final List<UserRow> users,
      final Map<String, Map<String,List<AttributeValue>>> attributeValues) 
  throws SQLException {
    // With no attribute values at all, no data rows are written, even when users were loaded.
    if (attributeValues == null || attributeValues.isEmpty()) {
      return;
    }

    final NameFormat nameFormat = context.getNameFormat();
    final Locale locale = context.getLocale();
    
    // Loop through the users.
    for (final UserRow user : users) {
      // The name is formatted once per user and reused in every row that user produces.
      final String formattedName = 
        nameFormat.formatName(
            new UserName(
                user.firstNamePart, 
                user.secondNamePart, 
                user.thirdNamePart
            )
        );

      // A user with no entry in the map produces no rows.
      final Map<String,List<AttributeValue>> userAttributeValues =
        attributeValues.get(user.key);
      
      // Each inner entry becomes a separate row that repeats the user's fixed cells and holds only
      // that entry's values.
      if (userAttributeValues != null) {
        for (final Map.Entry<String,List<AttributeValue>> entry : userAttributeValues.entrySet()) {
          // The width is 17 fixed cells plus one per attribute column; for example, three
          // attribute columns give 20 cells, indexed 0 to 19.
          final CellValue[] cells =
            new CellValue[fixedColumnCount + attributeColumns.size()];
          cells[0] = CellFactory.create(user.firstValue);
          cells[1] = CellFactory.create(user.secondValue);
          cells[2] = CellFactory.create(user.thirdValue);
          cells[3] = CellFactory.create(user.fourthValue);
          cells[4] = CellFactory.create(formattedName);
          cells[5] = CellFactory.create(user.sixthValue);
          cells[6] = CellFactory.create(user.seventhValue);
          cells[7] = CellFactory.create(user.eighthValue);
          cells[8] = CellFactory.create(user.ninthValue);
          
          // All eight attributes are converted with the user's stored value and the report locale,
          // passing null as the third argument.
          cells[9]  = userAttribute1.db2CellValue(user.userAttribute1Value,locale,null);
          cells[10] = userAttribute2.db2CellValue(user.userAttribute2Value,locale,null);
          cells[11] = userAttribute3.db2CellValue(user.userAttribute3Value,locale,null);
          cells[12] = userAttribute4.db2CellValue(user.userAttribute4Value,locale,null);
          cells[13] = userAttribute5.db2CellValue(user.userAttribute5Value,locale,null);
          cells[14] = userAttribute6.db2CellValue(user.userAttribute6Value,locale,null);
          cells[15] = userAttribute7.db2CellValue(user.userAttribute7Value,locale,null);
          cells[16] = userAttribute8.db2CellValue(user.userAttribute8Value,locale,null);
          
          // Output the values now.
          for (final AttributeValue value : entry.getValue()) {
            // The column from attributeColumns is 1-based and offset by 16, so column 1 lands at
            // index 17; a key missing from the map makes get return null, and unboxing that throws
            // NullPointerException. If two values share a key, the later one overwrites the
            // earlier cell.
            cells[attributeColumnOffset + attributeColumns.get(value.key)] = 
              CellFactory.create(value.label);
          }

          // Only the attribute cells from index 17 onward are filled with EMPTY; the fixed cells
          // are left exactly as created above.
          for (int index = fixedColumnCount; index < cells.length; index++) {
            if (cells[index] == null) {
              cells[index] = CellFactory.EMPTY;
            }
          }

          // A new cells array is built for each row, so writeRow receives a different array every
          // time.
          formatter.writeRow(cells);  
        }  
      }
    }
  }

  /**
   * Returns the mask applied to a character of a packed chunk.
   *
   * @param index - The position of the character in its chunk.
   *
   * @return The mask.
   */
  private static int chunkMask(final int index) {
    // The mask repeats every seven positions, so index 7 gets the same mask as index 0.
    switch (index % 7) {
      case 0: return 192;
      case 1: return 27;
      case 2: return 105;
      case 3: return 192;
      case 4: return 204;
      case 5: return 81;
      default: return 121;
    }
  }

  /**
   * Decodes an entry of the string table, caching the result.
   *
   * @param id - The encoded table position.
   * @param seed - The seed for the two alternating character keys.
   *
   * @return The decoded string.
   */
  private static String decode(final int id, final int seed) {
    // Turns the id into a table slot; for example, 7936 is 0x1F00, and 0x1F00 ^ 0x1F2F = 0x2F =
    // 47. Every id used in this class maps into 0 to 65.
    final int slot = (id ^ 0x1f2f) & 0xffff;
    // The cache is keyed only by slot, so each id must always be passed with the same seed, as
    // every call in this class does; otherwise the first decode of that slot would win.
    if (STRING_CACHE[slot] == null) {
      final char[] chars = STRING_TABLE[slot].toCharArray();
      // The low byte of the entry's first packed character chooses the offset, so the same seed
      // yields different keys for different entries.
      final int offset = seedOffset(chars[0] & 0xff);
      // The low byte of the seed, minus the offset and wrapped into 0 to 255, is the starting key
      // for even positions; for example, seed 6489 is 0x1959, so with an offset of 100 the even
      // key is 89 - 100 + 256 = 245.
      int evenKey = (seed & 0xff) - offset;
      if (evenKey < 0) {
        evenKey += 256;
      }
      // Masking with 0xffff first removes the sign of a negative seed; for example, -25165 becomes
      // 40371 = 0x9DB3, so the odd key starts from 0x9D = 157 minus the offset.
      int oddKey = ((seed & 0xffff) >>> 8) - offset;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int index = 0; index < chars.length; index++) {
        // Even and odd positions use separate keys, and each key is rotated right by three bits
        // within a byte and mixed with the character just decoded, so decoding must run in order
        // from index 0.
        if (index % 2 == 0) {
          chars[index] = (char) (chars[index] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
        } else {
          chars[index] = (char) (chars[index] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
        }
      }
      // The decoded string is interned and cached, and later calls for this slot return it without
      // decoding again.
      STRING_CACHE[slot] = new String(chars).intern();
    }
    return STRING_CACHE[slot];
  }

  /**
   * Returns the offset subtracted from the seed, chosen by the first
   * character of an entry.
   *
   * @param value - The low byte of the entry's first character.
   *
   * @return The offset.
   */
  private static int seedOffset(final int value) {
    // The argument is already masked to 0 to 255, so the default case is reached only for 255.
    switch (value) {
      case 0: return 49;
      case 1: return 34;
      case 2: return 111;
      case 3: return 224;
      case 4: return 215;
      case 5: return 9;
      case 6: return 46;
      case 7: return 119;
      case 8: return 169;
      case 9: return 159;
      case 10: return 225;
      case 11: return 70;
      case 12: return 177;
      case 13: return 67;
      case 14: return 144;
      case 15: return 74;
      case 16: return 154;
      case 17: return 51;
      case 18: return 234;
      case 19: return 246;
      case 20: return 165;
      case 21: return 90;
      case 22: return 222;
      case 23: return 161;
      case 24: return 121;
      case 25: return 199;
      case 26: return 214;
      case 27: return 86;
      case 28: return 1;
      case 29: return 22;
      case 30: return 31;
      case 31: return 36;
      case 32: return 200;
      case 33: return 29;
      case 34: return 146;
      case 35: return 61;
      case 36: return 182;
      case 37: return 6;
      case 38: return 109;
      case 39: return 21;
      case 40: return 116;
      case 41: return 212;
      case 42: return 17;
      case 43: return 57;
      case 44: return 207;
      case 45: return 136;
      case 46: return 147;
      case 47: return 25;
      case 48: return 164;
      case 49: return 60;
      case 50: return 189;
      case 51: return 35;
      case 52: return 228;
      case 53: return 0;
      case 54: return 18;
      case 55: return 45;
      case 56: return 133;
      case 57: return 53;
      case 58: return 139;
      case 59: return 47;
      case 60: return 48;
      case 61: return 193;
      case 62: return 216;
      case 63: return 175;
      case 64: return 227;
      case 65: return 245;
      case 66: return 54;
      case 67: return 167;
      case 68: return 184;
      case 69: return 96;
      case 70: return 77;
      case 71: return 134;
      case 72: return 195;
      case 73: return 16;
      case 74: return 79;
      case 75: return 101;
      case 76: return 58;
      case 77: return 106;
      case 78: return 220;
      case 79: return 141;
      case 80: return 117;
      case 81: return 251;
      case 82: return 11;
      case 83: return 188;
      case 84: return 66;
      case 85: return 56;
      case 86: return 92;
      case 87: return 95;
      case 88: return 150;
      case 89: return 201;
      case 90: return 72;
      case 91: return 202;
      case 92: return 127;
      case 93: return 97;
      case 94: return 235;
      case 95: return 237;
      case 96: return 148;
      case 97: return 108;
      case 98: return 14;
      case 99: return 173;
      case 100: return 130;
      case 101: return 205;
      case 102: return 131;
      case 103: return 140;
      case 104: return 247;
      case 105: return 75;
      case 106: return 81;
      case 107: return 236;
      case 108: return 28;
      case 109: return 255;
      case 110: return 211;
      case 111: return 39;
      case 112: return 94;
      case 113: return 176;
      case 114: return 55;
      case 115: return 145;
      case 116: return 118;
      case 117: return 99;
      case 118: return 128;
      case 119: return 93;
      case 120: return 185;
      case 121: return 76;
      case 122: return 65;
      case 123: return 219;
      case 124: return 3;
      case 125: return 204;
      case 126: return 239;
      case 127: return 142;
      case 128: return 63;
      case 129: return 153;
      case 130: return 170;
      case 131: return 156;
      case 132: return 243;
      case 133: return 13;
      case 134: return 8;
      case 135: return 83;
      case 136: return 155;
      case 137: return 163;
      case 138: return 223;
      case 139: return 231;
      case 140: return 238;
      case 141: return 88;
      case 142: return 78;
      case 143: return 20;
      case 144: return 210;
      case 145: return 143;
      case 146: return 178;
      case 147: return 172;
      case 148: return 24;
      case 149: return 62;
      case 150: return 50;
      case 151: return 122;
      case 152: return 37;
      case 153: return 230;
      case 154: return 138;
      case 155: return 181;
      case 156: return 103;
      case 157: return 179;
      case 158: return 157;
      case 159: return 113;
      case 160: return 194;
      case 161: return 209;
      case 162: return 191;
      case 163: return 114;
      case 164: return 254;
      case 165: return 41;
      case 166: return 40;
      case 167: return 232;
      case 168: return 115;
      case 169: return 244;
      case 170: return 15;
      case 171: return 233;
      case 172: return 186;
      case 173: return 250;
      case 174: return 226;
      case 175: return 38;
      case 176: return 248;
      case 177: return 73;
      case 178: return 98;
      case 179: return 152;
      case 180: return 110;
      case 181: return 30;
      case 182: return 71;
      case 183: return 10;
      case 184: return 59;
      case 185: return 196;
      case 186: return 102;
      case 187: return 190;
      case 188: return 69;
      case 189: return 23;
      case 190: return 132;
      case 191: return 229;
      case 192: return 242;
      case 193: return 151;
      case 194: return 26;
      case 195: return 174;
      case 196: return 91;
      case 197: return 4;
      case 198: return 221;
      case 199: return 162;
      case 200: return 166;
      case 201: return 12;
      case 202: return 197;
      case 203: return 160;
      case 204: return 19;
      case 205: return 44;
      case 206: return 183;
      case 207: return 104;
      case 208: return 149;
      case 209: return 206;
      case 210: return 126;
      case 211: return 241;
      case 212: return 187;
      case 213: return 213;
      case 214: return 43;
      case 215: return 42;
      case 216: return 208;
      case 217: return 123;
      case 218: return 203;
      case 219: return 52;
      case 220: return 5;
      case 221: return 137;
      case 222: return 180;
      case 223: return 100;
      case 224: return 249;
      case 225: return 89;
      case 226: return 217;
      case 227: return 112;
      case 228: return 129;
      case 229: return 107;
      case 230: return 64;
      case 231: return 168;
      case 232: return 82;
      case 233: return 33;
      case 234: return 32;
      case 235: return 105;
      case 236: return 85;
      case 237: return 7;
      case 238: return 171;
      case 239: return 87;
      case 240: return 80;
      case 241: return 158;
      case 242: return 252;
      case 243: return 192;
      case 244: return 125;
      case 245: return 240;
      case 246: return 120;
      case 247: return 84;
      case 248: return 2;
      case 249: return 253;
      case 250: return 218;
      case 251: return 27;
      case 252: return 68;
      case 253: return 198;
      case 254: return 135;
      default: return 124;
    }
  }
}
