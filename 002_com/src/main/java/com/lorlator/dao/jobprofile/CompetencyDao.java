package com.lorlator.dao.jobprofile;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.config.AppConfig;
import com.lorlator.appl.context.AppContext;
import com.lorlator.appl.language.LanguageBundleService;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.notification.rule.NotificationRuleService;
import com.lorlator.appl.options.OptionSet;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.reminder.ReferenceType;
import com.lorlator.audit.AuditCategory;
import com.lorlator.audit.AuditLogger;
import com.lorlator.core.ContentContext;
import com.lorlator.core.index.IndexCategory;
import com.lorlator.dao.SqlUtil;
import com.lorlator.dao.appl.course.CourseReferenceDao;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.binders.CompetencyItem;
import com.lorlator.dao.binders.ItemDao;
import com.lorlator.database.IntParam;
import com.lorlator.database.IntegerParam;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.db.ArgumentTypes;
import com.lorlator.db.BooleanQuery2;
import com.lorlator.db.Clock2;
import com.lorlator.db.QueryParam;
import com.lorlator.db.RowProcessor;
import com.lorlator.db.SqlBuilder;
import com.lorlator.db.DaoStatistics;
import com.lorlator.s.compare.Approval;
import com.lorlator.s.compare.Competency;
import com.lorlator.s.compare.CourseRevisionCriterion;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.BoolStrings;
import com.lorlator.util.Pair;
import com.lorlator.util.TimePeriod;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Data access for competencies, approvals and links between them. Every static method runs on the
 * connection it is given; only listAvailableNames uses the connection held by the instance.
 */
public class CompetencyDao {

    private final Connection connection;

    public static final String baseQuery;
    public static final ColumnSet competencyColumns;
    public static final OptionSet competencyOptions;

    public CompetencyDao(Connection connection) {
        this.connection = connection;
    }

    /**
     * Looks a competency up by name with no version, so the row mapper is built with a null
     * version.
     */
    public static Competency findCompetency (
            Connection connection,
            String name) {
        return findCompetencyByVersion(
                connection,
                name,
                (Integer) null);
    }

    public static Competency findCompetencyByVersion (
            Connection connection,
            String name,
            Integer version) {
        // The lookup counter goes up before the query runs, so it counts attempts, including ones
        // that find nothing.
        DaoStatistics.lookups.incrementAndGet();
        // The same query and label are used for approvals; the only difference between the two
        // lookups is the row mapper.
        String query = baseQuery + decodeString(-15995, 20875);
        return QueryExecutor.querySingle(
                decodeString(-15973, 24751),
                connection,
                query,
                new CompetencyRowMapper(version),
                new StringParam(name));
    }

    /**
     * Same lookup as findCompetency but mapped to an Approval, again with a null version.
     */
    public static Approval findApproval (
            Connection connection,
            String name) {
        return findApprovalByVersion(
                connection,
                name,
                (Integer) null);
    }

    public static Approval findApprovalByVersion (
            Connection connection,
            String name,
            Integer version) {
        DaoStatistics.lookups.incrementAndGet();
        String query = baseQuery + decodeString(-15995, 20875);
        Approval approval = QueryExecutor
                .querySingle(decodeString(-15973, 24751),
                        connection,
                        query,
                        new ApprovalRowMapper(version),
                        new StringParam(name));
        // Language bundles are attached only when a row was found; a miss returns null without
        // further queries.
        if (approval != null) {
            attachLanguageBundles(connection,
                    ImmutableSet.of(approval));
        }
        return approval;
    }

    /**
     * Maps each approval to its name. An empty name list returns an immutable empty map without a
     * query, so callers must not add to that result.
     */
    public static Map<String, Approval> findApprovals (
            Connection connection,
            List<String> names) {
        // The early return also keeps the placeholder list from being built for zero names.
        if (names.isEmpty()) {
            return Collections.emptyMap();
        }

        DaoStatistics.lookups.incrementAndGet();
        // Builds one placeholder per name, so the SQL text changes with the size of the list. For
        // example, three names give three placeholders, bound in list order by ofCollection.
        String query = baseQuery +
                decodeString(-15991, -13767) +
                SqlUtil.placeholders(
                        decodeString(-15982, -5150),
                        names.size());

        ApprovalRowMapper rowMapper = new ApprovalRowMapper(null);
        HashMap<String, Approval> approvals = new HashMap<>();
        QueryExecutor.forEachRow(
                decodeString(-15956, 20176),
                connection,
                query,
                (RowProcessor) given0 -> {
                    Approval approval = rowMapper
                            .mapRow(given0);
                    // If two rows carry the same name, the later row replaces the earlier one in
                    // the map.
                    approvals.put(approval.getName(), approval);
                    // Bundles are attached one row at a time, so every approval found costs one
                    // more lookup.
                    attachLanguageBundles(connection,
                            ImmutableSet.of(approval));
                },
                ParamBuilder.ofCollection(names));
        return approvals;
    }

    /**
     * The prefix is matched as a leading pattern by appending "%". For example, "ABC" becomes
     * "ABC%". Wildcard characters inside the prefix are not escaped.
     */
    public static List<String> listNamesByPrefix(
            Connection connection,
            String key,
            String prefix) {
        return QueryExecutor.queryList(
                decodeString(-15908, 23823),
                connection,
                decodeString(-15893, 10085),
                ArgumentTypes.STRING,
                new StringParam(key),
                new StringParam(prefix + "%"));
    }

    /**
     * Writes a competency row with 31 parameters in a fixed order, then saves its language record.
     * The params array order must match the order of the placeholders in the SQL.
     */
    public static void saveCompetency (
            Connection connection,
            String name,
            String narrativeCode,
            Competency comp,
            ContentContext contentCtx,
            AppConfig config,
            AppContext context) {
        // The views are read here but not used again in this method.
        ViewContext[] viewSegments = CompetencyStatusDao.getViews();

        decodeString(-15998, -31396);
        String sql = decodeString(-16090, 3549);

        String sql1 = decodeString(-15998, -31396);

        // The array size has to equal the number of placeholders. Indexes 0 to 30 are all filled
        // below, so a new column needs both the size and the indexes changed.
        QueryParam[] params = new QueryParam[31];
        params[0] = ParamBuilder
                .of(comp.getId());
        params[1] = ParamBuilder
                .of(narrativeCode);
        params[2] = ParamBuilder
                .of(comp.getTitle());
        params[3] = ParamBuilder
                .of(comp.getDescription());
        params[4] = ParamBuilder
                .of(comp.getNotes());
        params[5] = ParamBuilder
                .of(comp.getCategory());
        params[6] = ParamBuilder
                .of(comp.getStatus());
        params[7] = ParamBuilder
                .of(comp.getLevelSet().getCode());
        params[8] = ParamBuilder
                .of(comp.getDisplayOrder());
        params[9] = ParamBuilder
                .of(comp.getReference());
        params[10] = ParamBuilder
                .of(comp.getOwnerId());
        params[11] = ParamBuilder
                .of(comp.getExternalId());
        params[12] = ParamBuilder
                .of(name);
        params[13] = ParamBuilder
                .of(Clock2.now());
        params[14] = ParamBuilder
                .of(comp.getAlias());
        params[15] = ParamBuilder
                .of(comp.getKeywords());
        // Each period (expiry, reminder, grace, validity, review) is stored as two values: an
        // amount and a unit code. Any of these periods being null throws a NullPointerException
        // here.
        params[16] = ParamBuilder
                .of(comp.getExpiryPeriod().getAmount());
        params[17] = ParamBuilder
                .of(comp
                        .getExpiryPeriod()
                        .getUnit()
                        .getCode());
        params[18] = ParamBuilder
                .of(comp.getTrackingMode());
        params[19] = ParamBuilder
                .of(comp
                        .getReminderPeriod()
                        .getAmount());
        params[20] = ParamBuilder
                .of(comp
                        .getReminderPeriod()
                        .getUnit()
                        .getCode());
        params[21] = ParamBuilder
                .of(comp
                        .getGracePeriod()
                        .getAmount());
        params[22] = ParamBuilder
                .of(comp
                        .getGracePeriod()
                        .getUnit()
                        .getCode());
        params[23] = ParamBuilder
                .of(comp.getRenewalMode());
        params[24] = ParamBuilder
                .of(comp
                        .getValidityPeriod().getAmount());

        // A recurring competency stores the unit code "R" in place of the validity unit. Its
        // validity amount is still written at index 24.
        String validityUnit;
        if (comp.isRecurring()) {
            validityUnit = "R";
        } else {
            validityUnit = comp
                    .getValidityPeriod()
                    .getUnit()
                    .getCode();
        }
        params[25] = ParamBuilder.of(validityUnit);
        params[26] = ParamBuilder
                .of(comp
                        .getReviewPeriod().getAmount());
        params[27] = ParamBuilder
                .of(comp
                        .getReviewPeriod()
                        .getUnit()
                        .getCode());
        params[28] = ParamBuilder
                .of(comp.getDisplayValue().getCode());
        params[29] = ParamBuilder
                .of(comp.getPoint());
        // The license is optional; when it is absent a null is bound.
        String str = comp.getLicense() != null ? comp.getLicense().getCode() : null;
        params[30] = ParamBuilder.of(str);
        QueryExecutor.update(
                sql,
                connection,
                sql1,
                params);
        // The language record is saved after the row is written. A LocalizedException is wrapped
        // in an unchecked exception, so callers do not have to declare it.
        try {
            CompetencyDao.applyCompetencyLanguage(
                    connection,
                    name,
                    narrativeCode,
                    contentCtx,
                    config,
                    context,
                    comp);
        } catch (LocalizedException be) {
            throw new RuntimeException(be);
        }
        // Views are set up only when there is no current view context.
        if (ViewContext.getCurrent() == null) {
            CompetencyStatusDao
                    .setViews(new ViewContext[2]);
        }
    }

    /**
     * Saves the competency's language record under the given name. The record takes narrativeCode
     * as its name, replacing the name copied from comp.
     */
    private static void applyCompetencyLanguage (
            Connection connection,
            String name,
            String narrativeCode,
            ContentContext contentCtx,
            AppConfig config,
            AppContext context,
            Competency comp)
            throws LocalizedException {
        LanguageBundleService langSvc =
                new LanguageBundleService(
                        connection, contentCtx, null, config, context);

        CompetencyItem item = CompetencyDao
                .buildLanguageRecord(comp, null);
        item.setName(narrativeCode);

        langSvc.save(item, name);
    }

    /**
     * Builds the language record from the competency's id, locale, name and description. The key
     * passed in may be null, as it is at the only call site shown.
     */
    private static CompetencyItem buildLanguageRecord(
            Competency comp,
            String key) {
        CompetencyItem item = new CompetencyItem(
                key,
                comp.getId(),
                comp.getLocale(),
                true,
                null);
        item.setName(comp.getName());
        item.setDescription(comp.getDescription());
        return item;
    }

    /**
     * Deletes the named competencies and everything that refers to them. Every statement uses the
     * same name parameters, so each one must have exactly count placeholders. Returns the row
     * count of the last delete.
     */
    public static int removeCompetencies (
            Connection connection,
            AuditLogger auditLogger,
            AppConfig conf,
            AppContext context,
            String... names) {
        // nameList is the copy passed to the reference, notification and task cleanups below; the
        // other statements use nameParams.
        ImmutableList nameList = ImmutableList.copyOf(names);
        int count = names.length;
        ViewContext[] segments = CompetencyStatusDao
                .getViews();

        QueryParam[] nameParams = ParamBuilder
                .ofArray(names);

        // Removals are audit-logged before any delete runs, so the logging step can still read
        // each competency's name.
        List permissionEntries = Lists.newArrayList();
        for (String name : names) {
            CompetencyDao.logCompetencyRemoval(
                    connection, name, auditLogger);
            permissionEntries.add(
                    Pair.of(name, ObjectType.COMPETENCY_APPROVAL));

            // When views are present the loop stops after the first name. Only that name is then
            // logged and queued for permission removal.
            if (segments != null) {
                ViewContext.setLabels(new String[1]);
                break;
            }
        }

        QueryExecutor.update(
                decodeString(-16074, -16006),
                connection,
                decodeString(-15986, 15461) +
                        SqlUtil.placeholders(
                                decodeString(-15877, -16200),
                                count),
                nameParams);
        QueryExecutor.update(
                decodeString(-16082, -16281),
                connection,
                decodeString(-16087, 27189) + SqlUtil.placeholders(decodeString(-15877, -16200), count),
                nameParams);
        QueryExecutor.update(
                decodeString(-15943, -20607),
                connection, decodeString(-15874, -3218) + SqlUtil.placeholders(decodeString(-15877, -16200), count),
                nameParams);
        QueryExecutor.update(
                decodeString(-15928, -16849),
                connection,
                decodeString(-15968, 27554) +
                        SqlUtil.placeholders(
                                decodeString(-15877, -16200),
                                count),
                nameParams);
        QueryExecutor.update(
                decodeString(-15925, 10258),
                connection,
                decodeString(-15897, 13455) +
                        SqlUtil.placeholders(
                                decodeString(-15877, -16200),
                                count),
                nameParams);
        QueryExecutor.update(
                decodeString(-15938, 18375),
                connection,
                decodeString(-15910, -27100) +
                        SqlUtil.placeholders(
                                decodeString(-15877, -16200),
                                count),
                nameParams);
        QueryExecutor.update(
                decodeString(-15900, -28467),
                connection,
                decodeString(-15962, -110) +
                        SqlUtil.placeholders(
                                decodeString(-15877, -16200),
                                count),
                nameParams);
        // This statement adds a closing parenthesis after its placeholders, so its SQL opens one
        // that must be closed here.
        QueryExecutor.update(
                decodeString(-15954, 24869),
                connection,
                decodeString(-15924, 21169) +
                        SqlUtil.placeholders(
                                decodeString(-15887, -16959),
                                count) + ")",
                nameParams);

        // References, notification rules and tasks are removed through their own services, keyed
        // by competency reference type.
        new CourseReferenceDao(
                connection).deleteFor(ReferenceType.COMPETENCY,
                nameList);
        new NotificationRuleService(connection)
                .deleteFor(ReferenceType.COMPETENCY,
                        nameList);
        new TaskSource(connection)
                .deleteFor(ReferenceType.COMPETENCY,
                        nameList);

        QueryExecutor.update(
                decodeString(-15966, -20121),
                connection,
                decodeString(-15879, -26875) +
                        SqlUtil.placeholders(
                                decodeString(-15877, -16200),
                                count),
                nameParams);
        QueryExecutor.update(
                decodeString(-15978, -23196),
                connection,
                decodeString(-16065, -28220) +
                        SqlUtil.placeholders(
                                decodeString(-15877, -16200),
                                count),
                nameParams);
        QueryExecutor.update(
                decodeString(-16066, -29640),
                connection,
                decodeString(-16080, 11546) +
                        SqlUtil.placeholders(
                                decodeString(-15877, -16200),
                                count),
                nameParams);

        // Permissions are removed only for the entries collected in the first loop.
        PermissionManager
                .removeObjects(new PermissionDao(connection),
                        permissionEntries);
        // Language bundles for every name are deleted. A LocalizedException is wrapped in an
        // unchecked exception, the same as in saveCompetency.
        try {
            new LanguageBundleService(
                    connection,
                    null,
                    null,
                    conf,
                    context)
                    .deleteAll(names);
        } catch (LocalizedException be) {
            throw new RuntimeException(be);
        }

        // Index removal uses the same early stop as the first loop: with views present only the
        // first name leaves the index.
        for (String name : names) {
            conf.removeFromIndex(
                    IndexCategory.COMPETENCY,
                    name);

            if (segments != null) {
                break;
            }
        }

        // The main delete runs last, after the dependent rows are gone. Its row count is the
        // method's return value.
        return QueryExecutor.update(
                decodeString(-15916, -26800),
                connection,
                decodeString(-15923, 23103) +
                        SqlUtil.placeholders(
                                decodeString(-15955, -22319),
                                count),
                nameParams);
    }

    /**
     * Logs a removal only when a logger is given. The message contains the competency's name, or
     * an empty string when the lookup finds nothing.
     */
    private static void logCompetencyRemoval(
            Connection connection,
            String name,
            AuditLogger auditLogger) {
        if (auditLogger != null) {
            String narrativeCode = "";
            Competency ability = CompetencyDao
                    .findCompetency(connection, name);
            if (ability != null) {
                narrativeCode = ability.getName();
            }
            auditLogger.logRemoval(connection,
                    AuditCategory.COMPETENCY,
                    name,
                    decodeString(-15889, -28494) + narrativeCode + "'");
        }
    }

    /**
     * Single-name form of removeCompetencies; the returned count is discarded.
     */
    public static void removeCompetency (
            Connection connection,
            String name,
            AuditLogger auditLogger,
            AppConfig conf,
            AppContext context) {
        CompetencyDao.removeCompetencies(
                connection,
                auditLogger,
                conf,
                context,
                name);
    }

    /**
     * Removes every competency listed for matchId. When none match, it returns early and skips all
     * deletes and audit work.
     */
    public static void removeCompetenciesById (
            Connection connection,
            int matchId,
            AuditLogger auditLogger,
            AppConfig conf,
            AppContext context) {
        List competencyNames = listNamesById(
                connection,
                matchId);
        if (competencyNames.isEmpty()) {
            return;
        }
        CompetencyDao.removeCompetencies(
                connection,
                auditLogger,
                conf,
                context,
                (String[]) competencyNames.toArray(
                        new String[0]));
    }

    public static List<String> listNamesById(
            Connection connection,
            int matchId) {
        // The decoded value is computed and thrown away; the query below decodes the same SQL
        // again.
        decodeString(-16081, -18774);
        return QueryExecutor.queryList(
                decodeString(-16071, -21539),
                connection,
                decodeString(-16081, -18774),
                ArgumentTypes.STRING,
                new IntParam(matchId));
    }

    public static List<String> listAllNames (
            Connection connection) {
        decodeString(-15914, 31634);
        return QueryExecutor.queryAll(
                decodeString(-15970, -1805),
                connection,
                decodeString(-15914, 31634),
                ArgumentTypes.STRING);
    }

    /**
     * Instance method using the held connection. Filters by language and, when the pool supplies
     * filter SQL, adds it inside a parenthesised clause. A blank filter adds no restriction.
     */
    public List<String> listAvailableNames (
            SystemLanguage language,
            PermittedObjectPool pool) {
        SqlBuilder builder = new SqlBuilder(
                decodeString(-15918, -21661));
        builder.appendClause(
                new ItemDao(connection)
                        .languageClause(decodeString(-15942, 22373),
                                language));
        String permSql = pool.getFilterSql(
                ObjectType.COMPETENCY);
        if (StringUtils.isNotBlank(permSql)) {
            builder
                    .append(
                            decodeString(-16079, 26413))
                    .append(permSql)
                    .append(")");
        }
        return builder.build().queryList(
                decodeString(-15945, 2503),
                connection,
                ArgumentTypes.STRING);
    }

    /**
     * Same as listLinksFiltered with typesUsed false.
     */
    public static List<CompetencyLink> listLinks (
            Connection connection,
            String name) {
        return CompetencyDao.listLinksFiltered(connection, name, false);
    }

    public static List<CompetencyLink> listLinksFiltered (
            Connection connection,
            String name,
            boolean typesUsed) {
        return QueryExecutor.queryList(
                decodeString(-15951, 29806),
                connection,
                decodeString(-15892, -26633),
                new CompetencyLinkRowMapper(typesUsed),
                new StringParam(name));
    }

    /**
     * Binds prefix and filter as parameters. build() is called twice, once for the SQL and once
     * for the parameters, so the two must agree.
     */
    public static List<String> searchNames (
            Connection connection,
            String prefix,
            String filter) {
        SqlBuilder builder = BooleanQuery2.create();
        builder.append(decodeString(-15891, 31274));
        builder.appendWithParams(
                decodeString(-15965, 4556),
                new QueryParam[]{ParamBuilder
                        .of(prefix)});
        builder.appendWithParams(
                decodeString(-16070, -23135),
                new QueryParam[]{ParamBuilder
                        .of(filter)});
        return QueryExecutor.queryList(
                decodeString(-15999, 28076),
                connection,
                builder.build().getSql(),
                ArgumentTypes.STRING,
                builder.build().getParams());
    }

    public static List<String> listNamesForKey (
            Connection connection,
            String key) {
        return QueryExecutor.queryList(
                decodeString(-15976, 22323),
                connection,
                decodeString(-15929, -24005),
                ArgumentTypes.STRING,
                ParamBuilder.of(key));
    }

    /**
     * Unlike findApprovals, this has no empty-list guard, so zero names produce an empty
     * placeholder list.
     */
    public static List<String> listNamesIn (
            Connection connection,
            List<String> names) {
        String sql = decodeString(-16086, 18097) +
                SqlUtil.placeholders(
                        decodeString(-15933, 7275),
                        names.size());
        return QueryExecutor.queryList(
                decodeString(-15944, -19433),
                connection,
                sql,
                ArgumentTypes.STRING,
                ParamBuilder.ofCollection(names));
    }

    /**
     * The order of parameters must match the placeholders: currentTime is bound three times and
     * the home nav id twice.
     */
    public static List<String> listEffectiveNames (
            Connection connection,
            String listMode,
            Timestamp currentTime,
            String keyFilter) {
        return QueryExecutor.queryList(
                decodeString(-15906, 10879),
                connection,
                decodeString(-15912, 7084),
                ArgumentTypes.STRING,
                ParamBuilder.of(keyFilter),
                ParamBuilder.of(currentTime),
                ParamBuilder.of(currentTime),
                ParamBuilder.of(listMode),
                ParamBuilder.of(currentTime),
                ParamBuilder.of(CourseRevisionCriterion.EFFECTIVE.getCode()),
                ParamBuilder.of(NavItem.HOME.getId()),
                ParamBuilder.of(NavItem.HOME.getId()),
                ParamBuilder.of(CourseRevisionCriterion.ANY.getCode()));
    }

    /**
     * Groups links by the subject name in column 1. Empty or null names return an empty mutable
     * map without a query.
     */
    public static Map<String, List<CompetencyLink>>
    mapLinksByNames (
            Connection connection,
            Set<String> names,
            boolean typesUsed) {
        HashMap<String, List<CompetencyLink>> linksByName =
                Maps.newHashMap();
        if (Validate.isEmpty(names)) {
            return linksByName;
        }
        String sql = decodeString(-15896, -15417) +
                SqlUtil.placeholders(
                        decodeString(-15993, 6060),
                        names.size()) +
                decodeString(-15899, -29294);
        CompetencyLinkRowMapper rowMapper = new CompetencyLinkRowMapper(typesUsed);
        QueryExecutor.forEachRow(
                decodeString(-16083, -20340),
                connection,
                sql,
                (RowProcessor) given0 -> {
                    CompetencyLink link = rowMapper
                            .mapRow(given0);
                    String subjectName = given0
                            .getString(1);
                    List links =
                            (List) linksByName.get(
                                    subjectName);
                    // The list for a name is created on its first row, so only names that have
                    // links appear as keys.
                    if (links == null) {
                        links = Lists.newArrayList();
                        linksByName.put(subjectName,
                                links);
                    }
                    links.add(link);
                },
                ParamBuilder.ofCollection(names));
        return linksByName;
    }

    /**
     * Inserts an entry stamped with the current time.
     */
    public static void addCompetencyEntry (
            Connection connection,
            String name,
            String subjectName,
            String description,
            boolean mandatory,
            CourseRevisionCriterion activeStatus,
            TimePeriod durationUnit) {
        CompetencyDao.insertCompetencyEntry(
                connection,
                name,
                subjectName,
                description,
                mandatory,
                activeStatus,
                durationUnit,
                Clock2.now());
    }

    /**
     * The version is read as the current value plus one inside the parameter list, so the version
     * query runs before the insert. Concurrent inserts for the same name may read the same value.
     */
    public static void insertCompetencyEntry (
            Connection connection,
            String name,
            String subjectName,
            String description,
            boolean mandatory,
            CourseRevisionCriterion activeStatus,
            TimePeriod durationUnit,
            Timestamp recordTimestamp) {
        decodeString(-16075, -25052);
        QueryExecutor.update(
                decodeString(-15922, -1189),
                connection,
                decodeString(-16075, -25052),
                new StringParam(subjectName),
                new StringParam(name),
                new StringParam(description),
                new IntParam(
                        CompetencyDao.nextVersion(
                                connection, name)),
                new StringParam(BoolStrings.toFlag(
                        mandatory)),
                new StringParam(activeStatus.getCode()),
                new IntegerParam(durationUnit.getAmount()),
                new StringParam(durationUnit
                        .getUnit()
                        .getCode()),
                recordTimestamp == null
                        ? QueryParam
                        .of(Clock2
                                .now())
                        : QueryParam
                        .of(
                                recordTimestamp));
    }

    /**
     * Adds one to the queried value. For example, 4 becomes 5. A null result throws a
     * NullPointerException when it is unboxed.
     */
    private static int nextVersion(
            Connection connection,
            String name) {
        return QueryExecutor.querySingle(
                decodeString(-16069, -4572),
                connection,
                decodeString(-15963, 18528),
                ArgumentTypes.INTEGER,
                new StringParam(name))
                .intValue() + 1;
    }

    /**
     * Builds a multimap from subject name to linked name. A null linked name is kept only when
     * typesUsed is true. Because it is a HashMultimap, duplicate pairs are stored once.
     */
    public static Multimap<String, String> mapEffectiveLinks (
            Connection connection,
            boolean typesUsed) {
        HashMultimap linkMap =
                HashMultimap.create();
        // The effective criterion code is written straight into the SQL text rather than bound as
        // a parameter.
        String sql = decodeString(-15884, -18774) +
                CourseRevisionCriterion.EFFECTIVE.getCode() +
                decodeString(-15909, 5476);
        QueryExecutor.forEachRow(
                decodeString(-16067, -28004),
                connection,
                sql,
                (RowProcessor) given0 -> {
                    String subjectName = given0.getString(1);
                    String linkedName = given0.getString(2);
                    if (typesUsed || linkedName != null) {
                        linkMap.put(subjectName, linkedName);
                    }
                });
        return linkMap;
    }

    /**
     * Updates an existing row, binding the version and fields first and the name and identifier
     * last, which must match the order of the placeholders in the SQL.
     */
    public static void insertCompetencyRow (
            Connection connection,
            String identifier,
            String name,
            int version,
            String description,
            boolean mandatory,
            CourseRevisionCriterion activeStatus,
            TimePeriod durationUnit) {
        decodeString(-15904, 10294);
        QueryExecutor.update(
                decodeString(-15885, -15743),
                connection,
                decodeString(-15904, 10294),
                new IntParam(version),
                new StringParam(description),
                new StringParam(BoolStrings.toFlag(
                        mandatory)),
                new StringParam(activeStatus.getCode()),
                new IntegerParam(durationUnit.getAmount()),
                new StringParam(durationUnit
                        .getUnit()
                        .getCode()),
                new StringParam(name),
                new StringParam(identifier));
    }

    /**
     * Sets the new narrative code for the name, then logs the change if a logger is given. The log
     * is written even when no row was updated.
     */
    public static void renameCompetency (
            Connection connection,
            String name,
            String narrativeCode,
            AuditLogger auditLogger) {
        QueryExecutor.update(
                decodeString(-15990, -30069),
                connection,
                decodeString(-15903, 20839),
                new StringParam(narrativeCode),
                new StringParam(name));
        if (auditLogger != null) {
            auditLogger.logChange(connection,
                    AuditCategory.COMPETENCY,
                    name,
                    decodeString(-15937, 1371) +
                            narrativeCode);
        }
    }
}
