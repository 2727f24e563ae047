/*
 * Builds SQL text for learning-item lookups, runs it, and fills each returned LearningItem2 with
 * its course and catalog data. Each query is assembled from fragments returned by decodeString or
 * decode, visibility conditions taken from a PermittedObjectPool, and the session user's
 * visibility filter, with parameters bound in placeholder order. The find methods run their query
 * through findLearnings (list) or loadOne (single row), and both call loadDetails on each kept
 * result. search does not run anything: it composes the text for the given SearchMode and returns
 * an ArticleQuery built on the caller's connection. decode keeps decoded entries in a static
 * cache, and setSessionKey writes a static value that every instance shares.
 */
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
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.manager.learning.LearningItem2;
import com.lorlator.appl.manager.learning.SearchMode;
import com.lorlator.appl.manager.learning.SearchScope;
import com.lorlator.appl.manager.learning.StatusCode;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.content.BundleKey;
import com.lorlator.graph.ArticleQuery;
import com.lorlator.graph.DatabaseType;
import com.lorlator.db.RowMapper;
import com.lorlator.graph.SqlParameter;
import com.lorlator.util.Descriptor;
import com.lorlator.util.LocaleComparator;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class DaoStrings {
    /**
     * Factory for the row mapper that turns result rows into LearningItem2 objects; useFiltering
     * is passed to the EntityRowMapper constructor and nothing else is done with it here.
     */
    public static final RowMapper<LearningItem2> wrapped(boolean useFiltering) {
        return new EntityRowMapper(useFiltering);
    }

    private static final String defaultSchema;
    /**
     * Connection used by every find method and by loadDetails; search and buildFilterOptions use
     * the connection passed to them instead.
     */
    private Connection connection;
    /**
     * Loads the Course for an item in loadDetails.
     */
    private AccessContext recordLoader;
    /**
     * Supplies the session user, whose visibility filter is wrapped and passed with every query
     * run here.
     */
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

    /**
     * Stores the three collaborators as given, with no null checks, so a null one fails only when
     * a query or loadDetails uses it.
     */
    public DaoStrings(Connection connection, AccessContext recordLoader, ContextManager context) {
        this.connection = connection;
        this.recordLoader = recordLoader;
        this.context = context;
    }

    /**
     * Runs sql on the instance connection with the wrapped visibility filter and the given
     * parameters, then keeps only items whose matches(articleId) is true. loadDetails runs only
     * for kept items, so rows that are filtered out cost no course lookup. An empty query result
     * gives an empty list, never null.
     */
    private List<LearningItem2> findLearnings(String articleId, String sql, SqlParameter... parameters) {
        List<LearningItem2> learnings = QueryRunner.queryList(decodeString(-16556, -14043),
                connection, sql, wrapInParens(context.getSession().getUser().getVisibilityFilter()), parameters);
        // Kept items stay in the order the query returned them.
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
     * Fills the catalog fields of an item that is already mapped: loads its Course by learning id,
     * resolves the catalog entry from the item's catalogCode and that course, then stores both the
     * CatalogItem2 made from them and the entry itself. The item is changed in place and nothing
     * is returned.
     */
    public void loadDetails(LearningItem2 item) {
        Course course = recordLoader.loadCourse(connection, item.getLearningId());
        // catalogEntry must be resolved before CatalogItem2.of, because it is one of that call's
        // inputs.
        CatalogEntry catalogEntry = AssessmentItem.resolveEntry(item.catalogCode, course);
        item.catalogItem = CatalogItem2.of(course, catalogEntry);
        item.catalogEntry = catalogEntry;
    }

    /**
     * Joins eight fixed fragments in a fixed order into one static text. search appends it to the
     * FROM part when a keyword is given, so any placeholders inside it come after the
     * mode-specific parameters.
     */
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
     * Builds three option groups in one string: course statuses (multi-select), modules
     * (multi-select) and course filters (single-select). Each group is preceded by the same
     * separator fragment, and the labels follow the bundle's locale.
     */
    protected final String buildFilterOptions(Connection connection, ResourceBundle bundle) {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(-16620, 2964));
        // DatabaseType.of(connection) picks the concat form for the connection's database, and it
        // is applied twice, so three fragments are joined in that database's syntax.
        builder.append(DatabaseType.of(connection).concat(DatabaseType.of(connection).concat(decodeString(-16629, 17632), decodeString(-16640, -28161)), decodeString(-16542, 29003)));
        builder.append(decodeString(-16573, -14701));

        CourseStatus[] courseStatusArray = CourseStatus.values();
        // true selects the multi-select form in appendOptions; the last two fragments are the
        // label id and the select name for this group.
        appendOptions(bundle.getLocale(), Arrays.asList(courseStatusArray), CourseStatus.TO_DISPLAY_LABEL,
                true, decodeString(-16608, -31040), decodeString(-16558, 16212), builder);

        builder.append(decodeString(-16620, 2964));

        Module[] modeArray = Module.values();
        appendOptions(bundle.getLocale(), Arrays.asList(modeArray), Module.labelFunction, true,
                decodeString(-16621, -8510), decodeString(-16560, 23732), builder);

        builder.append(decodeString(-16620, 2964));

        CourseFilter[] courseFilterValues = CourseFilter.values();
        // false selects the single-select form, so this group is built differently from the two
        // groups above it.
        appendOptions(bundle.getLocale(), Arrays.asList(courseFilterValues),
                CourseFilter.TO_DISPLAY_LABEL, false,
                decodeString(-16528, -1803), decodeString(-16545, 4277), builder);
        return builder.toString();
    }

    /**
     * Returns an empty string for null or empty input, so callers can append the result with no
     * check. Otherwise it returns a leading fragment, then the value, then ")". For example, a
     * filter "x=1" becomes that fragment followed by "x=1)".
     */
    public static String wrapInParens(String value) {
        StringBuilder valueBuilder = new StringBuilder();
        if (value != null && value.isEmpty() == false) {
            valueBuilder.append(decodeString(-16638, -16564)).append(value).append(")");
        }
        return valueBuilder.toString();
    }

    /**
     * Builds the query from the pool key, the visible-user suffix and two trailing fragments, and
     * binds postId first and timestamp second. The middle fragment also appears in search modes 1
     * and 2.
     */
    public List<LearningItem2> findByUserAndTime(String postId, Timestamp timestamp,
                                                 String articleId, PermittedObjectPool userPool) {
        String sql = decodeString(-16513, -19521) + buildPoolKey(userPool) +
                decodeString(-16639, 23711) + userSuffix(userPool) +
                decodeString(-16617, 29332) + decodeString(-16565, 4121);
        return findLearnings(articleId, sql, new StringParameter(postId), new TimestampParameter(timestamp));
    }

    /**
     * Uses the user key instead of the pool key. The first bound value is the same fixed decoded
     * fragment that search uses as its default status, and threshold is bound second. The trailing
     * fragment before the order part matches search mode 3.
     */
    public List<LearningItem2> findRecent(Timestamp threshold, String articleId, PermittedObjectPool userPool) {
        String alias = buildUserKey(userPool);
        return findLearnings(articleId, decodeString(-16635, 323) + alias +
                        decodeString(-16639, 23711) + userSuffix(userPool) +
                        decodeString(-16627, 14855) + decodeString(-16569, 12178),
                new StringParameter(decodeString(-16543, -7254)), new TimestampParameter(threshold));
    }

    /**
     * Binds four values in order: userId, notifId, the fixed default status fragment, and cutoff.
     * This order must match the placeholders in the fragments. The closing fragment matches search
     * mode 5.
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

    /**
     * Binds only userId. The trailing fragment pair matches search mode 6, which also binds a
     * single value.
     */
    public List<LearningItem2> findBySpecifiedUser(String userId, String articleId, PermittedObjectPool userPool) {
        String outerSchema = buildPoolKey(userPool);
        String sql = decodeString(-16563, -31769) + outerSchema +
                decodeString(-16639, 23711) + userSuffix(userPool) +
                decodeString(-16532, 14501) + decodeString(-16574, 15114);
        return findLearnings(articleId, sql, new StringParameter(userId));
    }

    /**
     * Returns a WHERE fragment and its parameters together, so the two cannot get out of step. The
     * same list of typeCount + 1 placeholders appears twice, and parameters are added in the same
     * shape. Example: tabTypes ["a","b"] gives typeCount 2 and two lists of three placeholders,
     * bound as firstName, a, b, lastName, a, b, updateDate, IN_PROCESS code, which is eight
     * values. With null tabTypes, each list has one placeholder and four values are bound.
     */
    public static Pair<String, ParameterBuilder> buildWhereClause(String firstName, String lastName,
                                                                  List<String> tabTypes, Timestamp updateDate) {
        StringBuilder fragment = new StringBuilder();
        // A null tabTypes counts as zero types, so each placeholder list still holds the one name
        // value.
        int typeCount = tabTypes == null ? 0 : tabTypes.size();
        String localParamList = ParameterBuilder.placeholders(typeCount + 1);
        fragment.append(decodeString(-16527, 12818))
                .append(localParamList)
                .append(decodeString(-16618, 7699))
                .append(localParamList)
                .append(decodeString(-16521, -31779))
                .append(decodeString(-16533, 22767))
                .append(decodeString(-16530, 30938));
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
        // The last two values follow both name groups, so the fragments after the second list must
        // take the date and then the status code, in that order.
        parameterBuilder.add(new SqlParameter[]{SqlParameter.of(updateDate), SqlParameter.of(CourseStatus.IN_PROCESS.code)});
        return new Pair<>(fragment.toString(), parameterBuilder);
    }

    /**
     * Puts the fixed default status fragment first and the buildWhereClause parameters after it,
     * matching the order in the SQL. The status placeholder comes before the appended WHERE
     * fragment.
     */
    public List<LearningItem2> findFiltered(String fn, String ln, List<String> types, Timestamp minDate,
                                            String articleId, PermittedObjectPool userPool) {
        Pair<String, ParameterBuilder> whereResult = buildWhereClause(fn, ln, types, minDate);
        String innerSchema = joinVisibleUsers(userPool);
        String sql = decodeString(-16607, 9650) + innerSchema +
                decodeString(-16514, -5853) + userSuffix(userPool) +
                decodeString(-16636, 26514) + whereResult.first
                + decodeString(-16569, 12178);
        ParameterBuilder parameterBuilder = new ParameterBuilder();
        parameterBuilder.add(new StringParameter(decodeString(-16543, -7254)));
        parameterBuilder.add(whereResult.second.toArray());
        return findLearnings(articleId, sql, parameterBuilder.toArray());
    }

    /**
     * Same shape as findRecent, but with a different condition fragment (the one search mode 4
     * also uses), and sinceDate bound second.
     */
    public List<LearningItem2> findSince(Timestamp sinceDate, String articleId, PermittedObjectPool userPool) {
        String alias = buildUserKey(userPool);
        return findLearnings(articleId, decodeString(-16609, -24401) + alias +
                        decodeString(-16639, 23711) + userSuffix(userPool) +
                        decodeString(-16634, -14062) + decodeString(-16569, 12178),
                new StringParameter(decodeString(-16543, -7254)), new TimestampParameter(sinceDate));
    }

    /**
     * Loads one item by articleId through the master variant of buildConnectionKey. Unlike the
     * list methods, no matches() filtering is applied.
     */
    public LearningItem2 findOne(String articleId, PermittedObjectPool userPool) {
        String schema = defaultConnectionKey(userPool);
        String sql = schema + decodeString(-16603, -9657);
        return loadOne(decodeString(-16536, 2332), sql, new StringParameter(articleId));
    }

    /**
     * Runs a single-row query with the wrapped visibility filter. When a row comes back it is
     * enriched by loadDetails; when none does, null is returned as is and callers must handle it.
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
     * Same as findOne, but builds the key with useMaster false, so the other leading fragment is
     * chosen.
     */
    public LearningItem2 findSingle(String idString, PermittedObjectPool poolUser) {
        String paramKey = buildConnectionKey(poolUser, false);
        String sql = paramKey + decodeString(-16520, 11732);
        return loadOne(decodeString(-16623, -12388), sql, new StringParameter(idString));
    }

    /**
     * Builds a paged query for the user's search without running it. The switch sets three parts
     * per mode: followText, the select fragment (each ends with buildFilterOptions), and the
     * select and from builders with their bound values. An optional keyword condition is then
     * added, and createPage wraps the result. scope is turned into a cutoff by
     * StatusCode.cutoffFor, which every case except 6 binds.
     */
    public ArticleQuery<LearningItem2> search(User user, String cid, SearchMode mode, Connection cn, String keyword, String status, SearchScope scope, PermittedObjectPool userPool, List<String> tabTypes, ResourceBundle bundle) {
        String firstName = user.getFirstName();
        // A blank last name falls back to the user's full name, so the name-matching conditions
        // get a non-blank value.
        String lastName = Validate.isBlank(user.getLastName()) ? user.getName() : user.getLastName();
        // Both keys are already wrapped: when the pool has no condition they are empty strings,
        // and the condition drops out of the SQL.
        String ulKey = wrapInParens(userPool.getCondition(ObjectType.VISIBLE_USER));
        String cuKey = wrapInParens(userPool.getCondition(ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER));
        // A blank status is replaced by the same fixed fragment the find methods bind as their
        // default.
        if (Validate.isBlank(status)) {
            status = decodeString(-16543, -7254);
        }
        StringBuilder selectBuilder = new StringBuilder();
        StringBuilder fromBuilder = new StringBuilder();
        ParameterBuilder parameters = new ParameterBuilder();
        String followText;
        String selectFragment;
        // ModeSwitch.modeIndex maps the enum ordinal to a case number. Any mode that maps outside
        // 1 to 6 uses the default branch, which does name and type matching.
        switch (ModeSwitch.modeIndex[mode.ordinal()]) {
            case 1: {
                followText = decodeString(-16637, 20497);
                selectFragment = decodeString(-16519, 19118) + buildFilterOptions(cn, bundle);
                selectBuilder.append(buildPoolKey(userPool));
                fromBuilder.append(userSuffix(userPool)).append(decodeString(-16617, 29332));
                // Binds the user's first name, then the cutoff.
                parameters.add(new SqlParameter[]{SqlParameter.of(firstName), SqlParameter.of(StatusCode.cutoffFor(scope))});
                break;
            }
            case 2: {
                followText = decodeString(-16612, -371);
                selectFragment = decodeString(-16519, 19118) + buildFilterOptions(cn, bundle);
                selectBuilder.append(buildPoolKey(userPool));
                fromBuilder.append(userSuffix(userPool)).append(decodeString(-16617, 29332));
                // Same SQL as case 1, but binds cid instead of the first name.
                parameters.add(new SqlParameter[]{SqlParameter.of(cid), SqlParameter.of(StatusCode.cutoffFor(scope))});
                break;
            }
            case 3: {
                followText = decodeString(-16631, -26333);
                selectFragment = decodeString(-16516, 3110) + buildFilterOptions(cn, bundle);
                selectBuilder.append(buildUserKey(userPool));
                // Uses the user key and the plain VISIBLE_USER condition (ulKey), and binds
                // status, then cutoff.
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
            // Uses the condition that excludes logically deleted users (cuKey), and binds four
            // values: first name, last name, status, cutoff.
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
            // The only mode that binds a single value (cid) and no cutoff, so scope has no effect
            // here.
            case 6: {
                followText = decodeString(-16632, -12094);
                selectFragment = decodeString(-16633, -10230) + buildFilterOptions(cn, bundle);
                selectBuilder.append(buildPoolKey(userPool));
                fromBuilder.append(userSuffix(userPool))
                        .append(decodeString(-16532, 14501));
                parameters.add(SqlParameter.of(cid));
                break;
            }
            // Binds status first, then the buildWhereClause values. That WHERE fragment comes
            // after cuKey in the from part, so the values follow the SQL order.
            default: {
                followText = decodeString(-16515, 26758);
                selectFragment = decodeString(-16613, 16760) + buildFilterOptions(cn, bundle);
                selectBuilder.append(joinVisibleUsers(userPool));
                fromBuilder.append(decodeString(-16636, 26514))
                        .append(cuKey);
                parameters.add(SqlParameter.of(status));
                // tabTypes and the scope cutoff matter only in this branch.
                Pair<String, ParameterBuilder> pair = buildWhereClause(firstName, lastName, tabTypes, StatusCode.cutoffFor(scope));
                fromBuilder.append(pair.first);
                parameters.add(pair.second.toArray());
                break;
            }
        }
        if (!Validate.isBlank(keyword)) {
            // The keyword column comes from BundleKey.SEARCH_COLUMN. The select-side addition
            // comes first, and the selectPrefix fragment goes into the from part.
            selectBuilder.append(decodeString(-16615, -886) + BundleKey.SEARCH_COLUMN.value() + decodeString(-16534, -30018));
            fromBuilder.append(selectPrefix());
            // the lower-cased search term is bound six times, wrapped in wildcards
            for (int i = 0; i < 6; ++i) {
                // The keyword is added after every mode-specific value, so its placeholders must
                // come last in the composed SQL.
                parameters.addString('%' + keyword.toLowerCase() + '%');
            }
        }
        ArticleQuery<LearningItem2> database = createPage(cn, followText, selectFragment, selectBuilder.toString(), fromBuilder.toString(), parameters.toArray());
        // When there is no current ViewContext, a fixed fragment is stored as the static session
        // key, where it is seen by every instance.
        if (ViewContext.current() == null) {
            setSessionKey(decodeString(-16525, 23320));
        }
        return database;
    }

    /**
     * Composes the full query text in a fixed order: fragment, select fragment, fragment, third
     * argument, fragment, fourth argument, fragment. search passes its select and from builders as
     * the third and fourth arguments. The query gets the connection passed in, the session user's
     * wrapped visibility filter and the parameters in the order given.
     */
    private ArticleQuery<LearningItem2> createPage(Connection cn, String rightFragment, String rightSelect, String leftFilter, String joinClause, SqlParameter... parameters) {
        return new ArticleQuery<>(rightFragment, decodeString(-16541, -19472), decodeString(-16564, -19495) + rightSelect + decodeString(-16517, -15677) + leftFilter + decodeString(-16554, -1568) + joinClause + decodeString(-16529, -6924), decodeString(-16610, 12721), cn, wrapInParens(context.getSession().getUser().getVisibilityFilter()), parameters);
    }

    private <W> void appendOptions(Locale locale, List<W> options, Function<W, Pair<String, Descriptor>> nameExtractor, boolean isMultiple, String labelId, String selectName, StringBuilder buffer) {
        // Maps each option to a label pair, then sorts those pairs with a LocaleComparator applied
        // to the key that OrderingKey extracts. Options therefore appear in locale order, not in
        // declaration order.
        ImmutableList nameList = Ordering.from(new LocaleComparator(locale)).onResultOf(new OrderingKey(this)).immutableSortedCopy(Lists.transform(options, nameExtractor));
        buffer.append(decodeString(-16553, -15297)).append(labelId).append(" ");
        // Indices count from 0 in sorted order. For example, three statuses get 0, 1, 2 in the
        // order their labels sort, not in the order of values().
        int counter = 0;
        for (Object option : nameList) {
            Pair pair = (Pair) option;
            // The multi-select form uses one fragment pair around the label and index; the other
            // form uses a different pair. Both close with the same fragment.
            if (isMultiple) {
                buffer.append(decodeString(-16546, -318)).append((String)pair.first).append(decodeString(-16566, -14684)).append(counter++).append(decodeString(-16534, -30018));
                continue;
            }
            buffer.append(decodeString(-16538, -25405)).append((String)pair.first).append(decodeString(-16626, -5328)).append(counter++).append(decodeString(-16534, -30018));
        }
        // The select name is written once, after all options of the group.
        buffer.append(decodeString(-16544, -21589)).append(selectName);
    }

    public static String visibleUserCondition(PermittedObjectPool pool) {
        // Wraps the VISIBLE_NO_LOGICAL_DELETED_USER condition of the pool between two fixed
        // fragments. With no condition, the pool's value is inserted as is.
        return decodeString(-16568, -7081) + pool.getCondition(ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER) + decodeString(-16561, 13188);
    }

    private static String userPrefix(PermittedObjectPool pool) {
        // Same pieces as userSuffix, in the opposite order.
        return decodeString(-16605, -31341) + userFilter(pool);
    }

    private static String userSuffix(PermittedObjectPool pool) {
        // Used by most queries here: the filtered-user fragment, then the shared closing fragment.
        return userFilter(pool) + decodeString(-16605, -31341);
    }

    private static String userFilter(PermittedObjectPool pool) {
        // Uses the same condition as visibleUserCondition, but with a different leading fragment.
        return decodeString(-16550, 16402) + pool.getCondition(ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER) + decodeString(-16561, 13188);
    }

    public static String joinVisibleUsers(PermittedObjectPool pool) {
        // Puts a fixed lead before visibleUserCondition. findFiltered and the default search mode
        // use it in place of a pool or user key.
        return decodeString(-16549, -32254) + visibleUserCondition(pool);
    }

    public static String defaultConnectionKey(PermittedObjectPool pool) {
        // Always passes true, so findOne gets the first of the two leading variants.
        return buildConnectionKey(pool, true);
    }
    public static final String primaryKeyName;

    public static final String poolFilter;


    /**
     * Joins a fixed head, one of two fragments chosen by useMaster, and a separator. Then come the
     * pool key from initialPoolKey, another separator and initialDBKey. findOne passes true and
     * findSingle passes false.
     */
    public static String buildConnectionKey(PermittedObjectPool aAccounting, boolean useMaster) {
        return decode(-0x00004099, -0x00006687)
            + (useMaster ? decode(-0x0000408e, 0x000010c2) : decode(-0x000040f4, -0x000034a9))
            + decode(-0x0000408b, 0x00004f1d)
            + initialPoolKey(aAccounting)
            + decode(-0x0000409c, 0x0000064e)
            + initialDBKey(aAccounting);
    }


    public static String buildPoolKey(PermittedObjectPool aAccounting) {
        // A fixed fragment followed by initialPoolKey; buildUserKey differs only in its leading
        // fragment.
        return decode(-0x000040bb, -0x00002b4b)
            + initialPoolKey(aAccounting);
    }


    public static String buildUserKey(PermittedObjectPool aAccounting) {
        // Same as buildPoolKey but with another leading fragment. The recent, since and per-date
        // lookups and search modes 3 to 5 use it.
        return decode(-0x000040a5, -0x00007dfe)
            + initialPoolKey(aAccounting);
    }


    /**
     * Writes a static field, so the value is shared by every instance and stays until the next
     * call.
     */
    public static void setSessionKey(String aKey) {
        cachedPrefix = aKey;
    }


    public static String getSessionKey() {
        // Returns null until setSessionKey has been called.
        return cachedPrefix;
    }


    // Decodes the entry picked by the first key and caches it for later calls.
    private static String decode(int i1, int i2) {
        // The first key picks the table slot: it is XORed with 0xffffbf41, and the low 16 bits are
        // kept. For example, i1 = -0x4099 is 0xffffbf67 as an int; XORed with 0xffffbf41 that
        // gives 0x26, so slot 38.
        int index = (i1 ^ 0xffffbf41) & 0xffff;
        // Decoding happens only on the first request for a slot; after that the cached value is
        // returned.
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            // The low byte of the still-encoded first character picks the mask from this table.
            // Byte 255 is the only value that reaches the default branch.
            int mask = switch(chars[0] & 0xff)
                {
                    default -> 0x00000092;
                    case 0 -> 0x000000f8;
                    case 1 -> 0x000000d8;
                    case 2 -> 0x000000da;
                    case 3 -> 0x000000cd;
                    case 4 -> 0x0000002d;
                    case 5 -> 0x0000001b;
                    case 6 -> 0x00000030;
                    case 7 -> 0x000000c8;
                    case 8 -> 0x000000a8;
                    case 9 -> 0x000000ea;
                    case 10 -> 0x0000000b;
                    case 11 -> 0x00000059;
                    case 12 -> 0x000000c4;
                    case 13 -> 0x00000069;
                    case 14 -> 0x00000089;
                    case 15 -> 0x000000ee;
                    case 16 -> 0x00000039;
                    case 17 -> 0x000000fb;
                    case 18 -> 0x00000033;
                    case 19 -> 0x00000012;
                    case 20 -> 0x000000f5;
                    case 21 -> 0x00000017;
                    case 22 -> 0x00000019;
                    case 23 -> 0x00000046;
                    case 24 -> 0x000000c3;
                    case 25 -> 0x000000d9;
                    case 26 -> 0x0000005a;
                    case 27 -> 0x0000006a;
                    case 28 -> 0x00000037;
                    case 29 -> 0x0000004b;
                    case 30 -> 0x00000052;
                    case 31 -> 0x000000be;
                    case 32 -> 0x00000057;
                    case 33 -> 0x00000022;
                    case 34 -> 0x00000077;
                    case 35 -> 0x000000aa;
                    case 36 -> 0x000000b2;
                    case 37 -> 0x0000001c;
                    case 38 -> 0x0000006e;
                    case 39 -> 0x000000e0;
                    case 40 -> 0x000000a4;
                    case 41 -> 0x00000045;
                    case 42 -> 0x00000073;
                    case 43 -> 0x0000003e;
                    case 44 -> 0x00000007;
                    case 45 -> 0x00000051;
                    case 46 -> 0x000000ef;
                    case 47 -> 0x00000095;
                    case 48 -> 0x000000cf;
                    case 49 -> 0x00000041;
                    case 50 -> 0x000000b3;
                    case 51 -> 0x000000ca;
                    case 52 -> 0x0000000d;
                    case 53 -> 0x000000c9;
                    case 54 -> 0x00000074;
                    case 55 -> 0x00000071;
                    case 56 -> 0x00000093;
                    case 57 -> 0x0000005f;
                    case 58 -> 0x000000fc;
                    case 59 -> 0x000000ac;
                    case 60 -> 0x000000a6;
                    case 61 -> 0x000000b6;
                    case 62 -> 0x00000091;
                    case 63 -> 0x000000a5;
                    case 64 -> 0x000000d2;
                    case 65 -> 0x0000001a;
                    case 66 -> 0x00000072;
                    case 67 -> 0x0000008b;
                    case 68 -> 0x000000bc;
                    case 69 -> 0x000000c7;
                    case 70 -> 0x000000c0;
                    case 71 -> 0x00000029;
                    case 72 -> 0x00000016;
                    case 73 -> 0x0000002f;
                    case 74 -> 0x00000075;
                    case 75 -> 0x00000087;
                    case 76 -> 0x000000bd;
                    case 77 -> 0x000000f9;
                    case 78 -> 0x000000d5;
                    case 79 -> 0x00000021;
                    case 80 -> 0x000000db;
                    case 81 -> 0x000000c1;
                    case 82 -> 0x000000bf;
                    case 83 -> 0x0000001f;
                    case 84 -> 0x0000003f;
                    case 85 -> 0x000000ed;
                    case 86 -> 0x000000e7;
                    case 87 -> 0x000000e1;
                    case 88 -> 0x000000d1;
                    case 89 -> 0x00000076;
                    case 90 -> 0x00000023;
                    case 91 -> 0x00000070;
                    case 92 -> 0x00000018;
                    case 93 -> 0x0000002e;
                    case 94 -> 0x00000015;
                    case 95 -> 0x000000b5;
                    case 96 -> 0x00000078;
                    case 97 -> 0x0000003b;
                    case 98 -> 0x00000000;
                    case 99 -> 0x000000c2;
                    case 100 -> 0x0000004f;
                    case 101 -> 0x00000002;
                    case 102 -> 0x000000d7;
                    case 103 -> 0x0000007e;
                    case 104 -> 0x00000068;
                    case 105 -> 0x000000d6;
                    case 106 -> 0x00000088;
                    case 107 -> 0x0000008f;
                    case 108 -> 0x000000ae;
                    case 109 -> 0x000000a2;
                    case 110 -> 0x0000005d;
                    case 111 -> 0x000000fa;
                    case 112 -> 0x00000044;
                    case 113 -> 0x0000006d;
                    case 114 -> 0x000000ad;
                    case 115 -> 0x00000005;
                    case 116 -> 0x000000fe;
                    case 117 -> 0x000000b7;
                    case 118 -> 0x00000084;
                    case 119 -> 0x00000048;
                    case 120 -> 0x0000003d;
                    case 121 -> 0x00000032;
                    case 122 -> 0x0000009f;
                    case 123 -> 0x00000098;
                    case 124 -> 0x000000e8;
                    case 125 -> 0x000000a3;
                    case 126 -> 0x000000f1;
                    case 127 -> 0x00000079;
                    case 128 -> 0x00000025;
                    case 129 -> 0x00000096;
                    case 130 -> 0x000000b8;
                    case 131 -> 0x0000007c;
                    case 132 -> 0x0000008d;
                    case 133 -> 0x000000e4;
                    case 134 -> 0x00000064;
                    case 135 -> 0x00000042;
                    case 136 -> 0x00000086;
                    case 137 -> 0x00000008;
                    case 138 -> 0x0000004c;
                    case 139 -> 0x0000007a;
                    case 140 -> 0x00000058;
                    case 141 -> 0x00000062;
                    case 142 -> 0x0000009b;
                    case 143 -> 0x00000049;
                    case 144 -> 0x00000013;
                    case 145 -> 0x00000028;
                    case 146 -> 0x00000060;
                    case 147 -> 0x000000f0;
                    case 148 -> 0x000000ba;
                    case 149 -> 0x0000004d;
                    case 150 -> 0x000000fd;
                    case 151 -> 0x000000b0;
                    case 152 -> 0x0000000f;
                    case 153 -> 0x00000036;
                    case 154 -> 0x00000050;
                    case 155 -> 0x0000008e;
                    case 156 -> 0x0000005c;
                    case 157 -> 0x0000005e;
                    case 158 -> 0x00000003;
                    case 159 -> 0x00000097;
                    case 160 -> 0x0000004a;
                    case 161 -> 0x00000083;
                    case 162 -> 0x00000080;
                    case 163 -> 0x00000066;
                    case 164 -> 0x000000df;
                    case 165 -> 0x0000002c;
                    case 166 -> 0x000000b9;
                    case 167 -> 0x0000003c;
                    case 168 -> 0x00000056;
                    case 169 -> 0x000000c5;
                    case 170 -> 0x00000024;
                    case 171 -> 0x0000008a;
                    case 172 -> 0x000000f2;
                    case 173 -> 0x00000090;
                    case 174 -> 0x000000d0;
                    case 175 -> 0x000000ec;
                    case 176 -> 0x000000bb;
                    case 177 -> 0x000000e5;
                    case 178 -> 0x000000cb;
                    case 179 -> 0x000000e9;
                    case 180 -> 0x000000a9;
                    case 181 -> 0x00000040;
                    case 182 -> 0x0000009a;
                    case 183 -> 0x00000026;
                    case 184 -> 0x000000e2;
                    case 185 -> 0x0000008c;
                    case 186 -> 0x0000001e;
                    case 187 -> 0x000000cc;
                    case 188 -> 0x000000e3;
                    case 189 -> 0x0000007f;
                    case 190 -> 0x00000027;
                    case 191 -> 0x00000034;
                    case 192 -> 0x0000009c;
                    case 193 -> 0x000000ff;
                    case 194 -> 0x0000006b;
                    case 195 -> 0x0000000a;
                    case 196 -> 0x0000001d;
                    case 197 -> 0x00000063;
                    case 198 -> 0x000000f3;
                    case 199 -> 0x00000055;
                    case 200 -> 0x000000de;
                    case 201 -> 0x00000065;
                    case 202 -> 0x0000000e;
                    case 203 -> 0x000000a7;
                    case 204 -> 0x000000a0;
                    case 205 -> 0x000000f4;
                    case 206 -> 0x00000010;
                    case 207 -> 0x000000eb;
                    case 208 -> 0x0000006c;
                    case 209 -> 0x00000081;
                    case 210 -> 0x000000ab;
                    case 211 -> 0x00000054;
                    case 212 -> 0x000000f7;
                    case 213 -> 0x000000af;
                    case 214 -> 0x00000014;
                    case 215 -> 0x00000038;
                    case 216 -> 0x0000005b;
                    case 217 -> 0x00000067;
                    case 218 -> 0x0000007d;
                    case 219 -> 0x00000053;
                    case 220 -> 0x00000006;
                    case 221 -> 0x000000c6;
                    case 222 -> 0x0000006f;
                    case 223 -> 0x00000043;
                    case 224 -> 0x00000047;
                    case 225 -> 0x00000082;
                    case 226 -> 0x00000035;
                    case 227 -> 0x0000002a;
                    case 228 -> 0x000000dc;
                    case 229 -> 0x00000001;
                    case 230 -> 0x000000a1;
                    case 231 -> 0x0000002b;
                    case 232 -> 0x00000061;
                    case 233 -> 0x000000d3;
                    case 234 -> 0x00000020;
                    case 235 -> 0x000000f6;
                    case 236 -> 0x000000dd;
                    case 237 -> 0x00000009;
                    case 238 -> 0x00000011;
                    case 239 -> 0x000000e6;
                    case 240 -> 0x00000004;
                    case 241 -> 0x00000094;
                    case 242 -> 0x000000b1;
                    case 243 -> 0x0000004e;
                    case 244 -> 0x00000099;
                    case 245 -> 0x0000003a;
                    case 246 -> 0x0000009e;
                    case 247 -> 0x000000b4;
                    case 248 -> 0x0000000c;
                    case 249 -> 0x00000085;
                    case 250 -> 0x000000d4;
                    case 251 -> 0x00000031;
                    case 252 -> 0x0000007b;
                    case 253 -> 0x0000009d;
                    case 254 -> 0x000000ce;
                };
            // The low byte of the second key, minus the mask, seeds the key for even positions. A
            // negative result is wrapped into 0 to 255: for a low byte of 0x10 and a mask of 0x92,
            // 16 - 146 = -130, which becomes 126.
            int k1 = (i2 & 0x000000ff) - mask;
            if (k1 < 0) {
                k1 += 256;
            }
            // Bits 8 to 15 of the second key, minus the same mask and wrapped the same way, seed
            // the key for odd positions.
            int k2 = ((i2 & 0x0000ffff) >>> 8) - mask;
            if (k2 < 0) {
                k2 += 256;
            }
            // Even positions use k1 and odd positions use k2, so the two running keys change
            // independently.
            for (int i = 0; i < chars.length; i++) {
                switch(i % 2)
                {
                    case 0:
                        chars[i] ^= k1;
                        // After the XOR, chars[i] holds the decoded character. The key is rotated
                        // right by 3 within a byte and then mixed with that character. For
                        // example, k1 = 0x01 rotates to 0x20 before the XOR. Each key depends on
                        // every earlier decoded character at the same parity, so decoding must go
                        // strictly left to right.
                        k1 = (((k1 >>> 3) | (k1 << 5)) ^ ((int) chars[i])) & 0x000000ff;
                        break;
                    case 1:
                        chars[i] ^= k2;
                        k2 = (((k2 >>> 3) | (k2 << 5)) ^ ((int) chars[i])) & 0x000000ff;
                        break;
                }
            }
            // intern() makes later equal strings share this instance. Storing the result in the
            // slot also marks that slot as decoded.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }


    // Encoded string table read by decode()
    private static final String[] encodedStrings;

    // Value stored by setSessionKey
    private static String cachedPrefix;

    // Cache of decoded strings; null entry means not yet decoded
    private static final String[] decodedStrings;
}
