package com.lorlator.dao.learning.query;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.lorlator.appl.allocation.ChargeRecord;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.context.AppContext;
import com.lorlator.appl.manager.learning.LearningRecord;
import com.lorlator.appl.manager.learning.OptionFormatter;
import com.lorlator.appl.manager.learning.SearchMode;
import com.lorlator.appl.manager.learning.SearchOptions;
import com.lorlator.appl.catalog.CourseDisplay;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User2;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.binders.LearningObjectType;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.database.TimestampParam;
import com.lorlator.db.CollectionUtil;
import com.lorlator.db.CriteriaBuilder;
import com.lorlator.db.QueryParam;
import com.lorlator.db.RowMapper;
import com.lorlator.security.PermissionScope;
import com.lorlator.util.Pair;
import com.lorlator.util.LocaleComparator;
import com.lorlator.util.Settings;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class LearningRecordQuery
{
  private static final String selectPrefix;
  private Connection connection;
  private AppContext learningDao;
  private ContextManager session;

  public static final String userFilterClause;
  public static final String selectQuery;
  public static final String countQuery;
  public static final String orderByClause;
  public static final String limitClause;
  public static final String ownerClause;
  public static final String statusClause;
  public static final String recordClause;
  private static boolean disabled;

  public static final RowMapper<LearningRecord> rowMapper(boolean flag)
  {
    return new LearningRecordMapper(flag);
  }

  public LearningRecordQuery(Connection connection, AppContext learningDao, ContextManager session)
  {
    this.connection = connection;
    this.learningDao = learningDao;
    this.session = session;
  }

  /**
   * Rows come back in query order and only those whose record matches userFullName are kept. When
   * isActive() is false the loop stops after the first row, whether or not that row matched.
   */
  private List<LearningRecord> queryLearningRecords(String userFullName, String query, QueryParam... params)
  {
    boolean active = isActive();
    // The role scope is wrapped by parenthesize, so an empty or null scope adds nothing to the
    // query.
    List _list = QueryExecutor.queryList(decodeString(-23439, 15192), this.connection, query, parenthesize(this.session.getUserContext().getRoles().getScope()), params);
    List<LearningRecord> list = new LinkedList<>();
    Iterator iterator = _list.iterator();

    while(iterator.hasNext())
    {
      LearningRecord record = (LearningRecord)iterator.next();
      if (record.matches(userFullName))
      {
        // Course details are attached only to kept records, so each match costs one course lookup.
        this.attachCourseDetails(record);
        list.add(record);
      }

      if (!active)
      {
        break;
      }
    }

    return list;
  }

  /**
   * The filter is built from the loaded course and stored on the record along with the display
   * built from it.
   */
  public void attachCourseDetails(LearningRecord record)
  {
    Course _course = this.learningDao.getCourse(this.connection, record.getLearningId());
    CourseFilter _filter = ChargeRecord.toFilter(record.courseId, _course);
    record.courseDisplay = CourseDisplay.build(_course, _filter);
    record.courseFilter = _filter;
  }

  public static String buildSelectHeader()
  {
    StringBuilder _builder = new StringBuilder();
    _builder
      .append(decodeString(-23521, 31298))
      .append(decodeString(-23505, 1026))
      .append(decodeString(-23496, 953))
      .append(decodeString(-23427, -1503))
      .append(decodeString(-23517, 32626))
      .append(decodeString(-23450, -13046))
      .append(decodeString(-23500, -1581))
      .append(decodeString(-23436, 22350));
    return _builder.toString();
  }

  protected final String buildFilterOptions(Connection __inputConnection, ResourceBundle resourceBundle)
  {
    // Three option groups are built: enrollment states and nav items with descending set, and
    // course statuses without it. A fixed separator comes before each group.
    StringBuilder _filterBuilder = new StringBuilder();
    _filterBuilder
      .append(decodeString(-23530, 30763))
      .append(CriteriaBuilder.of(__inputConnection).eq(CriteriaBuilder.of(__inputConnection).eq(decodeString(-23493, -19926), decodeString(-23452, 25576)), decodeString(-23467, -3168)))
      .append(decodeString(-23440, 8012));
    // Every enrollment state value is listed, sorted by its display label in the bundle's locale.
    com.lorlator.appl.course.enrollment.EnrollmentState[] states = com.lorlator.appl.course.enrollment.EnrollmentState.values();
    appendSortedOptions(resourceBundle.getLocale(), Arrays.asList(states), com.lorlator.appl.course.enrollment.EnrollmentState.TO_DISPLAY_LABEL, true, decodeString(-23522, -7998), decodeString(-23465, -2126), _filterBuilder);
    _filterBuilder.append(decodeString(-23530, 30763));
    NavItem[] values = NavItem.allItems();
    appendSortedOptions(resourceBundle.getLocale(), Arrays.asList(values), NavItem.detailFunction, true, decodeString(-23546, 29507), decodeString(-23543, -19413), _filterBuilder);
    _filterBuilder.append(decodeString(-23530, 30763));
    CourseStatus[] courseStatus = CourseStatus.values();
    appendSortedOptions(resourceBundle.getLocale(), Arrays.asList(courseStatus), CourseStatus.TO_DISPLAY_LABEL, false, decodeString(-23453, -30808), decodeString(-23451, -12781), _filterBuilder);
    return _filterBuilder.toString();
  }

  /**
   * Returns an empty string for null or empty input, so callers can concatenate the result without
   * checking.
   */
  public static String parenthesize(String input)
  {
    StringBuilder _builder = new StringBuilder();
    if ((input != null) && (!input.isEmpty()))
    {
      _builder
        .append(decodeString(-23497, 17580))
        .append(input)
        .append(")");
    }

    return _builder.toString();
  }

  public List<LearningRecord> findByUserAndTime(String userId, Timestamp fromTo, String inputName, final PermittedObjectPool permissions)
  {
    return queryLearningRecords(inputName, decodeString(-23434, -16671) + buildSelect(permissions) + decodeString(-23531, -7812) + prefixVisible(permissions) + decodeString(-23437, 2423) + decodeString(-23445, 81), new StringParam(userId), new TimestampParam(fromTo));
  }

  public List<LearningRecord> findByTimeAndUser(Timestamp fromTo, String user_id, final PermittedObjectPool permissions)
  {
    return queryLearningRecords(user_id, decodeString(-23512, -27991) + buildCount(permissions) + decodeString(-23531, -7812) + prefixVisible(permissions) + decodeString(-23438, -32357) + decodeString(-23534, 5358), new StringParam(decodeString(-23468, 16873)), new TimestampParam(fromTo));
  }

  public List<LearningRecord> findByTimeRange(String filterOptions, String empty, Timestamp since, String order, final PermittedObjectPool pool)
  {
    return queryLearningRecords(order, decodeString(-23552, -9355) + buildCount(pool) + decodeString(-23531, -7812) + prefixVisible(pool) + decodeString(-23444, -4307) + decodeString(-23534, 5358), new StringParam(filterOptions), new StringParam(empty), new StringParam(decodeString(-23468, 16873)), new TimestampParam(since));
  }

  public List<LearningRecord> findByUser(String user_id, String learning_id, final PermittedObjectPool permissions)
  {
    String _query = decodeString(-23431, 7866) + buildSelect(permissions) + decodeString(-23531, -7812) + prefixVisible(permissions) + decodeString(-23455, 9613) + decodeString(-23433, 5091);
    return queryLearningRecords(learning_id, _query, new StringParam(user_id));
  }

  /**
   * Builds the SQL fragment and its parameters together. The parameter order must follow the
   * placeholder order in the fragment.
   */
  public static Pair<String, ParamBuilder> buildInsertArgs(String filterDate, String enrollmentStatuses, List<String> statuses, Timestamp nameFormatOption)
  {
    StringBuilder _builder = new StringBuilder();
    boolean flag = isDisabled();
    // Each status list gets one more placeholder than there are statuses, for the single value
    // added before it. With two statuses that is three placeholders, used twice. A null list gives
    // one placeholder per group.
    String _statusPlaceholders = ParamBuilder.placeholders((statuses == null ? 0 : statuses.size()) + 1);
    _builder
      .append(decodeString(-23466, 30467))
      .append(_statusPlaceholders)
      .append(decodeString(-23533, -2551))
      .append(_statusPlaceholders)
      .append(decodeString(-23523, -9312))
      .append(decodeString(-23494, -13523))
      .append(decodeString(-23509, 16901));
    ParamBuilder _paramBuilder = new ParamBuilder();
    // The first placeholder group takes filterDate followed by the statuses.
    _paramBuilder.add(QueryParam.of(filterDate));
    if (statuses != null)
    {
      Iterator iterator = statuses.iterator();

      while(iterator.hasNext())
      {
        String status = (String)iterator.next();
        _paramBuilder.add(QueryParam.of(status));
        if (flag)
        {
          break;
        }
      }
    }

    // The second placeholder group takes enrollmentStatuses followed by the same statuses again.
    _paramBuilder.add(QueryParam.of(enrollmentStatuses));
    if (statuses != null)
    {
      Iterator iterator = statuses.iterator();

      while(iterator.hasNext())
      {
        String status = (String)iterator.next();
        _paramBuilder.add(QueryParam.of(status));
        if (flag)
        {
          break;
        }
      }
    }

    // These two trailing values fill the placeholders after the second group. With two statuses
    // the total is 1 + 2 + 1 + 2 + 2 = 8 parameters.
    _paramBuilder.add(new QueryParam[] { QueryParam.of(nameFormatOption), QueryParam.of(com.lorlator.appl.course.enrollment.EnrollmentState.IN_PROCESS.code) });
    return new Pair<>(_builder.toString(), _paramBuilder);
  }

  public List<LearningRecord> findWithParams(String formatted, String commandParams, List<String> sqlTemplate, Timestamp filters, String params, final PermittedObjectPool pool)
  {
    Pair _insertArgs = buildInsertArgs(formatted, commandParams, sqlTemplate, filters);
    String _statement = decodeString(-23502, 9850) + visibleUserFilter(pool) + decodeString(-23516, 256) + prefixVisible(pool) + decodeString(-23442, -5813) + (String)_insertArgs.first + decodeString(-23534, 5358);
    ParamBuilder _paramBuilder = new ParamBuilder();
    _paramBuilder.add(new StringParam(decodeString(-23468, 16873)));
    // The constant string parameter goes first, ahead of everything from buildInsertArgs, because
    // the statement puts its placeholder before the inserted fragment.
    _paramBuilder.add(((ParamBuilder)_insertArgs.second).build());
    return queryLearningRecords(params, _statement, _paramBuilder.build());
  }

  public List<LearningRecord> findSince(Timestamp since, String user_id, final PermittedObjectPool permissions)
  {
    return queryLearningRecords(user_id, decodeString(-23429, 5826) + buildCount(permissions) + decodeString(-23531, -7812) + prefixVisible(permissions) + decodeString(-23428, -26723) + decodeString(-23534, 5358), new StringParam(decodeString(-23468, 16873)), new TimestampParam(since));
  }

  public LearningRecord findOneByLearningId(String learning_id, final PermittedObjectPool pool)
  {
    String prefix = activeUserClause(pool);
    String sql = decodeString(-23506, -8438);
    return queryOne(decodeString(-23490, -7395), prefix + sql, new StringParam(learning_id));
  }

  /**
   * A null result is returned unchanged, and course details are attached only when a row is found.
   */
  private LearningRecord queryOne(String query_log_name, String filter, QueryParam... params)
  {
    LearningRecord _record = QueryExecutor.queryOne(query_log_name, this.connection, filter, parenthesize(this.session.getUserContext().getRoles().getScope()), params);
    if (_record != null)
    {
      this.attachCourseDetails(_record);
    }

    return _record;
  }

  public LearningRecord findOneForUser(String user_id, final PermittedObjectPool permissions)
  {
    // Passes false so the clause is not limited to active users, unlike findOneByLearningId.
    String _filter = userClause(permissions, false) + decodeString(-23550, -11350);
    return queryOne(decodeString(-23540, -26269), _filter, new StringParam(user_id));
  }

  public CollectionUtil<LearningRecord> searchLearningPage(User2 user, String formatted, SearchMode mode, Connection dbConn, String enrollmentFilter, String formatString, SearchOptions pageIndex, PermittedObjectPool permission, List<String> __filterDates, ResourceBundle resourceBundle)
  {
    String _nickname = user.getUserName();
    boolean active = isActive();
    // Uses the full name when the nickname is blank.
    String _fullName = Validate.isBlank(user.getNickname()) ? user.getFullName() : user.getNickname();
    String _visibleUser = parenthesize(permission.get(PermissionScope.VISIBLE_USER));
    String _visibleNoLogicalDeleted = parenthesize(permission.get(PermissionScope.VISIBLE_NO_LOGICAL_DELETED_USER));
    // A blank format string is replaced by a fixed default before it is bound as a parameter.
    if (Validate.isBlank(formatString))
    {
      formatString = decodeString(-23468, 16873);
    }

    StringBuilder _queryBuilder = new StringBuilder();
    StringBuilder _predicate = new StringBuilder();
    ParamBuilder _paramBuilder = new ParamBuilder();
    String _firstPartOfQuery;
    String filterDate;
    // each case runs on into the next one unless the active flag is set
    switch (SearchModeMap.indexes[mode.ordinal()])
    {
    case 1:
      _firstPartOfQuery = decodeString(-23454, -12815);
      // _firstPartOfQuery and filterDate are overwritten by each case that runs. The query,
      // predicate and parameter builders keep collecting appends from every case that runs.
      filterDate = decodeString(-23443, -31145) + buildFilterOptions(dbConn, resourceBundle);
      _queryBuilder.append(buildSelect(permission));
      _predicate.append(prefixVisible(permission)).append(decodeString(-23437, 2423));
      _paramBuilder.add(new QueryParam[] { QueryParam.of(_nickname), QueryParam.of(OptionFormatter.formatOption(pageIndex)) });
      if (active)
        break;
    case 2:
      _firstPartOfQuery = decodeString(-23507, -22944);
      filterDate = decodeString(-23443, -31145) + buildFilterOptions(dbConn, resourceBundle);
      _queryBuilder.append(buildSelect(permission));
      _predicate.append(prefixVisible(permission)).append(decodeString(-23437, 2423));
      _paramBuilder.add(new QueryParam[] { QueryParam.of(formatted), QueryParam.of(OptionFormatter.formatOption(pageIndex)) });
      if (active)
        break;
    case 3:
      _firstPartOfQuery = decodeString(-23514, 4477);
      filterDate = decodeString(-23441, -19806) + buildFilterOptions(dbConn, resourceBundle);
      _queryBuilder.append(buildCount(permission));
      _predicate.append(decodeString(-23438, -32357)).append(_visibleUser);
      _paramBuilder.add(new QueryParam[] { QueryParam.of(formatString), QueryParam.of(OptionFormatter.formatOption(pageIndex)) });
      if (active)
        break;
    case 4:
      _firstPartOfQuery = decodeString(-23537, -15064);
      filterDate = decodeString(-23426, -19681) + buildFilterOptions(dbConn, resourceBundle);
      _queryBuilder.append(buildCount(permission));
      _predicate.append(decodeString(-23428, -26723)).append(_visibleUser);
      _paramBuilder.add(new QueryParam[] { QueryParam.of(formatString), QueryParam.of(OptionFormatter.formatOption(pageIndex)) });
      if (active)
        break;
    case 5:
      _firstPartOfQuery = decodeString(-23432, 4007);
      filterDate = decodeString(-23536, -6590) + buildFilterOptions(dbConn, resourceBundle);
      _queryBuilder.append(buildCount(permission));
      _predicate.append(decodeString(-23444, -4307)).append(_visibleNoLogicalDeleted);
      _paramBuilder.add(new QueryParam[] { QueryParam.of(_nickname), QueryParam.of(_fullName), QueryParam.of(formatString), QueryParam.of(OptionFormatter.formatOption(pageIndex)) });
      if (active)
        break;
    case 6:
      _firstPartOfQuery = decodeString(-23499, -5557);
      filterDate = decodeString(-23538, -4499) + buildFilterOptions(dbConn, resourceBundle);
      _queryBuilder.append(buildSelect(permission));
      _predicate.append(prefixVisible(permission)).append(decodeString(-23455, 9613));
      _paramBuilder.add(QueryParam.of(formatted));
      if (active)
        break;
    default:
      _firstPartOfQuery = decodeString(-23448, 15841);
      filterDate = decodeString(-23529, 24684) + buildFilterOptions(dbConn, resourceBundle);
      _queryBuilder.append(visibleUserFilter(permission));
      _predicate.append(decodeString(-23442, -5813)).append(_visibleNoLogicalDeleted);
      _paramBuilder.add(QueryParam.of(formatString));
      // The default case is the only one that adds the status placeholders from buildInsertArgs.
      // Its parameters are added after formatString to match that order.
      Pair _insertArgs = buildInsertArgs(_nickname, _fullName, __filterDates, OptionFormatter.formatOption(pageIndex));
      _predicate.append((String)_insertArgs.first);
      _paramBuilder.add(((ParamBuilder)_insertArgs.second).build());
      break;
    }

    // A blank filter adds no clause and no parameters.
    if (!Validate.isBlank(enrollmentFilter))
    {
      _queryBuilder.append(decodeString(-23511, -7159) + LearningObjectType.RECORD.code() + decodeString(-23447, -1437));
      _predicate.append(buildSelectHeader());

      for (int count = 0; count < 6; ++count)
      {
        // The filter is lowercased and wrapped in '%' for a pattern match. It is added six times
        // when active, and only once otherwise.
        _paramBuilder.addString('%' + enrollmentFilter.toLowerCase() + '%');
        if (!active)
        {
          break;
        }
      }
    }

    String _learningRecordType = _queryBuilder.toString();
    String _sortOrder = _predicate.toString();
    CollectionUtil _collectionUtil = buildPage(dbConn, _firstPartOfQuery, filterDate, _learningRecordType, _sortOrder, _paramBuilder.build());
    // The disabled flag is updated only when there is no current view context.
    if (ViewContext.current() == null)
    {
      setDisabled(!active);
    }

    return _collectionUtil;
  }

  /**
   * Builds a paged collection. The count text, details table and data table are joined in that
   * order inside the fixed query text.
   */
  private CollectionUtil<LearningRecord> buildPage(Connection dbConn, String jobId, String count, String detailsTable, String dataTable, QueryParam... params)
  {
    CollectionUtil<LearningRecord> _collectionUtil = new CollectionUtil<>(
      jobId,
      decodeString(-23544, -14602),
      decodeString(-23446, 15313) + count + decodeString(-23526, 18797) + detailsTable + decodeString(-23503, 4636) + dataTable + decodeString(-23495, 16643),
      decodeString(-23519, 13614),
      dbConn,
      parenthesize(this.session.getUserContext().getRoles().getScope()),
      params);
    return _collectionUtil;
  }

  /**
   * Sorts the option pairs with a locale-aware comparator on the key taken by ResultKeyFunction,
   * then appends them under the given heading.
   */
  private <W> void appendSortedOptions(Locale locale, List<W> items, Function<W, Pair<String, Settings>> sortKeys, boolean descending, String heading, String optionId, StringBuilder builder)
  {
    boolean flag = isDisabled();
    ImmutableList _sortedOptions = Ordering.from(new LocaleComparator(locale)).onResultOf(new ResultKeyFunction(this)).immutableSortedCopy(Lists.transform(items, sortKeys));
    builder.append(decodeString(-23510, 29491)).append(heading).append(" ");
    int index = 0;
    Iterator iterator = _sortedOptions.iterator();

    while (iterator.hasNext())
    {
      Pair pair = (Pair)iterator.next();
      // index grows once for every fragment written, so numbering runs on across both branches.
      // When descending and flag are both true, one item takes two indexes.
      if (descending)
      {
        builder
          .append(decodeString(-23456, -11928))
          .append((String)pair.first)
          .append(decodeString(-23541, 31113))
          .append(index++)
          .append(decodeString(-23447, -1437));
      }

      if (!descending || flag)
      {
        builder
          .append(decodeString(-23501, -7784))
          .append((String)pair.first)
          .append(decodeString(-23518, -1982))
          .append(index++)
          .append(decodeString(-23447, -1437));
      }

      // When disabled, only the first sorted item is written.
      if (flag)
      {
        break;
      }
    }

    // optionId is appended after all the options.
    builder
      .append(decodeString(-23525, 842))
      .append(optionId);
  }

  public static String visibleUserClause(PermittedObjectPool permissions)
  {
    return decodeString(-23542, -24830) + permissions.get(PermissionScope.VISIBLE_NO_LOGICAL_DELETED_USER) + decodeString(-23436, 22350);
  }

  /**
   * Same pattern as prefixVisible, but with the fixed text placed before the visible-user pattern
   * instead of after it.
   */
  private static String appendVisibleSuffix(PermittedObjectPool permissions)
  {
    return decodeString(-23449, 32004) + visibleUserPattern(permissions);
  }

  private static String prefixVisible(PermittedObjectPool permissions)
  {
    return visibleUserPattern(permissions) + decodeString(-23449, 32004);
  }

  private static String visibleUserPattern(PermittedObjectPool permissions)
  {
    return decodeString(-23508, 31516) + permissions.get(PermissionScope.VISIBLE_NO_LOGICAL_DELETED_USER) + decodeString(-23436, 22350);
  }

  public static String visibleUserFilter(PermittedObjectPool permissions)
  {
    return decodeString(-23551, 11604) + visibleUserClause(permissions);
  }

  public static String activeUserClause(PermittedObjectPool permissions)
  {
    return userClause(permissions, true);
  }

  /**
   * activeOnly selects which of two fixed fragments goes between the prefix and the visible-user
   * clause. The visible-user restriction appears twice, once directly and once through
   * appendVisibleSuffix.
   */
  public static String userClause(PermittedObjectPool permissions, boolean activeOnly)
  {
    return decodeString(-23425, -26027) + (activeOnly ? decodeString(-23545, -26425) : decodeString(-23430, 6652)) + decodeString(-23489, 8316) + visibleUserClause(permissions) + decodeString(-23539, -32475) + appendVisibleSuffix(permissions);
  }
}
