package com.lorlator.dao.learning.search;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.lorlator.A.jdbc.ParameterBuilder;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.A.jdbc.TimestampParameter;
import com.lorlator.visibility.ObjectType;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.Course;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.catalog.CatalogItem2;
import com.lorlator.appl.course.CourseFilter;
import com.lorlator.appl.course.status.CourseStatus;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.enrollment.Mode;
import com.lorlator.appl.manager.learning.LearningItem2;
import com.lorlator.appl.manager.learning.SearchMode;
import com.lorlator.appl.manager.learning.SearchScope;
import com.lorlator.appl.manager.learning.StatusCode;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User3;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.content.BundleKey;
import com.lorlator.graph.ArticleQuery;
import com.lorlator.graph.DatabaseType;
import com.lorlator.graph.RowMapper;
import com.lorlator.graph.SqlParameter;
import com.lorlator.util.Descriptor;
import com.lorlator.util.LocaleComparator;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.PageContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Builds the SQL for learning-item lookups and searches out of fixed fragments, and binds the
 * values positionally, so each parameter list must follow the placeholder order of the text it is
 * joined with.
 */
public class DaoStrings {
    public static final RowMapper<LearningItem2> wrapped(boolean useFiltering) {
        return new EntityRowMapper(useFiltering);
    }

    private static final String defaultSchema;
    private Connection connection;
    private AccessContext recordLoader;
    private ContextManager context;
    public static final String SQL_SELECT;
    public static final String SQL_FROM;
    public static final String SQL_WHERE;
    public static final String SQL_JOIN;
    public static final String SQL_FILTER;
    public static final String SQL_ORDER;
    public static final String SQL_GROUP;
    public static final String SQL_COUNT;
    private static String sessionKey;

    public DaoStrings(Connection connection, AccessContext recordLoader, ContextManager context) {
        this.connection = connection;
        this.recordLoader = recordLoader;
        this.context = context;
    }

    /**
     * Runs the query under the session user's visibility filter, then keeps only rows matching
     * articleId. Details are loaded only for the rows kept, so rows that are dropped cost no
     * course lookup. Returns an empty list when nothing matches.
     */
    private List<LearningItem2> findLearnings(String articleId, String sql, SqlParameter... parameters) {
        List<LearningItem2> learnings = QueryRunner.queryList(decodeString(-16556, -14043),
                connection, sql, wrapInParens(context.getSession().getUser().getVisibilityFilter()), parameters);
        List<LearningItem2> matching = new LinkedList<>();
        for (LearningItem2 item : learnings) {
            if (item.matches(articleId)) {
                loadDetails(item);
                matching.add(item);
            }
        }
        return matching;
    }

    /**
     * Both catalogItem and catalogEntry come from the one resolved entry, so they always agree
     * with each other.
     */
    public void loadDetails(LearningItem2 item) {
        Course course = recordLoader.loadCourse(connection, item.getLearningId());
        CatalogEntry catalogEntry = AssessmentItem.resolveEntry(item.catalogCode, course);
        item.catalogItem = CatalogItem2.of(course, catalogEntry);
        item.catalogEntry = catalogEntry;
    }

    public static String selectPrefix() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(decodeString(-16575, -21768));
        buffer.append(decodeString(-16559, -28882));

        buffer.append(decodeString(-16622, -15848));
        buffer.append(decodeString(-16557, -25453));
        buffer.append(decodeString(-16551, -24427));

        buffer.append(decodeString(-16522, -13647));
        buffer.append(decodeString(-16524, -23705));
        buffer.append(decodeString(-16561, 13188));
        return buffer.toString();
    }

    /**
     * Writes three option groups: course status and mode allow several choices, and the course
     * filter allows one.
     */
    protected final String buildFilterOptions(Connection connection, ResourceBundle bundle) {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(-16620, 2964));
        builder.append(DatabaseType.of(connection).concat(DatabaseType.of(connection).concat(decodeString(-16629, 17632), decodeString(-16640, -28161)), decodeString(-16542, 29003)));
        builder.append(decodeString(-16573, -14701));

        // Every course status is offered, sorted by its label in the bundle's locale.
        CourseStatus[] courseStatusArray = CourseStatus.values();
        appendOptions(bundle.getLocale(), Arrays.asList(courseStatusArray), CourseStatus.TO_DISPLAY_LABEL,
                true, decodeString(-16608, -31040), decodeString(-16558, 16212), builder);

        builder.append(decodeString(-16620, 2964));

        Mode[] modeArray = Mode.allModes();
        appendOptions(bundle.getLocale(), Arrays.asList(modeArray), Mode.toPair, true,
                decodeString(-16621, -8510), decodeString(-16560, 23732), builder);

        builder.append(decodeString(-16620, 2964));

        CourseFilter[] courseFilterValues = CourseFilter.values();
        appendOptions(bundle.getLocale(), Arrays.asList(courseFilterValues),
                CourseFilter.TO_DISPLAY_LABEL, false,
                decodeString(-16528, -1803), decodeString(-16545, 4277), builder);
        return builder.toString();
    }

    /**
     * A null or empty value gives an empty string, so callers can append the result without
     * checking. Otherwise the value is closed with ")".
     */
    public static String wrapInParens(String value) {
        StringBuilder valueBuilder = new StringBuilder();
        if (value != null && value.isEmpty() == false) {
            valueBuilder.append(decodeString(-16638, -16564)).append(value).append(")");
        }
        return valueBuilder.toString();
    }

    /**
     * Binds the post id first, then the timestamp, matching their placeholder order.
     */
    public List<LearningItem2> findByUserAndTime(String postId, Timestamp timestamp,
                                                 String articleId, PermittedObjectPool userPool) {
        String sql = decodeString(-16513, -19521) + buildPoolKey(userPool) +
                decodeString(-16639, 23711) + userSuffix(userPool) +
                decodeString(-16617, 29332) + decodeString(-16565, 4121);
        return findLearnings(articleId, sql, new StringParameter(postId), new TimestampParameter(timestamp));
    }

    /**
     * The default status value is bound before the threshold.
     */
    public List<LearningItem2> findRecent(Timestamp threshold, String articleId, PermittedObjectPool userPool) {
        String alias = buildUserKey(userPool);
        return findLearnings(articleId, decodeString(-16635, 323) + alias +
                        decodeString(-16639, 23711) + userSuffix(userPool) +
                        decodeString(-16627, 14855) + decodeString(-16569, 12178),
                new StringParameter(decodeString(-16543, -7254)), new TimestampParameter(threshold));
    }

    /**
     * Bind order is user id, notification id, default status, then cutoff.
     */
    public List<LearningItem2> findForUserAndDate(String userId, String notifId, Timestamp cutoff,
                                                  String articleId, PermittedObjectPool userPool) {
        String schema = buildUserKey(userPool);
        return findLearnings(articleId, decodeString(-16624, -24580) + schema +
                        decodeString(-16639, 23711) + userSuffix(userPool) + decodeString(-16606, 20326) +
                        decodeString(-16569, 12178), new StringParameter(userId),
                new StringParameter(notifId), new StringParameter(decodeString(-16543, -7254)),
                new TimestampParameter(cutoff));
    }

    public List<LearningItem2> findBySpecifiedUser(String userId, String articleId, PermittedObjectPool userPool) {
        String outerSchema = buildPoolKey(userPool);
        String sql = decodeString(-16563, -31769) + outerSchema +
                decodeString(-16639, 23711) + userSuffix(userPool) +
                decodeString(-16532, 14501) + decodeString(-16574, 15114);
        return findLearnings(articleId, sql, new StringParameter(userId));
    }

    /**
     * Returns the where fragment together with its parameters, so the caller can bind them after
     * its own. The placeholder list is built once and used twice, so both uses hold the same
     * count. With two tab types, each list has 3 placeholders, and eight values are bound: first
     * name, 2 types, last name, 2 types, update date, in-process code.
     */
    public static Pair<String, ParameterBuilder> buildWhereClause(String firstName, String lastName,
                                                                  List<String> tabTypes, Timestamp updateDate) {
        StringBuilder fragment = new StringBuilder();
        // A null list counts as zero types. Each list then holds a single placeholder, for the
        // name alone.
        int typeCount = tabTypes == null ? 0 : tabTypes.size();
        String localParamList = ParameterBuilder.placeholders(typeCount + 1);
        fragment.append(decodeString(-16527, 12818))
                .append(localParamList)
                .append(decodeString(-16618, 7699))
                .append(localParamList)
                .append(decodeString(-16521, -31779))
                .append(decodeString(-16533, 22767))
                .append(decodeString(-16530, 30938));
        // Bind order is first name, types, last name, types, date, status code. It must match the
        // fragment above, or values land on the wrong placeholders.
        ParameterBuilder parameterBuilder = new ParameterBuilder();
        parameterBuilder.add(SqlParameter.of(firstName));
        if (tabTypes != null) {
            for (String type : tabTypes) {
                parameterBuilder.add(SqlParameter.of(type));
            }
        }
        parameterBuilder.add(SqlParameter.of(lastName));
        if (tabTypes != null) {
            for (String type : tabTypes) {
                parameterBuilder.add(SqlParameter.of(type));
            }
        }
        // The date and the in-process status code go last, after both name lists.
        parameterBuilder.add(new SqlParameter[]{SqlParameter.of(updateDate), SqlParameter.of(CourseStatus.IN_PROCESS.code)});
        return new Pair<>(fragment.toString(), parameterBuilder);
    }

    public List<LearningItem2> findFiltered(String fn, String ln, List<String> types, Timestamp minDate,
                                            String articleId, PermittedObjectPool userPool) {
        Pair<String, ParameterBuilder> whereResult = buildWhereClause(fn, ln, types, minDate);
        String innerSchema = joinVisibleUsers(userPool);
        String sql = decodeString(-16607, 9650) + innerSchema +
                decodeString(-16514, -5853) + userSuffix(userPool) +
                decodeString(-16636, 26514) + whereResult.first
                + decodeString(-16569, 12178);
        // The default status value is bound ahead of the where-clause values, because its
        // placeholder comes earlier in the statement.
        ParameterBuilder parameterBuilder = new ParameterBuilder();
        parameterBuilder.add(new StringParameter(decodeString(-16543, -7254)));
        parameterBuilder.add(whereResult.second.toArray());
        return findLearnings(articleId, sql, parameterBuilder.toArray());
    }

    public List<LearningItem2> findSince(Timestamp sinceDate, String articleId, PermittedObjectPool userPool) {
        String alias = buildUserKey(userPool);
        return findLearnings(articleId, decodeString(-16609, -24401) + alias +
                        decodeString(-16639, 23711) + userSuffix(userPool) +
                        decodeString(-16634, -14062) + decodeString(-16569, 12178),
                new StringParameter(decodeString(-16543, -7254)), new TimestampParameter(sinceDate));
    }

    /**
     * The first argument to loadOne here is a fixed string, not articleId.
     */
    public LearningItem2 findOne(String articleId, PermittedObjectPool userPool) {
        String schema = defaultConnectionKey(userPool);
        String sql = schema + decodeString(-16603, -9657);
        return loadOne(decodeString(-16536, 2332), sql, new StringParameter(articleId));
    }

    /**
     * A null result is returned as is, without loading details. A found item always has its
     * catalog data filled in.
     */
    private LearningItem2 loadOne(String articleId, String sql, SqlParameter... parameters) {
        LearningItem2 item = QueryRunner.querySingle(articleId, connection, sql,
                wrapInParens(context.getSession().getUser().getVisibilityFilter()), parameters);
        if (item != null) {
            loadDetails(item);
        }
        return item;
    }

    /**
     * Builds the key without the flag that defaultConnectionKey sets.
     */
    public LearningItem2 findSingle(String idString, PermittedObjectPool poolUser) {
        String paramKey = buildConnectionKey(poolUser, false);
        String sql = paramKey + decodeString(-16520, 11732);
        return loadOne(decodeString(-16623, -12388), sql, new StringParameter(idString));
    }

    public ArticleQuery<LearningItem2> search(User3 user, String cid, SearchMode mode, Connection cn, String keyword, String status, SearchScope scope, PermittedObjectPool userPool, List<String> tabTypes, ResourceBundle bundle) {
        String firstName = user.getFirstName();
        // A blank last name falls back to the user's name, so the name binds never receive a blank
        // value here.
        String lastName = Validate.isBlank(user.getLastName()) ? user.getName() : user.getLastName();
        String ulKey = wrapInParens(userPool.getCondition(ObjectType.VISIBLE_USER));
        String cuKey = wrapInParens(userPool.getCondition(ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER));
        // A blank status is replaced by the same default status value used by the find methods.
        if (Validate.isBlank(status)) {
            status = decodeString(-16543, -7254);
        }
        StringBuilder selectBuilder = new StringBuilder();
        StringBuilder fromBuilder = new StringBuilder();
        ParameterBuilder parameters = new ParameterBuilder();
        String followText;
        String selectFragment;
        // The mode's ordinal is mapped to a case number. Any mode without a mapped case falls to
        // the default branch.
        switch (ModeSwitch.modeIndex[mode.ordinal()]) {
            case 1: {
                followText = decodeString(-16637, 20497);
                selectFragment = decodeString(-16519, 19118) + buildFilterOptions(cn, bundle);
                selectBuilder.append(buildPoolKey(userPool));
                fromBuilder.append(userSuffix(userPool)).append(decodeString(-16617, 29332));
                parameters.add(new SqlParameter[]{SqlParameter.of(firstName), SqlParameter.of(StatusCode.cutoffFor(scope))});
                break;
            }
            case 2: {
                followText = decodeString(-16612, -371);
                selectFragment = decodeString(-16519, 19118) + buildFilterOptions(cn, bundle);
                selectBuilder.append(buildPoolKey(userPool));
                fromBuilder.append(userSuffix(userPool)).append(decodeString(-16617, 29332));
                parameters.add(new SqlParameter[]{SqlParameter.of(cid), SqlParameter.of(StatusCode.cutoffFor(scope))});
                break;
            }
            case 3: {
                followText = decodeString(-16631, -26333);
                selectFragment = decodeString(-16516, 3110) + buildFilterOptions(cn, bundle);
                selectBuilder.append(buildUserKey(userPool));
                fromBuilder.append(decodeString(-16627, 14855)).append(ulKey);
                parameters.add(new SqlParameter[]{SqlParameter.of(status), SqlParameter.of(StatusCode.cutoffFor(scope))});
                break;
            }
            case 4: {
                followText = decodeString(-16548, -31966);
                selectFragment = decodeString(-16616, 11621) + buildFilterOptions(cn, bundle);
                selectBuilder.append(buildUserKey(userPool));
                fromBuilder.append(decodeString(-16634, -14062))
                        .append(ulKey);
                parameters.add(new SqlParameter[]{SqlParameter.of(status), SqlParameter.of(StatusCode.cutoffFor(scope))});
                break;
            }
            case 5: {
                followText = decodeString(-16611, -6952);
                selectFragment = decodeString(-16547, 8916) + buildFilterOptions(cn, bundle);
                selectBuilder.append(buildUserKey(userPool));
                fromBuilder.append(decodeString(-16606, 20326))
                        .append(cuKey);
                parameters.add(new SqlParameter[]{SqlParameter.of(firstName), SqlParameter.of(lastName),
                        SqlParameter.of(status), SqlParameter.of(StatusCode.cutoffFor(scope))});
                break;
            }
            case 6: {
                followText = decodeString(-16632, -12094);
                selectFragment = decodeString(-16633, -10230) + buildFilterOptions(cn, bundle);
                selectBuilder.append(buildPoolKey(userPool));
                fromBuilder.append(userSuffix(userPool))
                        .append(decodeString(-16532, 14501));
                parameters.add(SqlParameter.of(cid));
                break;
            }
            default: {
                followText = decodeString(-16515, 26758);
                selectFragment = decodeString(-16613, 16760) + buildFilterOptions(cn, bundle);
                selectBuilder.append(joinVisibleUsers(userPool));
                fromBuilder.append(decodeString(-16636, 26514))
                        .append(cuKey);
                // Status is bound before the where-clause values, matching the order of the
                // fragments in fromBuilder.
                parameters.add(SqlParameter.of(status));
                Pair<String, ParameterBuilder> pair = buildWhereClause(firstName, lastName, tabTypes, StatusCode.cutoffFor(scope));
                fromBuilder.append(pair.first);
                parameters.add(pair.second.toArray());
                break;
            }
        }
        // A blank keyword adds neither the search column nor the keyword binds.
        if (!Validate.isBlank(keyword)) {
            selectBuilder.append(decodeString(-16615, -886) + BundleKey.SEARCH_COLUMN.value() + decodeString(-16534, -30018));
            fromBuilder.append(selectPrefix());
            // the lower-cased search term is bound six times, wrapped in wildcards
            for (int i = 0; i < 6; ++i) {
                parameters.addString('%' + keyword.toLowerCase() + '%');
            }
        }
        ArticleQuery<LearningItem2> database = createPage(cn, followText, selectFragment, selectBuilder.toString(), fromBuilder.toString(), parameters.toArray());
        // The session key is set only when no page context is current.
        if (PageContext.current() == null) {
            setSessionKey(decodeString(-16525, 23320));
        }
        return database;
    }

    /**
     * The query text is assembled in a fixed order: select fragment, column list, then the
     * from/where text. Parameters are bound in that same left-to-right order.
     */
    private ArticleQuery<LearningItem2> createPage(Connection cn, String rightFragment, String rightSelect, String leftFilter, String joinClause, SqlParameter... parameters) {
        return new ArticleQuery<>(rightFragment, decodeString(-16541, -19472), decodeString(-16564, -19495) + rightSelect + decodeString(-16517, -15677) + leftFilter + decodeString(-16554, -1568) + joinClause + decodeString(-16529, -6924), decodeString(-16610, 12721), cn, wrapInParens(context.getSession().getUser().getVisibilityFilter()), parameters);
    }

    /**
     * Options are sorted by their display key, using the locale's collation, before numbering. The
     * counter starts at 0 and follows that sorted order, not the order of the source values.
     */
    private <W> void appendOptions(Locale locale, List<W> options, Function<W, Pair<String, Descriptor>> nameExtractor, boolean isMultiple, String labelId, String selectName, StringBuilder buffer) {
        ImmutableList nameList = Ordering.from(new LocaleComparator(locale)).onResultOf(new OrderingKey(this)).immutableSortedCopy(Lists.transform(options, nameExtractor));
        buffer.append(decodeString(-16553, -15297)).append(labelId).append(" ");
        int counter = 0;
        for (Object option : nameList) {
            Pair pair = (Pair) option;
            // Multiple-choice and single-choice options are written with different markup. Both
            // still use the shared counter.
            if (isMultiple) {
                buffer.append(decodeString(-16546, -318)).append((String)pair.first).append(decodeString(-16566, -14684)).append(counter++).append(decodeString(-16534, -30018));
                continue;
            }
            buffer.append(decodeString(-16538, -25405)).append((String)pair.first).append(decodeString(-16626, -5328)).append(counter++).append(decodeString(-16534, -30018));
        }
        buffer.append(decodeString(-16544, -21589)).append(selectName);
    }

    public static String visibleUserCondition(PermittedObjectPool pool) {
        return decodeString(-16568, -7081) + pool.getCondition(ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER) + decodeString(-16561, 13188);
    }

    /**
     * Same fragments as userSuffix, in reverse order.
     */
    private static String userPrefix(PermittedObjectPool pool) {
        return decodeString(-16605, -31341) + userFilter(pool);
    }

    private static String userSuffix(PermittedObjectPool pool) {
        return userFilter(pool) + decodeString(-16605, -31341);
    }

    private static String userFilter(PermittedObjectPool pool) {
        return decodeString(-16550, 16402) + pool.getCondition(ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER) + decodeString(-16561, 13188);
    }

    public static String joinVisibleUsers(PermittedObjectPool pool) {
        return decodeString(-16549, -32254) + visibleUserCondition(pool);
    }

    public static String defaultConnectionKey(PermittedObjectPool pool) {
        return buildConnectionKey(pool, true);
    }

}
