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
import com.lorlator.core.AppContext;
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

public class EnrollmentQuery {
    
    private static final String SQL_TEMPLATE;
    private Connection connection;
    private EnrollmentCache learningStore;
    private AppContext context;
    
    public static final String STATUS_COLUMN;
    public static final String USER_COLUMN;
    public static final String COURSE_COLUMN;
    public static final String DATE_COLUMN;
    
    public static final String JOIN_CLAUSE;
    
    public static final String LIMIT_CLAUSE;
    
    public static final String ORDER_CLAUSE;
    
    public static final String QUERY_PREFIX;
    
    private static int state;
    private static final String[] ENCODED_STRINGS;
    
    public static final RowMapper<Enrollment> createLoader(boolean count) {
        return new EnrollmentRowMapper(count);
    }
    
    public EnrollmentQuery(Connection conn, EnrollmentCache learningStore, AppContext context){
        this.connection = conn;
        this.learningStore = learningStore;
        this.context = context;
    }
    
    /**
     * Runs the shared enrollment query with the given filter and the session visibility filter,
     * then keeps only rows visible to viewerId, each with its details loaded. The result is a new
     * LinkedList, empty when nothing matches.
     */
    private List<Enrollment> findEnrollments(String viewerId, String filter, QueryParam ...params){
        
        List<Enrollment> enrollments = QueryRunner.findList(decodeString(31989, 9030), connection, filter,
                parenthesize(context.getSession().getInstance().getVisibilityFilter()), params);
        // The control state is read once here, so a change to it during the loop does not alter
        // this call; a nonzero state stops the loop after the first enrollment.
        int flag = checkState();
        List<Enrollment> ret = new LinkedList<Enrollment>();
        for(Enrollment e : enrollments){
            // Rows the viewer cannot see are dropped before their details are loaded, so no
            // learning object lookup is made for them.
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
     * Fills in the item and label of an enrollment from its learning object. The item has to be
     * resolved before the label, because the label is built from both the object and the item.
     */
    public void loadDetails(Enrollment enrollment){
        LearningObject log = learningStore.getLearningObject(connection, enrollment.getLearningId());
        CourseItem item = CourseSession.resolveItem(enrollment.itemId, log);
        enrollment.label = CatalogLabels.labelFor(log, item);
        enrollment.item = item;        
    }
    
    /**
     * Joins eight fixed fragments in a fixed order. The result is appended as a keyword condition
     * whose placeholders are filled by the six search patterns in searchEnrollments.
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
     * Builds three option blocks in a fixed order: approval statuses, modules, course types. The
     * first two allow several selections and the last allows only one. The same separator goes
     * before each block.
     */
    protected final String  buildFilterClause(Connection connection,ResourceBundle localizedResources) {
        StringBuilder builder = new StringBuilder();

        builder.append(decodeString(31917, 24607))
                .append(DatabaseType.of(connection).concat(
                        DatabaseType.of(connection).concat(decodeString(31955, 32410), decodeString(31933, 24563)),
                        decodeString(31968, -6921)))
                .append(decodeString(31951, -5283));

        ApprovalStatus[] statuses = ApprovalStatus.values();
        appendOptions(localizedResources.getLocale(), Arrays.asList(statuses),
                ApprovalStatus.TO_DISPLAY_LABEL, true, decodeString(31965, 12914), decodeString(31998, 28067),
                builder);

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
     * Wraps a non-empty clause in parentheses with a leading fragment. Null or empty input gives
     * an empty string, so callers can append the result without checking it.
     */
    public static String parenthesize(String s) {
        StringBuilder builder = new StringBuilder();
        if(s != null && !s.isEmpty()) {
            builder.append(decodeString(31938, 31749)).append(s).append(")");
        }
        return builder.toString();
    }
    
    public List<Enrollment> findEnrollmentsByDate(String userId, Timestamp cutoff,
            String viewerId, PermittedObjectPool permissionResources){
        String clause = decodeString(31979, 19073) + trailingVisibleClause(permissionResources)
                + decodeString(31975, 17897) + userClauseWithSuffix(permissionResources)
                + decodeString(31977, -14524) + decodeString(31913, -12255);
        // Parameter order must match the placeholders in the clause: user id first, then the
        // cutoff.
        return findEnrollments(viewerId, clause, new StringParam(userId), new TimestampParam(cutoff));    
    }
    
    public List<Enrollment> findEnrollmentsByDateRange(Timestamp cutoff, String viewerId, PermittedObjectPool permissionResources){
        
        String clause = decodeString(31956, -3573) + leadingVisibleClauseAlt(permissionResources)
                + decodeString(31975, 17897) + userClauseWithSuffix(permissionResources)
                + decodeString(31905, -12174) + decodeString(31952, 30154);
        
        return findEnrollments(viewerId, clause, new StringParam(decodeString(31969, -24998)), new TimestampParam(cutoff));
    }

    public List<Enrollment> findEnrollmentsForUsers(String userId, String userName, Timestamp cutoff, String viewerId,
                                          PermittedObjectPool permissionResources) {
        String clause = decodeString(31916, 5977) + leadingVisibleClauseAlt(permissionResources)
                + decodeString(31975, 17897) + userClauseWithSuffix(permissionResources)
                + decodeString(31954, -7806) + decodeString(31952, 30154);

        // Four values bound in placeholder order: user id, user name, the fixed string value,
        // cutoff.
        return findEnrollments(viewerId, clause, new StringParam(userId), new StringParam(userName),
                new StringParam(decodeString(31969, -24998)), new TimestampParam(cutoff));
    }

    public List<Enrollment> findEnrollmentsByUser(String userId, String viewerId,
            PermittedObjectPool permissionResources) {
        String clause = decodeString(31981, 28824) + trailingVisibleClause(permissionResources)
                + decodeString(31975, 17897) + userClauseWithSuffix(permissionResources)
                + decodeString(31932, 15200) + decodeString(31991, -32018);
        return findEnrollments(viewerId, clause, new StringParam(userId));
    }

    
    /**
     * Returns a filter fragment together with its parameters. Each placeholder list has
     * groups.size() + 1 slots, so three groups give four slots for each list; a null groups list
     * gives one slot.
     */
    public static Pair<String, ParamBuilder> buildFilterPair(String asset,
            String cutoff, List<String> groups,
            Timestamp timestamp) {
        // The state is read once for the whole call. While it is zero, each groups loop stops
        // after adding one group.
        int flag = getState();
        StringBuilder builder = new StringBuilder();
        String placeholders = ParamBuilder.placeholders((groups == null ? 0 : groups.size()) + 1);
        builder.append(decodeString(31925, 20122)).append(placeholders).append(decodeString(31982, 19744))
                .append(placeholders).append(decodeString(31987, 11125))
                .append(decodeString(31974, -8440)).append(decodeString(31986, 21239));
        ParamBuilder params = new ParamBuilder();
        // The asset fills the first slot of the first placeholder list, and the groups follow it.
        // The cutoff then leads the second list in the same way.
        params.add(QueryParam.of(asset));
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
        // The timestamp and the in-process status code come last, matching the fragments appended
        // after the second placeholder list.
        params.add(QueryParam.of(timestamp), QueryParam
                .of(ApprovalStatus.IN_PROCESS.code));
    
        return new Pair<String, ParamBuilder>(builder.toString(), params);
    }

    public List<Enrollment> findEnrollmentsByFilter(String asset, String cutoff, List<String> groups,
            Timestamp timestamp, String viewerId, PermittedObjectPool permissionResources) {
        Pair<String, ParamBuilder> pair = buildFilterPair(asset, cutoff, groups,
                timestamp);
        String clause = decodeString(31978, -22004) + leadingVisibleClause(permissionResources)
                + decodeString(31993, -12395)
                + userClauseWithSuffix(permissionResources)
                + decodeString(31922, 349) + pair.first
                + decodeString(31952, 30154);

        // The fixed string parameter has to go before the filter-pair parameters, because its
        // placeholder comes first in the clause.
        ParamBuilder builder = new ParamBuilder();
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
     * Returns null when no enrollment matches the id. Details are loaded only for a row that was
     * found.
     */
    public Enrollment findEnrollment(String id, PermittedObjectPool permissionResources) {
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
     * Builds a paged search whose columns, order, having and where parts depend on the search
     * mode. A non-blank search string adds a keyword match over the learning object name.
     */
    public IdFormatter<Enrollment> searchEnrollments(UserAccount user,
             String asset,
            SearchMode mode, Connection conn,  String searchString,
            String orderClause, EnrollmentFilter filter,
            PermittedObjectPool permissionResources,
            List<String> rolesToConsider, ResourceBundle localizedResources) {
        
        // The state is read once at the start and decides both the switch fall-through and the
        // number of search patterns bound.
        int flag = checkState();
        
        String loginId = user.getUserId();
        // The alternate name is used when it is set, and the regular name otherwise.
        String firstName = Validate.isBlank(user.getAlternateName()) ? user.getName() : user.getAlternateName();
        
        String visibleClause = parenthesize(permissionResources.getClause(PoolItem.VISIBLE_USER));
        String visibleLogicalDeleteClause = parenthesize(
                permissionResources.getClause(PoolItem.VISIBLE_NO_LOGICAL_DELETED_USER));
        
        // A blank order clause is replaced by a fixed value, because several modes bind it as a
        // query parameter.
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
        case BY_SELF:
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
            selectedColumns = decodeString(31945, -6637);
            computedOrder = decodeString(31943, 15742) + buildFilterClause(conn, localizedResources);
            havingClause.append(trailingVisibleClause(permissionResources));
            conditions.append(userClauseWithSuffix(permissionResources))
                    .append(decodeString(31932, 15200));
            params.add(QueryParam.of(asset));
            if (flag == 0) {
                break;
            }
        // Any mode not listed above uses the role-aware filter pair, which is built from the login
        // id, the first name and rolesToConsider.
        default:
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
    
        // The name match goes in the having part and the keyword clause goes in the conditions.
        // Their patterns are added after all parameters from the mode branch, following
        // placeholder order.
        if (!Validate.isBlank(searchString)) {
            havingClause
                    .append(decodeString(31995, 11302) + LearningObjectField.NAME.column()
                            + decodeString(31990, -7246));
            conditions.append(buildBaseQuery());
            // one pattern for each placeholder of the keyword clause
            for (int i = 0; i < 6; i++) {
                // The search text is lower-cased and wrapped in % wildcards. For example, "Java"
                // becomes "%java%".
                params.addString('%' + searchString.toLowerCase() + '%');
                if (flag != 0) {
                    break;
                }
            }
        }
        IdFormatter<Enrollment> result = createSearch(conn,
                selectedColumns, computedOrder, havingClause.toString(),
                conditions.toString(), params.toArray());
        // The state is increased by one only when a view context exists, so later calls on this
        // thread path read a different state.
        if (ViewContext.current() != null) {
            flag++;
            setState(flag);
        }
        return result;
        }
    
        /**
         * Joins the order, having and filter parts in a fixed order, between fixed fragments. Any
         * change to that order changes where the parameters bind.
         */
        private IdFormatter <Enrollment> createSearch(Connection conn, String selectedColumns, String baseSearch,
                              String havingClasuse, String filter, QueryParam ...params){
            return new IdFormatter<Enrollment>(selectedColumns, decodeString(31964, -26707),
                    decodeString(31970, -11407) + baseSearch + decodeString(31940, -31033) + havingClasuse
                            + decodeString(31912, -30377) + filter + decodeString(31935, 7686),
                    decodeString(31944, 3527), conn, parenthesize(context.getSession().getInstance().getVisibilityFilter()),
                    params);
        }

        private <W> void appendOptions(Locale lc, List<W> list,
                                       Function<W, Pair<String, LabelValue>> function,
                                       boolean multiple, String column, String suffix,
                                       StringBuilder builder) {
            // The options are sorted by their labels under the given locale before numbering, so
            // the index values follow the display order.
            ImmutableList<Pair<String, LabelValue>> options = Ordering
                    .from(new LocaleComparator(lc)).onResultOf(
                            new OptionLabelFunction(this)).immutableSortedCopy(
                            Lists.transform(list, function));
            int flag = checkState();
            builder.append(decodeString(31911, 24824)).append(column).append(" ");
            int index = 0;
    
            // one entry per option, numbered in sorted order
            for (Pair<String, LabelValue> option : options) {
                if (multiple) {
                    builder.append(decodeString(31924, -825))
                            .append(option.first)
                            .append(decodeString(31972, -27137))
                            .append(index++)
                            .append(decodeString(31990, -7246));
                }
                // Single-select options always use the second form. Multi-select options use both
                // forms only while the state is nonzero.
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
    
            // The closing fragment comes before the suffix, so every block ends the same way.
            builder.append(decodeString(31946, -25246)).append(suffix);
        }

    public static String visibleUserClause(PermittedObjectPool pool){
        return decodeString(31997, -18820) + pool.getClause(PoolItem.VISIBLE_NO_LOGICAL_DELETED_USER)
                + decodeString(31953, -3);
    }
    
    private static String prefixedUserClause(PermittedObjectPool pool){
        return decodeString(31919, -10638) + userClause(pool);
    }
    
    /**
     * Same parts as prefixedUserClause, with the fixed fragment placed after the user clause
     * instead of before it.
     */
    private static String userClauseWithSuffix(PermittedObjectPool pool){
        return userClause(pool) + decodeString(31919, -10638);
    }
    
    private static String userClause(PermittedObjectPool pool){
        return decodeString(31980, -32046) + pool.getClause(PoolItem.VISIBLE_NO_LOGICAL_DELETED_USER)
                + decodeString(31953, -3);
    }

    public static String leadingVisibleClause(PermittedObjectPool pool){
        return decodeString(31992, 2514) + visibleUserClause(pool);
    }
    
    /**
     * Combines the visible-user clause with the prefixed user clause, which is the form
     * findEnrollment needs for a single-row lookup.
     */
    public static String joinedUserClause(PermittedObjectPool pool){
        return decodeString(31918, -20270) + visibleUserClause(pool) + decodeString(31926, 20116)
                + prefixedUserClause(pool);
    }
    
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
}
