/*
 * Looks up enrollments over a JDBC connection and fills each visible result with its learning
 * object, course item and catalog label. Each finder builds a WHERE fragment from table-held SQL
 * pieces plus permission-pool clauses, then hands it to findEnrollments. That method passes the
 * fragment, its positional parameters and the session's parenthesized visibility filter to
 * QueryRunner, keeps rows visible to the viewer and calls loadDetails on each one kept.
 * searchEnrollments instead builds a paged IdFormatter through createSearch, choosing columns,
 * ordering and conditions by SearchMode. Most SQL text comes from decodeString's lazily filled
 * cache, and several loops and branches read the static int state that setState writes.
 */
package com.lorlator.dao.crypt;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.StringParam;
import com.lorlator.db.params.TimestampParam;
import com.lorlator.db.DatabaseType;
import com.lorlator.db.IdFormatter;
import com.lorlator.db.QueryParam;
import com.lorlator.db.RowMapper;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.LearningObject;
import com.lorlator.appl.cache.EnrollmentCache;
import com.lorlator.appl.catalog.CatalogLabels;
import com.lorlator.appl.course.CourseType;
import com.lorlator.appl.course.approval.ApprovalStatus;
import com.lorlator.appl.manager.enrollment.Enrollment;
import com.lorlator.appl.manager.enrollment.EnrollmentFilter;
import com.lorlator.appl.manager.enrollment.EnrollmentStatusMapper;
import com.lorlator.appl.manager.enrollment.SearchMode;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.binding.LearningObjectField;
import com.lorlator.pool.PoolItem;
import com.lorlator.util.LabelValue;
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

/**
 * Instances hold one connection, cache and context for their whole life, while the string tables
 * and the control state are static and shared by every instance.
 */
public class EnrollmentQuery {
    
    private static final String SQL_TEMPLATE;
    private Connection connection;
    private EnrollmentCache learningStore;
    private ContextManager context;
    
    public static final String STATUS_COLUMN;
    public static final String USER_COLUMN;
    public static final String COURSE_COLUMN;
    public static final String DATE_COLUMN;
    
    public static final String JOIN_CLAUSE;
    
    public static final String LIMIT_CLAUSE;
    
    public static final String ORDER_CLAUSE;
    
    public static final String QUERY_PREFIX;
    
    /**
     * Static control value read through getState and written through setState; searchEnrollments
     * raises it by one after each search that runs inside a ViewContext.
     */
    private static int state;
    private static final String[] ENCODED_STRINGS;
    
    /**
     * Returns a fresh mapper on each call; the count flag is passed straight to
     * EnrollmentRowMapper.
     */
    public static final RowMapper<Enrollment> createLoader(boolean count) {
        return new EnrollmentRowMapper(count);
    }
    
    /**
     * Each query built later runs on conn, and loadDetails uses the same connection to reach
     * learningStore.
     */
    public EnrollmentQuery(Connection conn, EnrollmentCache learningStore, ContextManager context){
        this.connection = conn;
        this.learningStore = learningStore;
        this.context = context;
    }
    
    /**
     * Shared finder for the public lookups: the caller supplies the clause and parameters in
     * placeholder order, and the visibility filter is sent separately as parenthesized text, or as
     * an empty string when the session has none.
     */
    private List<Enrollment> findEnrollments(String viewerId, String filter, QueryParam ...params){
        
        List<Enrollment> enrollments = QueryRunner.findList(decodeString(31989, 9030), connection, filter,
                parenthesize(context.getSession().getInstance().getVisibilityFilter()), params);
        // Read once before the loop so every row sees the same value; when checkState returns
        // nonzero, the loop stops after the first row whether or not that row was kept.
        int flag = checkState();
        List<Enrollment> ret = new LinkedList<Enrollment>();
        for(Enrollment e : enrollments){
            // Rows the viewer may not see are dropped without loading details, so their learning
            // objects are never fetched.
            if(e.isVisibleTo(viewerId)){
                loadDetails(e);
                ret.add(e);
            }
            if (flag != 0) {
                break;
            }
        }
        return ret;
    }
    
    /**
     * Mutates the enrollment in place. The learning object comes through the cache using this
     * instance's connection, the item is resolved from the enrollment's itemId against that
     * object, and the label is derived from both.
     */
    public void loadDetails(Enrollment enrollment){
        LearningObject log = learningStore.getLearningObject(connection, enrollment.getLearningId());
        CourseItem item = CourseSession.resolveItem(enrollment.itemId, log);
        enrollment.label = CatalogLabels.labelFor(log, item);
        enrollment.item = item;        
    }
    
    /**
     * Concatenates eight table pieces in a fixed order; searchEnrollments appends the result to
     * its conditions whenever a search string is given.
     */
    public static String buildBaseQuery(){
        
        StringBuilder builde = new StringBuilder();
        builde.append(decodeString(31908, -23172)).append(decodeString(31994, 12661))
              .append(decodeString(31950, -29723)).append(decodeString(31928, 11950))
              .append(decodeString(31906, 23733)).append(decodeString(31910, 24998))
              .append(decodeString(31976, -161)).append(decodeString(31953, -3));
        return builde.toString();
    }
    /**
     * Builds three option blocks in a fixed order, approval statuses, modules and course types,
     * each sorted by its localized label. The statuses and modules are built as multiple-choice
     * blocks, the course types as single-choice.
     */
    protected final String  buildFilterClause(Connection connection,ResourceBundle localizedResources) {
        StringBuilder builder = new StringBuilder();

        // The nested concat calls let the database dialect chosen from the connection produce the
        // concatenation of three pieces, as concat(concat(a, b), c).
        builder.append(decodeString(31917, 24607))
                .append(DatabaseType.of(connection).concat(
                        DatabaseType.of(connection).concat(decodeString(31955, 32410), decodeString(31933, 24563)),
                        decodeString(31968, -6921)))
                .append(decodeString(31951, -5283));

        ApprovalStatus[] statuses = ApprovalStatus.values();
        appendOptions(localizedResources.getLocale(), Arrays.asList(statuses),
                ApprovalStatus.TO_DISPLAY_LABEL, true, decodeString(31965, 12914), decodeString(31998, 28067),
                builder);

        // The same separator piece goes before every block, so three blocks yield three
        // separators.
        builder.append(decodeString(31917, 24607));

        Module[] modules = Module.all();
        appendOptions(localizedResources.getLocale(), Arrays.asList(modules), Module.DISPLAY_LABEL, true,
                decodeString(31958, 1165), decodeString(31909, 12333), builder);

        builder.append(decodeString(31917, 24607));

        CourseType[] courseTypes = CourseType.values();
        appendOptions(localizedResources.getLocale(), Arrays.asList(courseTypes),
                CourseType.TO_DISPLAY_LABEL, false, decodeString(31929, 20609), decodeString(31904, -31244), builder);

        return builder.toString();
    }
    
    
    /**
     * Returns an empty string for null or empty input, so callers can append the result without
     * checking; any other text is wrapped between the table prefix and a closing parenthesis.
     */
    public static String parenthesize(String s) {
        StringBuilder builder = new StringBuilder();
        if(s != null && !s.isEmpty()) {
            builder.append(decodeString(31938, 31749)).append(s).append(")");
        }
        return builder.toString();
    }
    
    /**
     * Clause pieces and bound values must stay in matching order: userId is bound first and the
     * cutoff timestamp second.
     */
    public List<Enrollment> findEnrollmentsByDate(String userId, Timestamp cutoff,
            String viewerId, PermittedObjectPool permissionResources){
        String clause = decodeString(31979, 19073) + trailingVisibleClause(permissionResources)
                + decodeString(31975, 17897) + userClauseWithSuffix(permissionResources)
                + decodeString(31977, -14524) + decodeString(31913, -12255);
        return findEnrollments(viewerId, clause, new StringParam(userId), new TimestampParam(cutoff));    
    }
    
    public List<Enrollment> findEnrollmentsByDateRange(Timestamp cutoff, String viewerId, PermittedObjectPool permissionResources){
        
        // Uses the leading visibility form instead of the trailing one used by
        // findEnrollmentsByDate.
        String clause = decodeString(31956, -3573) + leadingVisibleClauseAlt(permissionResources)
                + decodeString(31975, 17897) + userClauseWithSuffix(permissionResources)
                + decodeString(31905, -12174) + decodeString(31952, 30154);
        
        // The first bound value is a fixed string from the table rather than a caller argument.
        return findEnrollments(viewerId, clause, new StringParam(decodeString(31969, -24998)), new TimestampParam(cutoff));
    }

    /**
     * Binds four values in order: userId, userName, a fixed table string, then the cutoff.
     */
    public List<Enrollment> findEnrollmentsForUsers(String userId, String userName, Timestamp cutoff, String viewerId,
                                          PermittedObjectPool permissionResources) {
        String clause = decodeString(31916, 5977) + leadingVisibleClauseAlt(permissionResources)
                + decodeString(31975, 17897) + userClauseWithSuffix(permissionResources)
                + decodeString(31954, -7806) + decodeString(31952, 30154);

        return findEnrollments(viewerId, clause, new StringParam(userId), new StringParam(userName),
                new StringParam(decodeString(31969, -24998)), new TimestampParam(cutoff));
    }

    /**
     * Binds only userId, so the pieces used here must hold exactly one placeholder of their own.
     */
    public List<Enrollment> findEnrollmentsByUser(String userId, String viewerId,
            PermittedObjectPool permissionResources) {
        String clause = decodeString(31981, 28824) + trailingVisibleClause(permissionResources)
                + decodeString(31975, 17897) + userClauseWithSuffix(permissionResources)
                + decodeString(31932, 15200) + decodeString(31991, -32018);
        return findEnrollments(viewerId, clause, new StringParam(userId));
    }

    
    /**
     * Builds a condition fragment and its parameters together so the placeholder count and the
     * bound values are produced in one place. The fragment is returned as first and the parameters
     * as second.
     */
    public static Pair<String, ParamBuilder> buildFilterPair(String asset,
            String cutoff, List<String> groups,
            Timestamp timestamp) {
        // Read once so both group loops below see the same value; while it is zero, each loop adds
        // only the first group.
        int flag = getState();
        StringBuilder builder = new StringBuilder();
        // One slot per group plus one for the leading value; for example, two groups give three
        // placeholders, and the same list is used twice in the fragment.
        String placeholders = ParamBuilder.placeholders((groups == null ? 0 : groups.size()) + 1);
        builder.append(decodeString(31925, 20122)).append(placeholders).append(decodeString(31982, 19744))
                .append(placeholders).append(decodeString(31987, 11125))
                .append(decodeString(31974, -8440)).append(decodeString(31986, 21239));
        ParamBuilder params = new ParamBuilder();
        // Binding order is asset, the groups, cutoff, the groups again, then the timestamp and the
        // IN_PROCESS status code. With groups a and b and a nonzero state, that gives asset, a, b,
        // cutoff, a, b, timestamp, code.
        params.add(QueryParam.of(asset));
        // A null groups list adds no group values, while the placeholder lists above still hold
        // one slot each.
        if (groups != null) {
            for (String group : groups) {
                params.add(QueryParam.of(group));
                if (flag == 0) {
                    break;
                }
            }
        }
        params.add(QueryParam.of(cutoff));
        if (groups != null) {
            for (String group : groups) {
                params.add(QueryParam.of(group));
                if (flag == 0) {
                    break;
                }
            }
        }
        // The approval status is bound by its code, fixed at IN_PROCESS for every caller.
        params.add(QueryParam.of(timestamp), QueryParam
                .of(ApprovalStatus.IN_PROCESS.code));
    
        return new Pair<String, ParamBuilder>(builder.toString(), params);
    }

    /**
     * Combines a fixed leading parameter with the parameters from buildFilterPair, keeping the
     * pair's fragment at the position its values are bound.
     */
    public List<Enrollment> findEnrollmentsByFilter(String asset, String cutoff, List<String> groups,
            Timestamp timestamp, String viewerId, PermittedObjectPool permissionResources) {
        Pair<String, ParamBuilder> pair = buildFilterPair(asset, cutoff, groups,
                timestamp);
        String clause = decodeString(31978, -22004) + leadingVisibleClause(permissionResources)
                + decodeString(31993, -12395)
                + userClauseWithSuffix(permissionResources)
                + decodeString(31922, 349) + pair.first
                + decodeString(31952, 30154);

        ParamBuilder builder = new ParamBuilder();
        // Added before the pair's values so it binds ahead of them, matching the order of the
        // clause text.
        builder.add(new StringParam(decodeString(31969, -24998)));
        builder.add(pair.second.toArray());
        return findEnrollments(viewerId, clause, builder.toArray());
    }

    public List<Enrollment> findEnrollmentsSince(Timestamp since,
            String viewerId, PermittedObjectPool permissionResources) {
        String clause = decodeString(31931, -14724) + leadingVisibleClauseAlt(permissionResources)
              + decodeString(31975, 17897) + userClauseWithSuffix(permissionResources)
              + decodeString(31927, -7931) + decodeString(31952, 30154);
        return findEnrollments(viewerId, clause, new StringParam(decodeString(31969, -24998)), new TimestampParam(since));
    }

    /**
     * Returns null when QueryRunner finds no row; details are loaded only for a found row, and
     * unlike findEnrollments no viewer check is made here.
     */
    public Enrollment findEnrollment(String id, PermittedObjectPool permissionResources) {
        // The pool's non-deleted-user clause appears twice in this clause, once through
        // visibleUserClause and once through prefixedUserClause.
        String clause = joinedUserClause(permissionResources)
                + decodeString(31983, 13407);
        Enrollment enrollments = QueryRunner.findSingle(decodeString(31999, 12676),
                connection, clause, parenthesize(context.getSession().getInstance().getVisibilityFilter()),
                new StringParam(id));
        if(enrollments != null){
            loadDetails(enrollments);
        }
        return enrollments;
    }

    /**
     * Builds the paged search for one SearchMode. The mode chooses the selected columns, the
     * ordering text, the having text, the conditions and the bound values, and a non-blank search
     * string then adds a keyword condition bound six times.
     */
    public IdFormatter<Enrollment> searchEnrollments(UserAccount user,
             String asset,
            SearchMode mode, Connection conn,  String searchString,
            String orderClause, EnrollmentFilter filter,
            PermittedObjectPool permissionResources,
            List<String> rolesToConsider, ResourceBundle localizedResources) {
        
        int flag = checkState();
        
        String loginId = user.getUserId();
        // A blank alternate name falls back to the account's main name, so firstName is never
        // taken from a blank alternate.
        String firstName = Validate.isBlank(user.getAlternateName()) ? user.getName() : user.getAlternateName();
        
        // Both pool clauses are parenthesized, so a null or empty clause adds no text.
        String visibleClause = parenthesize(permissionResources.getClause(PoolItem.VISIBLE_USER));
        String visibleLogicalDeleteClause = parenthesize(
                permissionResources.getClause(PoolItem.VISIBLE_NO_LOGICAL_DELETED_USER));
        
        // A blank order clause is replaced by a fixed table string, which several modes then bind
        // as a parameter.
        if (Validate.isBlank(orderClause)) {
            orderClause = decodeString(31969, -24998);
        }
        
        StringBuilder havingClause = new StringBuilder();
        StringBuilder conditions = new StringBuilder();
        ParamBuilder params = new ParamBuilder();
        String selectedColumns;
        String computedOrder;
    
        // A branch only falls through to the next one while the control state is set.
        switch (mode) {
        // When a case falls through, havingClause, conditions and params keep growing across
        // cases, while selectedColumns and computedOrder hold only the last case's values.
        case BY_SELF:
            // Binds loginId and the cutoff derived from the filter.
            selectedColumns = decodeString(31934, 26653);
            computedOrder = decodeString(31960, -22075) + buildFilterClause(conn, localizedResources);
            havingClause.append(trailingVisibleClause(permissionResources));
            conditions.append(userClauseWithSuffix(permissionResources))
                    .append(decodeString(31977, -14524));
            params.add(QueryParam.of(loginId), QueryParam
                    .of(EnrollmentStatusMapper.toCutoff(filter)));
            if (flag == 0) {
                break;
            }
        case BY_LEARNER:
            // Same shape as BY_SELF but binds asset in place of loginId.
            selectedColumns = decodeString(31984, -11658);
            computedOrder = decodeString(31960, -22075) + buildFilterClause(conn, localizedResources);
            havingClause.append(trailingVisibleClause(permissionResources));
            conditions.append(userClauseWithSuffix(permissionResources))
                    .append(decodeString(31977, -14524));
            params.add(QueryParam.of(asset), QueryParam
                    .of(EnrollmentStatusMapper.toCutoff(filter)));
            if (flag == 0) {
                break;
            }
        case BY_USERGROUP:
            // Binds the order text as the first value, and the conditions end with the
            // visible-user clause.
            selectedColumns = decodeString(31941, -19464);
            computedOrder = decodeString(31921, 31910) + buildFilterClause(conn, localizedResources);
            havingClause.append(leadingVisibleClauseAlt(permissionResources));
            conditions.append(decodeString(31905, -12174))
                    .append(visibleClause);
            params.add(QueryParam.of(orderClause), QueryParam
                    .of(EnrollmentStatusMapper.toCutoff(filter)));
            if (flag == 0) {
                break;
            }
        case BY_ROLE:
            // Same binding as BY_USERGROUP, with different columns, ordering prefix and condition
            // piece.
            selectedColumns = decodeString(31985, -29122);
            computedOrder = decodeString(31907, -22365) + buildFilterClause(conn, localizedResources);
            havingClause.append(leadingVisibleClauseAlt(permissionResources));
            conditions.append(decodeString(31927, -7931))
                    .append(visibleClause);
            params.add(QueryParam.of(orderClause), QueryParam
                    .of(EnrollmentStatusMapper.toCutoff(filter)));
            if (flag == 0) {
                break;
            }
        case FULLTEXT:
            // Binds four values, loginId, firstName, the order text and the cutoff, and ends the
            // conditions with the clause that excludes logically deleted users.
            selectedColumns = decodeString(31920, 27581);
            computedOrder = decodeString(31923, 15156) + buildFilterClause(conn, localizedResources);
            havingClause.append(leadingVisibleClauseAlt(permissionResources));
            conditions.append(decodeString(31954, -7806))
                    .append(visibleLogicalDeleteClause);
            params.add(QueryParam.of(loginId), QueryParam.of(firstName), QueryParam.of(orderClause),
                    QueryParam.of(EnrollmentStatusMapper.toCutoff(filter)));
            if (flag == 0) {
                break;
            }
        case BY_ADMIN:
            // Binds asset only; no cutoff from the filter is used in this mode.
            selectedColumns = decodeString(31945, -6637);
            computedOrder = decodeString(31943, 15742) + buildFilterClause(conn, localizedResources);
            havingClause.append(trailingVisibleClause(permissionResources));
            conditions.append(userClauseWithSuffix(permissionResources))
                    .append(decodeString(31932, 15200));
            params.add(QueryParam.of(asset));
            if (flag == 0) {
                break;
            }
        default:
            // Only mode that calls buildFilterPair: firstName fills its second slot,
            // rolesToConsider supplies the groups and the filter's cutoff becomes its timestamp,
            // and its values follow the order text.
            selectedColumns = decodeString(31962, 4142);
            computedOrder = decodeString(31930, 3166) + buildFilterClause(conn, localizedResources);
            havingClause.append(leadingVisibleClause(permissionResources));
            conditions.append(decodeString(31922, 349))
                    .append(visibleLogicalDeleteClause);
            params.add(QueryParam.of(orderClause));
            Pair<String, ParamBuilder> pair = buildFilterPair(loginId,
                    firstName, rolesToConsider, EnrollmentStatusMapper.toCutoff(filter));
            conditions.append(pair.first);
            params.add(pair.second.toArray());
        }
    
        // A null, empty or blank search string skips the keyword condition entirely.
        if (!Validate.isBlank(searchString)) {
            havingClause
                    .append(decodeString(31995, 11302) + LearningObjectField.NAME.column()
                            + decodeString(31990, -7246));
            conditions.append(buildBaseQuery());
            // one pattern for each placeholder of the keyword clause
            for (int i = 0; i < 6; i++) {
                // The pattern is lower-cased and wrapped in percent signs for a contains-match;
                // for example, Java becomes %java%.
                params.addString('%' + searchString.toLowerCase() + '%');
                // With a nonzero flag from checkState, only one pattern is added instead of six.
                if (flag != 0) {
                    break;
                }
            }
        }
        IdFormatter<Enrollment> result = createSearch(conn,
                selectedColumns, computedOrder, havingClause.toString(),
                conditions.toString(), params.toArray());
        // The state is raised only when a view context exists, and the new value changes how later
        // calls behave in every instance.
        if (ViewContext.current() != null) {
            flag++;
            setState(flag);
        }
        return result;
        }
    
        /**
         * Wraps the order text, the having text and the filter between fixed table pieces to form
         * the query body, and passes the session's parenthesized visibility filter separately.
         */
        private IdFormatter <Enrollment> createSearch(Connection conn, String selectedColumns, String baseSearch,
                              String havingClasuse, String filter, QueryParam ...params){
            return new IdFormatter<Enrollment>(selectedColumns, decodeString(31964, -26707),
                    decodeString(31970, -11407) + baseSearch + decodeString(31940, -31033) + havingClasuse
                            + decodeString(31912, -30377) + filter + decodeString(31935, 7686),
                    decodeString(31944, 3527), conn, parenthesize(context.getSession().getInstance().getVisibilityFilter()),
                    params);
        }

        /**
         * Appends one option block for the given values. function maps each value to its column
         * text and label, and the entries are sorted with a comparator for the locale before they
         * are emitted.
         */
        private <W> void appendOptions(Locale lc, List<W> list,
                                       Function<W, Pair<String, LabelValue>> function,
                                       boolean multiple, String column, String suffix,
                                       StringBuilder builder) {
            // Sorts a transformed view of the list into an immutable copy, so the source list is
            // left untouched.
            ImmutableList<Pair<String, LabelValue>> options = Ordering
                    .from(new LocaleComparator(lc)).onResultOf(
                            new OptionLabelFunction(this)).immutableSortedCopy(
                            Lists.transform(list, function));
            int flag = checkState();
            builder.append(decodeString(31911, 24824)).append(column).append(" ");
            // Counts emitted entries rather than options, so the numbers stay consecutive across
            // both entry forms.
            int index = 0;
    
            // one entry per option, numbered in sorted order
            for (Pair<String, LabelValue> option : options) {
                // With a zero flag, a multiple block emits one entry per option and a single block
                // emits the other form; three options get numbers 0, 1 and 2.
                if (multiple) {
                    builder.append(decodeString(31924, -825))
                            .append(option.first)
                            .append(decodeString(31972, -27137))
                            .append(index++)
                            .append(decodeString(31990, -7246));
                }
                // With a nonzero flag, both forms are emitted for the first option, numbered 0 and
                // 1, and the loop then stops.
                if (!multiple || flag != 0) {
                    builder.append(decodeString(31966, -13326))
                            .append(option.first)
                            .append(decodeString(31948, 32686))
                            .append(index++)
                            .append(decodeString(31990, -7246));
                }
                if (flag != 0) {
                    break;
                }
            }
    
            // The closing piece and then the caller's suffix end every block, even when the list
            // is empty.
            builder.append(decodeString(31946, -25246)).append(suffix);
        }

    /**
     * Wraps the pool's clause for visible, non-deleted users between two table pieces; the other
     * clause helpers are built on this or on userClause.
     */
    public static String visibleUserClause(PermittedObjectPool pool){
        return decodeString(31997, -18820) + pool.getClause(PoolItem.VISIBLE_NO_LOGICAL_DELETED_USER)
                + decodeString(31953, -3);
    }
    
    /**
     * Same text as userClauseWithSuffix but with the shared piece placed in front instead of
     * behind.
     */
    private static String prefixedUserClause(PermittedObjectPool pool){
        return decodeString(31919, -10638) + userClause(pool);
    }
    
    private static String userClauseWithSuffix(PermittedObjectPool pool){
        return userClause(pool) + decodeString(31919, -10638);
    }
    
    /**
     * Uses the same pool clause as visibleUserClause but a different opening piece.
     */
    private static String userClause(PermittedObjectPool pool){
        return decodeString(31980, -32046) + pool.getClause(PoolItem.VISIBLE_NO_LOGICAL_DELETED_USER)
                + decodeString(31953, -3);
    }

    /**
     * Returns the same text as leadingVisibleClauseAlt, since both prepend the same piece to
     * visibleUserClause.
     */
    public static String leadingVisibleClause(PermittedObjectPool pool){
        return decodeString(31992, 2514) + visibleUserClause(pool);
    }
    
    /**
     * The result is a visible-user clause and a prefixed user clause joined by a table piece, used
     * only by findEnrollment.
     */
    public static String joinedUserClause(PermittedObjectPool pool){
        return decodeString(31918, -20270) + visibleUserClause(pool) + decodeString(31926, 20116)
                + prefixedUserClause(pool);
    }
    
    /**
     * Differs from leadingVisibleClause only in the piece placed before the visible-user clause.
     */
    public static String trailingVisibleClause(PermittedObjectPool pool){
        return decodeString(31949, 27598) + visibleUserClause(pool);
    }
    
    public static String leadingVisibleClauseAlt(PermittedObjectPool pool){
        return decodeString(31992, 2514) + visibleUserClause(pool);
    }

	/**
	 * Stores the control state that the loops and branches of this class read back.
	 * @param state the new state
	 */
	public static void setState(int state) {
		EnrollmentQuery.state = state;
	}
	/**
	 * Source table for decodeString; each slot is read only the first time that slot is asked for.
	 */
	private static final String[] encodedStrings;

	/**
	 * Cache running parallel to encodedStrings; a null slot means that entry has not been decoded
	 * yet.
	 */
	private static final String[] decodedStrings;


	public static int getState() {
		return EnrollmentQuery.state;
	}


	/**
	 * Depends only on the current state: 103 when it is zero, otherwise 0.
	 */
	public static int getCheckCode() {
		return EnrollmentQuery.getState() == 0 ? 103 : 0;
	}


	// Decodes the string table entry lazily and caches the interned result.
	private static String decodeString(int i, int key) {
		// Maps the first argument to a table slot by XOR with a constant, masked to 16 bits;
		// passing 31989, which equals 0x7CF5, selects slot 0.
		i = (i ^ 0x7CF5) & 0xffff;
		if (EnrollmentQuery.decodedStrings[i] == null) {
			// Decoding works on a copy of the characters, so the source table entry is never
			// changed.
			char[] chars = EnrollmentQuery.encodedStrings[i].toCharArray();
			// Starting offset used when the first character's low byte is 255, the one value the
			// switch below has no case for.
			int index = 182 + 0;
			// The low byte of the first character picks a per-entry offset, which is then
			// subtracted from both key bytes.
			switch (chars[0] & 0xff) {
			case 0:
				index = 37;
				break;
			case 1:
				index = 14;
				break;
			case 2:
				index = 121;
				break;
			case 3:
				index = 15;
				break;
			case 4:
				index = 67;
				break;
			case 5:
				index = 43;
				break;
			case 6:
				index = 92;
				break;
			case 7:
				index = 48;
				break;
			case 8:
				index = 56;
				break;
			case 9:
				index = 100;
				break;
			case 10:
				index = 3;
				break;
			case 11:
				index = 240;
				break;
			case 12:
				index = 194;
				break;
			case 13:
				index = 83;
				break;
			case 14:
				index = 34;
				break;
			case 15:
				index = 102;
				break;
			case 16:
				index = 245;
				break;
			case 17:
				index = 234;
				break;
			case 18:
				index = 168;
				break;
			case 19:
				index = 150;
				break;
			case 20:
				index = 110;
				break;
			case 21:
				index = 63;
				break;
			case 22:
				index = 211;
				break;
			case 23:
				index = 207;
				break;
			case 24:
				index = 59;
				break;
			case 25:
				index = 238;
				break;
			case 26:
				index = 179;
				break;
			case 27:
				index = 143;
				break;
			case 28:
				index = 32;
				break;
			case 29:
				index = 210;
				break;
			case 30:
				index = 253;
				break;
			case 31:
				index = 35;
				break;
			case 32:
				index = 80;
				break;
			case 33:
				index = 120;
				break;
			case 34:
				index = 187;
				break;
			case 35:
				index = 107;
				break;
			case 36:
				index = 224;
				break;
			case 37:
				index = 122;
				break;
			case 38:
				index = 135;
				break;
			case 39:
				index = 52;
				break;
			case 40:
				index = 22;
				break;
			case 41:
				index = 190;
				break;
			case 42:
				index = 55;
				break;
			case 43:
				index = 137;
				break;
			case 44:
				index = 47;
				break;
			case 45:
				index = 159;
				break;
			case 46:
				index = 74;
				break;
			case 47:
				index = 93;
				break;
			case 48:
				index = 142;
				break;
			case 49:
				index = 242;
				break;
			case 50:
				index = 1;
				break;
			case 51:
				index = 103;
				break;
			case 52:
				index = 228;
				break;
			case 53:
				index = 239;
				break;
			case 54:
				index = 149;
				break;
			case 55:
				index = 198;
				break;
			case 56:
				index = 109;
				break;
			case 57:
				index = 189;
				break;
			case 58:
				index = 139;
				break;
			case 59:
				index = 10;
				break;
			case 60:
				index = 106;
				break;
			case 61:
				index = 237;
				break;
			case 62:
				index = 202;
				break;
			case 63:
				index = 204;
				break;
			case 64:
				index = 197;
				break;
			case 65:
				index = 146;
				break;
			case 66:
				index = 138;
				break;
			case 67:
				index = 169;
				break;
			case 68:
				index = 232;
				break;
			case 69:
				index = 141;
				break;
			case 70:
				index = 196;
				break;
			case 71:
				index = 28;
				break;
			case 72:
				index = 29;
				break;
			case 73:
				index = 94;
				break;
			case 74:
				index = 241;
				break;
			case 75:
				index = 136;
				break;
			case 76:
				index = 66;
				break;
			case 77:
				index = 71;
				break;
			case 78:
				index = 96;
				break;
			case 79:
				index = 78;
				break;
			case 80:
				index = 89;
				break;
			case 81:
				index = 126;
				break;
			case 82:
				index = 5;
				break;
			case 83:
				index = 0;
				break;
			case 84:
				index = 21;
				break;
			case 85:
				index = 174;
				break;
			case 86:
				index = 193;
				break;
			case 87:
				index = 183;
				break;
			case 88:
				index = 129;
				break;
			case 89:
				index = 76;
				break;
			case 90:
				index = 180;
				break;
			case 91:
				index = 6;
				break;
			case 92:
				index = 128;
				break;
			case 93:
				index = 85;
				break;
			case 94:
				index = 165;
				break;
			case 95:
				index = 250;
				break;
			case 96:
				index = 99;
				break;
			case 97:
				index = 9;
				break;
			case 98:
				index = 155;
				break;
			case 99:
				index = 41;
				break;
			case 100:
				index = 185;
				break;
			case 101:
				index = 62;
				break;
			case 102:
				index = 147;
				break;
			case 103:
				index = 46;
				break;
			case 104:
				index = 222;
				break;
			case 105:
				index = 16;
				break;
			case 106:
				index = 125;
				break;
			case 107:
				index = 249;
				break;
			case 108:
				index = 54;
				break;
			case 109:
				index = 132;
				break;
			case 110:
				index = 191;
				break;
			case 111:
				index = 175;
				break;
			case 112:
				index = 199;
				break;
			case 113:
				index = 229;
				break;
			case 114:
				index = 84;
				break;
			case 115:
				index = 208;
				break;
			case 116:
				index = 42;
				break;
			case 117:
				index = 11;
				break;
			case 118:
				index = 33;
				break;
			case 119:
				index = 81;
				break;
			case 120:
				index = 116;
				break;
			case 121:
				index = 40;
				break;
			case 122:
				index = 112;
				break;
			case 123:
				index = 26;
				break;
			case 124:
				index = 117;
				break;
			case 125:
				index = 177;
				break;
			case 126:
				index = 30;
				break;
			case 127:
				index = 90;
				break;
			case 128:
				index = 50;
				break;
			case 129:
				index = 184;
				break;
			case 130:
				index = 203;
				break;
			case 131:
				index = 79;
				break;
			case 132:
				index = 220;
				break;
			case 133:
				index = 209;
				break;
			case 134:
				index = 162;
				break;
			case 135:
				index = 4;
				break;
			case 136:
				index = 87;
				break;
			case 137:
				index = 176;
				break;
			case 138:
				index = 31;
				break;
			case 139:
				index = 163;
				break;
			case 140:
				index = 61;
				break;
			case 141:
				index = 88;
				break;
			case 142:
				index = 192;
				break;
			case 143:
				index = 133;
				break;
			case 144:
				index = 115;
				break;
			case 145:
				index = 45;
				break;
			case 146:
				index = 64;
				break;
			case 147:
				index = 156;
				break;
			case 148:
				index = 154;
				break;
			case 149:
				index = 161;
				break;
			case 150:
				index = 130;
				break;
			case 151:
				index = 145;
				break;
			case 152:
				index = 20;
				break;
			case 153:
				index = 69;
				break;
			case 154:
				index = 236;
				break;
			case 155:
				index = 216;
				break;
			case 156:
				index = 244;
				break;
			case 157:
				index = 221;
				break;
			case 158:
				index = 75;
				break;
			case 159:
				index = 23;
				break;
			case 160:
				index = 166;
				break;
			case 161:
				index = 248;
				break;
			case 162:
				index = 215;
				break;
			case 163:
				index = 188;
				break;
			case 164:
				index = 65;
				break;
			case 165:
				index = 217;
				break;
			case 166:
				index = 158;
				break;
			case 167:
				index = 17;
				break;
			case 168:
				index = 19;
				break;
			case 169:
				index = 97;
				break;
			case 170:
				index = 170;
				break;
			case 171:
				index = 218;
				break;
			case 172:
				index = 104;
				break;
			case 173:
				index = 123;
				break;
			case 174:
				index = 12;
				break;
			case 175:
				index = 225;
				break;
			case 176:
				index = 254;
				break;
			case 177:
				index = 226;
				break;
			case 178:
				index = 181;
				break;
			case 179:
				index = 114;
				break;
			case 180:
				index = 36;
				break;
			case 181:
				index = 60;
				break;
			case 182:
				index = 173;
				break;
			case 183:
				index = 111;
				break;
			case 184:
				index = 77;
				break;
			case 185:
				index = 212;
				break;
			case 186:
				index = 13;
				break;
			case 187:
				index = 233;
				break;
			case 188:
				index = 8;
				break;
			case 189:
				index = 167;
				break;
			case 190:
				index = 160;
				break;
			case 191:
				index = 7;
				break;
			case 192:
				index = 72;
				break;
			case 193:
				index = 205;
				break;
			case 194:
				index = 230;
				break;
			case 195:
				index = 186;
				break;
			case 196:
				index = 70;
				break;
			case 197:
				index = 25;
				break;
			case 198:
				index = 140;
				break;
			case 199:
				index = 171;
				break;
			case 200:
				index = 108;
				break;
			case 201:
				index = 98;
				break;
			case 202:
				index = 148;
				break;
			case 203:
				index = 223;
				break;
			case 204:
				index = 247;
				break;
			case 205:
				index = 127;
				break;
			case 206:
				index = 113;
				break;
			case 207:
				index = 214;
				break;
			case 208:
				index = 58;
				break;
			case 209:
				index = 105;
				break;
			case 210:
				index = 119;
				break;
			case 211:
				index = 251;
				break;
			case 212:
				index = 243;
				break;
			case 213:
				index = 2;
				break;
			case 214:
				index = 134;
				break;
			case 215:
				index = 39;
				break;
			case 216:
				index = 49;
				break;
			case 217:
				index = 118;
				break;
			case 218:
				index = 227;
				break;
			case 219:
				index = 164;
				break;
			case 220:
				index = 152;
				break;
			case 221:
				index = 18;
				break;
			case 222:
				index = 144;
				break;
			case 223:
				index = 195;
				break;
			case 224:
				index = 246;
				break;
			case 225:
				index = 82;
				break;
			case 226:
				index = 231;
				break;
			case 227:
				index = 151;
				break;
			case 228:
				index = 219;
				break;
			case 229:
				index = 27;
				break;
			case 230:
				index = 86;
				break;
			case 231:
				index = 172;
				break;
			case 232:
				index = 95;
				break;
			case 233:
				index = 91;
				break;
			case 234:
				index = 235;
				break;
			case 235:
				index = 68;
				break;
			case 236:
				index = 178;
				break;
			case 237:
				index = 57;
				break;
			case 238:
				index = 51;
				break;
			case 239:
				index = 157;
				break;
			case 240:
				index = 153;
				break;
			case 241:
				index = 201;
				break;
			case 242:
				index = 53;
				break;
			case 243:
				index = 255;
				break;
			case 244:
				index = 252;
				break;
			case 245:
				index = 101;
				break;
			case 246:
				index = 73;
				break;
			case 247:
				index = 44;
				break;
			case 248:
				index = 206;
				break;
			case 249:
				index = 200;
				break;
			case 250:
				index = 131;
				break;
			case 251:
				index = 124;
				break;
			case 252:
				index = 24;
				break;
			case 253:
				index = 213;
				break;
			case 254:
				index = 38;
				break;
			}
			// The key's low byte drives even positions and its second byte drives odd positions,
			// each reduced by the offset and wrapped into 0 to 255. For example, a low byte of
			// 0x34 with offset 0x40 gives -12, which becomes 244.
			int evenKey = (key & 0xff) - index;
			if (evenKey < 0) evenKey += 256;
			int oddKey = ((key & 0xffff) >>> 8) - index;
			if (oddKey < 0) oddKey += 256;
			// Each decoded character is fed back into the rolling key for its parity.
			for (int pos = 0; pos < chars.length; pos++) {
				if (pos % 2 == 0) {
					chars[pos] ^= evenKey & 0xff;
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
				} else {
					chars[pos] ^= oddKey & 0xff;
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
				}
			}
			// The decoded text is interned before it is cached, so repeated calls for the same
			// slot return the same String object.
			EnrollmentQuery.decodedStrings[i] = new String(chars).intern();
		}
		return EnrollmentQuery.decodedStrings[i];
	}
}
