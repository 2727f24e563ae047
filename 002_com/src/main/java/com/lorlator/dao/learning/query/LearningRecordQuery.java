/*
 * Builds and runs SQL queries that return learning records, and also builds paged search results.
 * Each public finder joins fixed fragments from decodeString with visibility clauses taken from a
 * PermittedObjectPool, then passes the text to queryLearningRecords or queryOne. Those two methods
 * add the current user's role scope and fill in course details on every returned record.
 * searchLearningPage builds the same kind of pieces for one SearchMode and wraps them in a paged
 * CollectionUtil through buildPage. A static flag set through setDisabled is read back by
 * buildInsertArgs and appendSortedOptions, so one call can change how later calls behave.
 */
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
import com.lorlator.core.ContextManager;
import com.lorlator.appl.manager.learning.LearningRecord;
import com.lorlator.appl.manager.learning.OptionFormatter;
import com.lorlator.appl.manager.learning.SearchMode;
import com.lorlator.appl.manager.learning.SearchOptions;
import com.lorlator.appl.catalog.CourseDisplay;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.binders.LearningObjectType;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.database.TimestampParam;
import com.lorlator.db.CollectionUtil;
import com.lorlator.hierarchy.DatabaseType;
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

/**
 * Each instance keeps one JDBC connection, a context manager used to load courses and one that
 * supplies the session's user context; the static clause builders need none of these.
 */
public class LearningRecordQuery
{
  private static final String selectPrefix;
  private Connection connection;
  private ContextManager learningDao;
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

  /**
   * Returns a new mapper on each call and passes the flag through to it unchanged.
   */
  public static final RowMapper<LearningRecord> rowMapper(boolean flag)
  {
    return new LearningRecordMapper(flag);
  }

  /**
   * The connection is reused by every query this instance runs, so the caller must keep it open
   * for the lifetime of the object.
   */
  public LearningRecordQuery(Connection connection, ContextManager learningDao, ContextManager session)
  {
    this.connection = connection;
    this.learningDao = learningDao;
    this.session = session;
  }

  /**
   * Runs a list query bound to the caller's role scope, keeps only rows whose
   * matches(userFullName) is true and loads course details for each kept row; when isActive()
   * returns false the loop stops after the first row, so at most one record comes back.
   */
  private List<LearningRecord> queryLearningRecords(String userFullName, String query, QueryParam... params)
  {
    boolean active = isActive();
    // The role scope is wrapped by parenthesize, so a null or empty scope string is passed on as
    // an empty string rather than as null.
    List _list = QueryExecutor.queryList(decodeString(-23439, 15192), this.connection, query, parenthesize(this.session.getUserContext().getRoles().getScope()), params);
    List<LearningRecord> list = new LinkedList<>();
    Iterator iterator = _list.iterator();

    while(iterator.hasNext())
    {
      LearningRecord record = (LearningRecord)iterator.next();
      if (record.matches(userFullName))
      {
        // Course details are only loaded for rows that pass the name match, which avoids a course
        // lookup for rows that are dropped.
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
   * Loads the course by the record's learning id on this instance's connection, derives a filter
   * from record.courseId and that course, and then builds the display from both; the filter must
   * exist before the display because the display is built from it.
   */
  public void attachCourseDetails(LearningRecord record)
  {
    Course _course = this.learningDao.getCourse(this.connection, record.getLearningId());
    CourseFilter _filter = ChargeRecord.toFilter(record.courseId, _course);
    record.courseDisplay = CourseDisplay.build(_course, _filter);
    record.courseFilter = _filter;
  }

  /**
   * Joins eight fixed fragments and binds no parameters; searchLearningPage appends the result to
   * its predicate only when an enrollment filter is given.
   */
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

  /**
   * Produces three option groups in a fixed order, with the same separator fragment before each
   * one: enrollment states, navigation items and course statuses. The first two groups pass true
   * and the last passes false as appendSortedOptions' flag, so they use different entry fragments.
   * The fragment between the opening and the first group comes from a nested DatabaseType.eq call
   * on this connection's database type.
   */
  protected final String buildFilterOptions(Connection __inputConnection, ResourceBundle resourceBundle)
  {
    StringBuilder _filterBuilder = new StringBuilder();
    _filterBuilder
      .append(decodeString(-23530, 30763))
      .append(DatabaseType.of(__inputConnection).eq(DatabaseType.of(__inputConnection).eq(decodeString(-23493, -19926), decodeString(-23452, 25576)), decodeString(-23467, -3168)))
      .append(decodeString(-23440, 8012));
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
   * Returns an empty string for null or empty input; otherwise it wraps the input between a fixed
   * opening fragment and ")". For input "x" the result is that fragment, then "x", then ")".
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

  /**
   * Uses the buildSelect form and binds userId first and then fromTo, in the same order as their
   * placeholders; inputName is not bound and only filters rows through matches.
   */
  public List<LearningRecord> findByUserAndTime(String userId, Timestamp fromTo, String inputName, final PermittedObjectPool permissions)
  {
    return queryLearningRecords(inputName, decodeString(-23434, -16671) + buildSelect(permissions) + decodeString(-23531, -7812) + prefixVisible(permissions) + decodeString(-23437, 2423) + decodeString(-23445, 81), new StringParam(userId), new TimestampParam(fromTo));
  }

  /**
   * Uses the buildCount form and binds a fixed string and then the timestamp; user_id is never
   * bound into the SQL and only serves as the name passed to matches.
   */
  public List<LearningRecord> findByTimeAndUser(Timestamp fromTo, String user_id, final PermittedObjectPool permissions)
  {
    return queryLearningRecords(user_id, decodeString(-23512, -27991) + buildCount(permissions) + decodeString(-23531, -7812) + prefixVisible(permissions) + decodeString(-23438, -32357) + decodeString(-23534, 5358), new StringParam(decodeString(-23468, 16873)), new TimestampParam(fromTo));
  }

  /**
   * Binds filterOptions, empty, a fixed string and since, in that order; the order argument is not
   * bound and is only the name checked by matches.
   */
  public List<LearningRecord> findByTimeRange(String filterOptions, String empty, Timestamp since, String order, final PermittedObjectPool pool)
  {
    return queryLearningRecords(order, decodeString(-23552, -9355) + buildCount(pool) + decodeString(-23531, -7812) + prefixVisible(pool) + decodeString(-23444, -4307) + decodeString(-23534, 5358), new StringParam(filterOptions), new StringParam(empty), new StringParam(decodeString(-23468, 16873)), new TimestampParam(since));
  }

  /**
   * Binds only user_id; learning_id is the name passed to matches, not a SQL parameter.
   */
  public List<LearningRecord> findByUser(String user_id, String learning_id, final PermittedObjectPool permissions)
  {
    String _query = decodeString(-23431, 7866) + buildSelect(permissions) + decodeString(-23531, -7812) + prefixVisible(permissions) + decodeString(-23455, 9613) + decodeString(-23433, 5091);
    return queryLearningRecords(learning_id, _query, new StringParam(user_id));
  }

  /**
   * Builds two placeholder groups and the matching parameters. For statuses ["A","B"] each group
   * has three placeholders, and the parameters are filterDate, A, B, enrollmentStatuses, A, B,
   * nameFormatOption and the IN_PROCESS code, eight in all. When statuses is null each group has
   * one placeholder and only the four single values are bound.
   */
  public static Pair<String, ParamBuilder> buildInsertArgs(String filterDate, String enrollmentStatuses, List<String> statuses, Timestamp nameFormatOption)
  {
    StringBuilder _builder = new StringBuilder();
    boolean flag = isDisabled();
    // The extra placeholder stands for the single value that leads each group, filterDate in the
    // first and enrollmentStatuses in the second.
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
    _paramBuilder.add(QueryParam.of(filterDate));
    if (statuses != null)
    {
      Iterator iterator = statuses.iterator();

      while(iterator.hasNext())
      {
        String status = (String)iterator.next();
        _paramBuilder.add(QueryParam.of(status));
        // When isDisabled() is true each of the two status loops adds only the first status.
        if (flag)
        {
          break;
        }
      }
    }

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

    // These two values are always bound last, after both status groups.
    _paramBuilder.add(new QueryParam[] { QueryParam.of(nameFormatOption), QueryParam.of(com.lorlator.appl.course.enrollment.EnrollmentState.IN_PROCESS.code) });
    return new Pair<>(_builder.toString(), _paramBuilder);
  }

  /**
   * Puts the SQL from buildInsertArgs after the visibility clauses. It binds a fixed string first
   * and then every parameter from buildInsertArgs, so that order must match the placeholders. The
   * params argument is only the name passed to matches.
   */
  public List<LearningRecord> findWithParams(String formatted, String commandParams, List<String> sqlTemplate, Timestamp filters, String params, final PermittedObjectPool pool)
  {
    Pair _insertArgs = buildInsertArgs(formatted, commandParams, sqlTemplate, filters);
    String _statement = decodeString(-23502, 9850) + visibleUserFilter(pool) + decodeString(-23516, 256) + prefixVisible(pool) + decodeString(-23442, -5813) + (String)_insertArgs.first + decodeString(-23534, 5358);
    ParamBuilder _paramBuilder = new ParamBuilder();
    _paramBuilder.add(new StringParam(decodeString(-23468, 16873)));
    _paramBuilder.add(((ParamBuilder)_insertArgs.second).build());
    return queryLearningRecords(params, _statement, _paramBuilder.build());
  }

  /**
   * Same shape as findByTimeAndUser but with a different condition fragment; user_id only filters
   * rows through matches.
   */
  public List<LearningRecord> findSince(Timestamp since, String user_id, final PermittedObjectPool permissions)
  {
    return queryLearningRecords(user_id, decodeString(-23429, 5826) + buildCount(permissions) + decodeString(-23531, -7812) + prefixVisible(permissions) + decodeString(-23428, -26723) + decodeString(-23534, 5358), new StringParam(decodeString(-23468, 16873)), new TimestampParam(since));
  }

  /**
   * Restricts the query to active users through userClause(pool, true) and binds the learning id
   * as the only parameter.
   */
  public LearningRecord findOneByLearningId(String learning_id, final PermittedObjectPool pool)
  {
    String prefix = activeUserClause(pool);
    String sql = decodeString(-23506, -8438);
    return queryOne(decodeString(-23490, -7395), prefix + sql, new StringParam(learning_id));
  }

  /**
   * Returns null when no row matches and loads course details only for a record that was found.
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

  /**
   * Passes false to userClause, so it uses the other status fragment and does not restrict to
   * active users as findOneByLearningId does.
   */
  public LearningRecord findOneForUser(String user_id, final PermittedObjectPool permissions)
  {
    String _filter = userClause(permissions, false) + decodeString(-23550, -11350);
    return queryOne(decodeString(-23540, -26269), _filter, new StringParam(user_id));
  }

  /**
   * Assembles the pieces of a paged search for one mode and hands them to buildPage. The four
   * pieces are a query name, a title built with the filter options, a select or count clause, and
   * a predicate, plus their parameters. The enrollment filter adds lowercase pattern parameters
   * when it is not blank.
   */
  public CollectionUtil<LearningRecord> searchLearningPage(User user, String formatted, SearchMode mode, Connection dbConn, String enrollmentFilter, String formatString, SearchOptions pageIndex, PermittedObjectPool permission, List<String> __filterDates, ResourceBundle resourceBundle)
  {
    // Despite the variable name, this holds the user's login name, which is what the later cases
    // bind as the first user value.
    String _nickname = user.getUserName();
    boolean active = isActive();
    // Uses the nickname when it is not blank and falls back to the full name otherwise.
    String _fullName = Validate.isBlank(user.getNickname()) ? user.getFullName() : user.getNickname();
    // Both permission texts go through parenthesize, so an absent permission adds nothing to the
    // predicate.
    String _visibleUser = parenthesize(permission.get(PermissionScope.VISIBLE_USER));
    String _visibleNoLogicalDeleted = parenthesize(permission.get(PermissionScope.VISIBLE_NO_LOGICAL_DELETED_USER));
    // A blank format string is replaced by a fixed default before any case binds it.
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
    // When isActive() is false no case breaks early, so control always reaches default. Default's
    // name and title then replace the earlier ones, while the query, predicate and parameter
    // builders keep the text and values appended by every case passed through.
    case 1:
      _firstPartOfQuery = decodeString(-23454, -12815);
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
      // Default binds the format string first and then the parameters from buildInsertArgs, which
      // uses the login name, the display name and the filter dates.
      filterDate = decodeString(-23529, 24684) + buildFilterOptions(dbConn, resourceBundle);
      _queryBuilder.append(visibleUserFilter(permission));
      _predicate.append(decodeString(-23442, -5813)).append(_visibleNoLogicalDeleted);
      _paramBuilder.add(QueryParam.of(formatString));
      Pair _insertArgs = buildInsertArgs(_nickname, _fullName, __filterDates, OptionFormatter.formatOption(pageIndex));
      _predicate.append((String)_insertArgs.first);
      _paramBuilder.add(((ParamBuilder)_insertArgs.second).build());
      break;
    }

    // With a filter such as "Java" every added parameter is "%java%". toLowerCase uses the default
    // locale, so the result can vary with the JVM's locale.
    if (!Validate.isBlank(enrollmentFilter))
    {
      _queryBuilder.append(decodeString(-23511, -7159) + LearningObjectType.RECORD.code() + decodeString(-23447, -1437));
      _predicate.append(buildSelectHeader());

      // Up to six copies of the pattern are bound, one per placeholder in the header; when
      // isActive() is false only one copy is added.
      for (int count = 0; count < 6; ++count)
      {
        _paramBuilder.addString('%' + enrollmentFilter.toLowerCase() + '%');
        if (!active)
        {
          break;
        }
      }
    }

    String _learningRecordType = _queryBuilder.toString();
    String _sortOrder = _predicate.toString();
    // The positional order matters: the query name becomes jobId, the title text becomes count,
    // the select text becomes detailsTable and the predicate becomes dataTable.
    CollectionUtil _collectionUtil = buildPage(dbConn, _firstPartOfQuery, filterDate, _learningRecordType, _sortOrder, _paramBuilder.build());
    // The flag is static, so this changes what isDisabled returns for every later caller,
    // including buildInsertArgs and appendSortedOptions on other instances.
    if (ViewContext.current() == null)
    {
      setDisabled(!active);
    }

    return _collectionUtil;
  }

  /**
   * Wraps the title, select and predicate text between four fixed fragments to make the paged SQL,
   * and binds the session's role scope and the given parameters into the CollectionUtil.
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
   * Maps each item to a (label, settings) pair through sortKeys and sorts the pairs by
   * ResultKeyFunction's key with a locale-aware comparator. It then writes the heading and one
   * numbered entry per pair, followed by a closing fragment and optionId. Lists.transform is a
   * lazy view, so sortKeys runs while immutableSortedCopy builds the sorted list.
   */
  private <W> void appendSortedOptions(Locale locale, List<W> items, Function<W, Pair<String, Settings>> sortKeys, boolean descending, String heading, String optionId, StringBuilder builder)
  {
    boolean flag = isDisabled();
    ImmutableList _sortedOptions = Ordering.from(new LocaleComparator(locale)).onResultOf(new ResultKeyFunction(this)).immutableSortedCopy(Lists.transform(items, sortKeys));
    builder.append(decodeString(-23510, 29491)).append(heading).append(" ");
    // The index grows by one for every entry written, not for every pair. With descending true and
    // three pairs the entries get 0, 1 and 2.
    int index = 0;
    Iterator iterator = _sortedOptions.iterator();

    while (iterator.hasNext())
    {
      Pair pair = (Pair)iterator.next();
      // The flag picks one of two entry fragments. When isDisabled() is true the first pair gets
      // both entries, numbered 0 and 1, and the loop then stops.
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

      if (flag)
      {
        break;
      }
    }

    builder
      .append(decodeString(-23525, 842))
      .append(optionId);
  }

  /**
   * Wraps the VISIBLE_NO_LOGICAL_DELETED_USER permission text in fixed fragments; the closing
   * fragment is the same one that ends buildSelectHeader.
   */
  public static String visibleUserClause(PermittedObjectPool permissions)
  {
    return decodeString(-23542, -24830) + permissions.get(PermissionScope.VISIBLE_NO_LOGICAL_DELETED_USER) + decodeString(-23436, 22350);
  }

  /**
   * Puts the joining fragment before the visibility pattern, while prefixVisible puts the same
   * fragment after it, so one helper joins a pattern onto the end of a clause and the other puts
   * it at the start.
   */
  private static String appendVisibleSuffix(PermittedObjectPool permissions)
  {
    return decodeString(-23449, 32004) + visibleUserPattern(permissions);
  }

  private static String prefixVisible(PermittedObjectPool permissions)
  {
    return visibleUserPattern(permissions) + decodeString(-23449, 32004);
  }

  /**
   * Uses the same permission text and closing fragment as visibleUserClause but a different
   * opening fragment.
   */
  private static String visibleUserPattern(PermittedObjectPool permissions)
  {
    return decodeString(-23508, 31516) + permissions.get(PermissionScope.VISIBLE_NO_LOGICAL_DELETED_USER) + decodeString(-23436, 22350);
  }

  /**
   * Uses the same opening fragment as buildCount, so for the same pool the two methods return
   * identical strings.
   */
  public static String visibleUserFilter(PermittedObjectPool permissions)
  {
    return decodeString(-23551, 11604) + visibleUserClause(permissions);
  }

  public static String activeUserClause(PermittedObjectPool permissions)
  {
    return userClause(permissions, true);
  }

  /**
   * Picks one of two fragments by activeOnly, then adds the visible-user clause, a fixed fragment
   * and the suffixed visibility pattern.
   */
  public static String userClause(PermittedObjectPool permissions, boolean activeOnly)
  {
    return decodeString(-23425, -26027) + (activeOnly ? decodeString(-23545, -26425) : decodeString(-23430, 6652)) + decodeString(-23489, 8316) + visibleUserClause(permissions) + decodeString(-23539, -32475) + appendVisibleSuffix(permissions);
  }
    public static final String BASE_SQL;

    public static final String EXTRA_SQL;


    /**
     * Backing value for isDisabled and setDisabled. It is shared by all instances and set by
     * searchLearningPage whenever no ViewContext is current.
     */
    private static boolean debugFlag;


    public static String buildSelect(PermittedObjectPool pool) {
        return decodeString(-23491, -553) + visibleUserClause(pool);
    }


    public static String buildCount(PermittedObjectPool pool) {
        return decodeString(-23551, 11604) + visibleUserClause(pool);
    }


    public static void setDisabled(boolean disabled) {
        LearningRecordQuery.debugFlag = disabled;
    }


    public static boolean isDisabled() {
        return debugFlag;
    }


    /**
     * Always the negation of isDisabled().
     */
    public static boolean isEnabled() {
        if (!isDisabled()) {
            return true;
        }
        return false;
    }


	/**
	 * Source text for every fragment; decodeString reads one entry by its computed slot.
	 */
	private static final String[] encodedStrings;


	/**
	 * Same length and slots as encodedStrings; a null slot means that entry has not been decoded
	 * yet.
	 */
	private static final String[] decodedStrings;


	// Decodes an encoded string constant on first use and caches the interned result.
	private static String decodeString(int id, int key) {
		// Only the low 16 bits of id XOR 0xffffa437 select the slot, so ids that differ only above
		// those bits share one entry. Nothing is locked, so two threads can decode the same slot
		// at once, and both then store equal interned strings.
		int seed = 0;
		if (decodedStrings[(id ^ 0xffffa437) & 0xffff] == null) {
			char[] charArray = encodedStrings[(id ^ 0xffffa437) & 0xffff].toCharArray();
			// The low byte of the first character selects a seed from a fixed 256-way table. Cases
			// cover 0 through 254 and the default covers 255.
			seed = switch (charArray[0] & 0xFF) {
				case 0 -> 89;
				case 1 -> 226;
				case 2 -> 33;
				case 3 -> 170;
				case 4 -> 95;
				case 5 -> 189;
				case 6 -> 67;
				case 7 -> 243;
				case 8 -> 173;
				case 9 -> 239;
				case 10 -> 210;
				case 11 -> 27;
				case 12 -> 90;
				case 13 -> 112;
				case 14 -> 156;
				case 15 -> 71;
				case 16 -> 86;
				case 17 -> 235;
				case 18 -> 74;
				case 19 -> 66;
				case 20 -> 175;
				case 21 -> 142;
				case 22 -> 4;
				case 23 -> 174;
				case 24 -> 29;
				case 25 -> 82;
				case 26 -> 162;
				case 27 -> 6;
				case 28 -> 164;
				case 29 -> 190;
				case 30 -> 133;
				case 31 -> 211;
				case 32 -> 249;
				case 33 -> 140;
				case 34 -> 108;
				case 35 -> 57;
				case 36 -> 252;
				case 37 -> 196;
				case 38 -> 167;
				case 39 -> 229;
				case 40 -> 10;
				case 41 -> 153;
				case 42 -> 9;
				case 43 -> 117;
				case 44 -> 48;
				case 45 -> 255;
				case 46 -> 17;
				case 47 -> 94;
				case 48 -> 32;
				case 49 -> 102;
				case 50 -> 104;
				case 51 -> 246;
				case 52 -> 183;
				case 53 -> 98;
				case 54 -> 197;
				case 55 -> 242;
				case 56 -> 236;
				case 57 -> 195;
				case 58 -> 58;
				case 59 -> 160;
				case 60 -> 30;
				case 61 -> 126;
				case 62 -> 34;
				case 63 -> 92;
				case 64 -> 49;
				case 65 -> 245;
				case 66 -> 208;
				case 67 -> 222;
				case 68 -> 2;
				case 69 -> 63;
				case 70 -> 234;
				case 71 -> 8;
				case 72 -> 185;
				case 73 -> 28;
				case 74 -> 50;
				case 75 -> 180;
				case 76 -> 93;
				case 77 -> 192;
				case 78 -> 220;
				case 79 -> 88;
				case 80 -> 187;
				case 81 -> 200;
				case 82 -> 101;
				case 83 -> 59;
				case 84 -> 129;
				case 85 -> 221;
				case 86 -> 238;
				case 87 -> 158;
				case 88 -> 107;
				case 89 -> 118;
				case 90 -> 218;
				case 91 -> 146;
				case 92 -> 114;
				case 93 -> 23;
				case 94 -> 254;
				case 95 -> 181;
				case 96 -> 38;
				case 97 -> 20;
				case 98 -> 136;
				case 99 -> 37;
				case 100 -> 188;
				case 101 -> 5;
				case 102 -> 137;
				case 103 -> 25;
				case 104 -> 54;
				case 105 -> 206;
				case 106 -> 79;
				case 107 -> 215;
				case 108 -> 110;
				case 109 -> 121;
				case 110 -> 207;
				case 111 -> 70;
				case 112 -> 0;
				case 113 -> 149;
				case 114 -> 205;
				case 115 -> 87;
				case 116 -> 61;
				case 117 -> 100;
				case 118 -> 14;
				case 119 -> 21;
				case 120 -> 36;
				case 121 -> 105;
				case 122 -> 176;
				case 123 -> 248;
				case 124 -> 119;
				case 125 -> 60;
				case 126 -> 237;
				case 127 -> 179;
				case 128 -> 65;
				case 129 -> 26;
				case 130 -> 19;
				case 131 -> 141;
				case 132 -> 44;
				case 133 -> 51;
				case 134 -> 161;
				case 135 -> 39;
				case 136 -> 125;
				case 137 -> 171;
				case 138 -> 219;
				case 139 -> 56;
				case 140 -> 139;
				case 141 -> 134;
				case 142 -> 130;
				case 143 -> 75;
				case 144 -> 151;
				case 145 -> 144;
				case 146 -> 147;
				case 147 -> 152;
				case 148 -> 247;
				case 149 -> 132;
				case 150 -> 45;
				case 151 -> 223;
				case 152 -> 138;
				case 153 -> 244;
				case 154 -> 72;
				case 155 -> 31;
				case 156 -> 191;
				case 157 -> 113;
				case 158 -> 81;
				case 159 -> 123;
				case 160 -> 178;
				case 161 -> 204;
				case 162 -> 240;
				case 163 -> 78;
				case 164 -> 154;
				case 165 -> 186;
				case 166 -> 232;
				case 167 -> 62;
				case 168 -> 64;
				case 169 -> 83;
				case 170 -> 40;
				case 171 -> 168;
				case 172 -> 1;
				case 173 -> 202;
				case 174 -> 199;
				case 175 -> 213;
				case 176 -> 15;
				case 177 -> 97;
				case 178 -> 241;
				case 179 -> 224;
				case 180 -> 253;
				case 181 -> 227;
				case 182 -> 115;
				case 183 -> 99;
				case 184 -> 106;
				case 185 -> 216;
				case 186 -> 46;
				case 187 -> 84;
				case 188 -> 16;
				case 189 -> 251;
				case 190 -> 231;
				case 191 -> 127;
				case 192 -> 131;
				case 193 -> 13;
				case 194 -> 85;
				case 195 -> 182;
				case 196 -> 128;
				case 197 -> 122;
				case 198 -> 184;
				case 199 -> 209;
				case 200 -> 35;
				case 201 -> 150;
				case 202 -> 7;
				case 203 -> 198;
				case 204 -> 250;
				case 205 -> 41;
				case 206 -> 169;
				case 207 -> 193;
				case 208 -> 22;
				case 209 -> 11;
				case 210 -> 157;
				case 211 -> 12;
				case 212 -> 212;
				case 213 -> 96;
				case 214 -> 68;
				case 215 -> 53;
				case 216 -> 76;
				case 217 -> 73;
				case 218 -> 148;
				case 219 -> 124;
				case 220 -> 120;
				case 221 -> 135;
				case 222 -> 233;
				case 223 -> 77;
				case 224 -> 194;
				case 225 -> 217;
				case 226 -> 109;
				case 227 -> 3;
				case 228 -> 214;
				case 229 -> 43;
				case 230 -> 155;
				case 231 -> 177;
				case 232 -> 24;
				case 233 -> 230;
				case 234 -> 103;
				case 235 -> 116;
				case 236 -> 225;
				case 237 -> 165;
				case 238 -> 163;
				case 239 -> 203;
				case 240 -> 143;
				case 241 -> 52;
				case 242 -> 201;
				case 243 -> 18;
				case 244 -> 111;
				case 245 -> 228;
				case 246 -> 166;
				case 247 -> 159;
				case 248 -> 80;
				case 249 -> 91;
				case 250 -> 172;
				case 251 -> 47;
				case 252 -> 69;
				case 253 -> 42;
				case 254 -> 55;
				default -> 145;
			};
			int shift = seed;
			// Two running keys are formed from the key's low byte and its second byte, each minus
			// the seed and wrapped into 0..255. For example, a low byte of 40 with a seed of 100
			// gives -60, which wraps to 196.
			int evenKey = (key & 0xff) - shift;
			if (evenKey < 0) evenKey += 256;
			int oddKey = ((key & 0xffff) >>> 8) - shift;
			if (oddKey < 0) oddKey += 256;
			// Even positions use the first key and odd positions use the second. After each
			// character, that key is rotated right by three bits within a byte and XORed with the
			// character just produced, so each result depends on every earlier character at the
			// same parity.
			for (int j = 0; j < charArray.length; j++) switch (j % 2) {
				case 0:
					charArray[j] ^= evenKey;
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ charArray[j]) & 0xFF;
					break;
				case 1:
					charArray[j] ^= oddKey;
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ charArray[j]) & 0xFF;
					break;
			}
			// Interning lets repeated fragments share one String instance, and the cached value is
			// returned on every later call with the same slot.
			decodedStrings[(id ^ 0xffffa437) & 0xffff] = new String(charArray).intern();
		}
		return decodedStrings[(id ^ 0xffffa437) & 0xffff];
	}
}
