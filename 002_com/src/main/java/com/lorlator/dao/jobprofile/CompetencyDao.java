/*
 * Reads and writes competency rows and the data tied to them over JDBC, mostly through static
 * methods that take the Connection on each call. Statements and most fixed message texts are not
 * written inline: each is fetched by a pair of ints from decodeString or decode, then often joined
 * to baseQuery and to placeholder lists sized from the input, with values bound in a fixed order.
 * Writes update the row first and then the language record through CompetencyLanguageManager,
 * turning MessageException into RuntimeException. removeCompetencies runs a fixed chain of
 * statements and then hands the names to other DAOs, permissions, language bundles and the index.
 * When ApplicationDao.getMode() is not 0, several loops stop after their first item, and
 * Statistics counters track lookups, list queries and loaded rows.
 */
package com.lorlator.dao.jobprofile;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.action.ActionSession;
import com.lorlator.appl.cache.CacheRegistry;
import com.lorlator.appl.language.CompetencyLanguageManager;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.transcript.delivery.TranscriptDelivery;
import com.lorlator.appl.module.ModuleInfo;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.kind.Kind;
import com.lorlator.logging.AuditCategory;
import com.lorlator.logging.Roster;
import com.lorlator.core.RequestContext;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.Placeholders;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.content.CompetencyContent;
import com.lorlator.dao.content.ContentQueries;
import com.lorlator.database.IntParam;
import com.lorlator.database.IntegerParam;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.graph.ParamType;
import com.lorlator.graph.SqlQuery;
import com.lorlator.graph.SqlParameter;
import com.lorlator.hierarchy.Clock;
import com.lorlator.db.QueryParam;
import com.lorlator.db.RowProcessor;
import com.lorlator.graph.SqlBuilder;
import com.lorlator.hierarchy.Statistics;
import com.lorlator.model.competency.LearningPlanRecord;
import com.lorlator.selection.LearningPlanData;
import com.lorlator.selection.EffectiveMode;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.Pair;
import com.lorlator.util.AvailabilityInfo;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Objects;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import com.lorlator.database.BooleanResultType;
import com.lorlator.database.FloatParam;
import com.lorlator.filter.SqlFilter;
import com.lorlator.filter.SqlFilters;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.language.BackupBundle;
import com.lorlator.dao.competency.ApplicationDao;
import com.lorlator.dao.competency.CodeDao;
import com.lorlator.dao.competency.Column;
import com.lorlator.dao.competency.CompetencyMapper;
import com.lorlator.dao.competency.CompetencyMetadata;
import com.lorlator.dao.competency.EntryMapper;
import com.lorlator.dao.competency.GroupMapper;
import com.lorlator.dao.competency.IntFilter;
import com.lorlator.dao.competency.CourseRecord;
import com.lorlator.dao.competency.PrefixIntFilter;
import com.lorlator.dao.competency.ProfileRowMapper;
import com.lorlator.dao.competency.ProfileSetting;
import com.lorlator.dao.competency.RecordUpdater;
import com.lorlator.dao.competency.SearchFilter;
import com.lorlator.dao.competency.StringIntFilter;
import com.lorlator.dao.competency.Transcript;
import com.lorlator.dao.UniqueNames;
import com.lorlator.selection.model.ProfileEntry;
import com.lorlator.service.ServiceException2;
import com.lorlator.util.IdLists;
import com.lorlator.util.JdbcUtils;
import java.util.ArrayList;
import java.util.Collection;
import com.lorlator.reminder.mail.StatusFilter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.stream.Collectors;

/**
 * The instance form serves listAvailableNames and mapCompetencyCounts, the only methods that read
 * the connection field; every other method is static and uses the Connection passed to it.
 */
public class CompetencyDao {

    private final Connection connection;

    /**
     * Shared select prefix for record lookups: the find methods append one condition fragment to
     * it, or run it unchanged as findAllCompetencyRecords does, and map the rows with Transcript
     * or EntryMapper.
     */
    public static final String baseQuery;
    public static final CompetencyMapper competencyColumns;
    public static final ModuleInfo competencyOptions;

    public CompetencyDao(Connection connection) {
        this.connection = connection;
    }

    /**
     * Passes a null version, which only reaches the Transcript mapper; the statement and its
     * single bound name are the same as in findCompetencyByVersion.
     */
    public static LearningPlanData findCompetency (
            Connection connection,
            String name) {
        return findCompetencyByVersion(
                connection,
                name,
                (Integer) null);
    }

    /**
     * The version is never bound as a parameter: only name is bound, and version goes to the
     * Transcript constructor, so it does not enter the statement or its parameters. The lookup
     * counter is bumped before the query runs, so calls that find nothing or fail are counted too.
     */
    public static LearningPlanData findCompetencyByVersion (
            Connection connection,
            String name,
            Integer version) {
        Statistics.competencies.lookups.incrementAndGet();
        // This condition fragment is the same one findApprovalByVersion uses, so both methods
        // select by name in the same way and differ only in the mapper and in bundle loading.
        String query = baseQuery + decodeString(-15995, 20875);
        return QueryExecutor.querySingle(
                decodeString(-15973, 24751),
                connection,
                query,
                new Transcript(version),
                new StringParam(name));
    }

    /**
     * Same lookup as findCompetency but mapped to a LearningPlanRecord, again with a null version.
     */
    public static LearningPlanRecord findApproval (
            Connection connection,
            String name) {
        // Delegating to findApprovalByVersion means language bundles are attached here as well.
        return findApprovalByVersion(
                connection,
                name,
                (Integer) null);
    }

    public static LearningPlanRecord findApprovalByVersion (
            Connection connection,
            String name,
            Integer version) {
        Statistics.competencies.lookups.incrementAndGet();
        String query = baseQuery + decodeString(-15995, 20875);
        // Same statement and bound name as findCompetencyByVersion; EntryMapper takes the version
        // in place of Transcript and yields a LearningPlanRecord.
        LearningPlanRecord approval = QueryExecutor
                .querySingle(decodeString(-15973, 24751),
                        connection,
                        query,
                        new EntryMapper(version),
                        new StringParam(name));
        // When the lookup yields null, bundle loading is skipped and the null goes back to the
        // caller unchanged.
        if (approval != null) {
            // Wrapping the one record in ImmutableSet.of lets the collection-based
            // attachLanguageBundles serve single lookups; it fills the record's bundle map in
            // place, so the returned object already carries its bundles.
            attachLanguageBundles(connection,
                    ImmutableSet.of(approval));
        }
        return approval;
    }

    public static Map<String, LearningPlanRecord> findApprovals (
            Connection connection,
            List<String> names) {
        // An empty list returns Collections.emptyMap() before the counter or any statement, so no
        // IN list of zero placeholders is built; this map is immutable, while the non-empty path
        // returns a HashMap.
        if (names.isEmpty()) {
            return Collections.emptyMap();
        }

        Statistics.competencies.lookups.incrementAndGet();
        // The placeholder count is names.size(), matching the one parameter per name that
        // ParamBuilder.ofStrings(names) binds below; three names give three markers, filled in
        // list order.
        String query = baseQuery +
                decodeString(-15991, -13767) +
                Placeholders.build(
                        decodeString(-15982, -5150),
                        names.size());

        EntryMapper rowMapper = new EntryMapper(null);
        // Keyed by each row's code, so a code returned twice keeps the later row, and a requested
        // name with no row has no key at all.
        HashMap<String, LearningPlanRecord> approvals = new HashMap<>();
        QueryExecutor.forEachRow(
                decodeString(-15956, 20176),
                connection,
                query,
                (RowProcessor) given0 -> {
                    LearningPlanRecord approval = rowMapper
                            .mapRow(given0);
                    approvals.put(approval.getCode(), approval);
                    // Bundles are attached row by row inside the callback, so this issues one
                    // bundle lookup per returned row rather than one for the whole batch.
                    attachLanguageBundles(connection,
                            ImmutableSet.of(approval));
                },
                ParamBuilder.ofStrings(names));
        return approvals;
    }

    public static List<String> listNamesByPrefix(
            Connection connection,
            String key,
            String prefix) {
        // Binds key as given and prefix with a percent sign appended, e.g. prefix "AB" is bound as
        // "AB%"; a null prefix becomes the text "null%" through string concatenation.
        return QueryExecutor.queryList(
                decodeString(-15908, 23823),
                connection,
                decodeString(-15893, 10085),
                ParamType.STRING,
                new StringParam(key),
                new StringParam(prefix + "%"));
    }

    /**
     * Writes one competency row from comp plus the separately supplied name and narrativeCode,
     * then saves the language record, then advances the ApplicationDao sequence when no view
     * context is current. The steps run in that order, so a failure in the language save surfaces
     * as a RuntimeException after the row statement has already run and leaves the sequence
     * unchanged.
     */
    public static void saveCompetency (
            Connection connection,
            String name,
            String narrativeCode,
            LearningPlanData comp,
            RequestContext contentCtx,
            ActionSession config,
            CacheRegistry context) {
        // The approval mode is read here but not used again in this method.
        ViewContext[] viewSegments = ApplicationDao.getMode() != 0 ? new ViewContext[0] : null;

        // The result of this call is discarded; the same pair of ints is looked up again for sql1
        // below, which then reads the cached entry.
        decodeString(-15998, -31396);
        String sql = decodeString(-16090, 3549);

        String sql1 = decodeString(-15998, -31396);

        // The 31 slots are bound by position, so indices 0 to 30 must follow the statement's
        // marker order; adding a column means growing the array and keeping the indices
        // contiguous.
        QueryParam[] params = new QueryParam[31];
        params[0] = QueryParam
                .of(comp.getCode());
        params[1] = QueryParam
                .of(narrativeCode);
        params[2] = QueryParam
                .of(comp.getTypeCode());
        params[3] = QueryParam
                .of(comp.getDescription());
        params[4] = QueryParam
                .of(comp.getCategory());
        // Objects.toString with a null default keeps a missing level as SQL null instead of the
        // four-letter text "null"; status, renewable and source below are treated the same way.
        params[5] = QueryParam
                .of(Objects.toString(comp.getLevel(), null));
        params[6] = QueryParam
                .of(Objects.toString(comp.getStatus(), null));
        // Nested codes such as the rating model here and the approval mode in slot 28 are read
        // without a null check, so a comp lacking either throws NullPointerException before any
        // statement runs.
        params[7] = QueryParam
                .of(comp.getRatingModel().getCode());
        params[8] = QueryParam
                .of(comp.getOwner());
        params[9] = QueryParam
                .of(comp.getKeywords());
        params[10] = QueryParam
                .of(comp.getNotes());
        params[11] = QueryParam
                .of(comp.getExternalId());
        params[12] = QueryParam
                .of(name);
        // The timestamp in slot 13 comes from Clock.now() at the moment the parameters are built,
        // not from comp.
        params[13] = QueryParam
                .of(Clock.now());
        params[14] = QueryParam
                .of(comp.getAuthor());
        params[15] = QueryParam
                .of(Objects.toString(comp.getSource(), null));
        // Each period (validity, renewal, reminder, expiry, grace) is stored as two values: an
        // amount and a unit code. Any of these periods being null throws a NullPointerException
        // here.
        params[16] = QueryParam
                .of(comp.getValidity().getAmount());
        params[17] = QueryParam
                .of(comp
                        .getValidity()
                        .getUnit()
                        .getCode());
        params[18] = QueryParam
                .of(Objects.toString(comp.getRenewable(), null));
        params[19] = QueryParam
                .of(comp
                        .getRenewal()
                        .getAmount());
        params[20] = QueryParam
                .of(comp
                        .getRenewal()
                        .getUnit()
                        .getCode());
        params[21] = QueryParam
                .of(comp
                        .getReminder()
                        .getAmount());
        params[22] = QueryParam
                .of(comp
                        .getReminder()
                        .getUnit()
                        .getCode());
        params[23] = QueryParam
                .of(comp.getAssessmentMethod());
        params[24] = QueryParam
                .of(comp
                        .getExpiry().getAmount());

        // A rolling competency stores the unit code "R" in place of the expiry unit. Its
        // expiry amount is still written at index 24.
        String validityUnit;
        if (comp.isRolling()) {
            validityUnit = "R";
        } else {
            validityUnit = comp
                    .getExpiry()
                    .getUnit()
                    .getCode();
        }
        params[25] = QueryParam.of(validityUnit);
        params[26] = QueryParam
                .of(comp
                        .getGracePeriod().getAmount());
        params[27] = QueryParam
                .of(comp
                        .getGracePeriod()
                        .getUnit()
                        .getCode());
        params[28] = QueryParam
                .of(comp.getApprovalMode().getCode());
        params[29] = QueryParam
                .of(comp.getComments());
        // Scale is the one nested code read behind a null check; a competency without a scale
        // stores null in slot 30.
        String scaleCode = comp.getScale() != null ? comp.getScale().getCode() : null;
        params[30] = QueryParam.of(scaleCode);
        // This is the only statement that writes the competency row here; the count it returns is
        // ignored.
        QueryExecutor.update(
                sql,
                connection,
                sql1,
                params);
        // The language record is saved after the row is written. A MessageException is wrapped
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
        } catch (MessageException be) {
            throw new RuntimeException(be);
        }
        // The sequence is advanced only when there is no current view context.
        if (ViewContext.getCurrent() == null) {
            // The sequence is read and written back in two separate calls, so the new value is the
            // one read plus one, e.g. 7 becomes 8.
            ApplicationDao
                    .setSequence(ApplicationDao.getSequence() + 1);
        }
    }

    /**
     * Builds a fresh language record instead of loading the stored one as saveLanguageBundle does,
     * and gives the manager no permitted-object pool; a MessageException from save is left to the
     * caller.
     */
    private static void applyCompetencyLanguage (
            Connection connection,
            String name,
            String narrativeCode,
            RequestContext contentCtx,
            ActionSession config,
            CacheRegistry context,
            LearningPlanData comp)
            throws MessageException {
        CompetencyLanguageManager langSvc =
                new CompetencyLanguageManager(
                        connection, contentCtx, null, config, context);

        CompetencyContent item = CompetencyDao
                .buildLanguageRecord(comp, null);
        // buildLanguageRecord set the title from comp.getTitle(), and this line replaces it, so
        // the saved language title is narrativeCode.
        item.setTitle(narrativeCode);

        langSvc.save(item);
    }

    private static CompetencyContent buildLanguageRecord(
            LearningPlanData comp,
            String key) {
        // The record gets the given key, which is null when called from applyCompetencyLanguage,
        // the competency id and language, plus fixed true and null arguments; only title and
        // summary are filled afterwards, the summary taken from the description.
        CompetencyContent item = new CompetencyContent(
                key,
                comp.getId(),
                comp.getLanguage(),
                true,
                null);
        item.setTitle(comp.getTitle());
        item.setSummary(comp.getDescription());
        return item;
    }

    /**
     * Removes the named competencies in one fixed order: each name is audited and paired for
     * permissions, eight statements run, CourseDao, TranscriptDelivery and RecordUpdater receive
     * the names, three more statements run, then permissions, language bundles and index entries
     * are handled, and a final statement gives the returned count. Every statement binds all names
     * even when the loops stop early.
     */
    public static int removeCompetencies (
            Connection connection,
            Roster auditLogger,
            ActionSession conf,
            CacheRegistry context,
            String... names) {
        // ImmutableList.copyOf rejects null elements with NullPointerException, so a null name
        // fails here before any audit entry or statement.
        ImmutableList nameList = ImmutableList.copyOf(names);
        // count sizes every placeholder list below and nameParams binds the whole array, so all
        // names reach each statement even when the loops stop after the first.
        int count = names.length;
        ViewContext[] segments = ApplicationDao.getMode() != 0 ? new ViewContext[0] : null;

        QueryParam[] nameParams = ParamBuilder
                .ofStringArray(names);

        List permissionEntries = Lists.newArrayList();
        for (String name : names) {
            // The audit step looks the competency up to read its title, so it has to run before
            // the statements below remove the row.
            CompetencyDao.logCompetencyRemoval(
                    connection, name, auditLogger);
            // Each name is paired with ObjectType.COMPETENCY_APPROVAL; the list reaches
            // PermissionManager only after all row statements have run.
            permissionEntries.add(
                    Pair.of(name, ObjectType.COMPETENCY_APPROVAL));

            // When the approval mode is not 0 the loop stops after the first name. Only that name is then
            // logged and queued for permission removal.
            if (segments != null) {
                ViewContext.setLabels(new String[1]);
                break;
            }
        }

        // The statements differ only in their fragments; each takes a placeholder list of length
        // count, and the eighth uses a different list fragment and closes with an added
        // parenthesis.
        QueryExecutor.update(
                decodeString(-16074, -16006),
                connection,
                decodeString(-15986, 15461) +
                        Placeholders.build(
                                decodeString(-15877, -16200),
                                count),
                nameParams);
        QueryExecutor.update(
                decodeString(-16082, -16281),
                connection,
                decodeString(-16087, 27189) + Placeholders.build(decodeString(-15877, -16200), count),
                nameParams);
        QueryExecutor.update(
                decodeString(-15943, -20607),
                connection, decodeString(-15874, -3218) + Placeholders.build(decodeString(-15877, -16200), count),
                nameParams);
        QueryExecutor.update(
                decodeString(-15928, -16849),
                connection,
                decodeString(-15968, 27554) +
                        Placeholders.build(
                                decodeString(-15877, -16200),
                                count),
                nameParams);
        QueryExecutor.update(
                decodeString(-15925, 10258),
                connection,
                decodeString(-15897, 13455) +
                        Placeholders.build(
                                decodeString(-15877, -16200),
                                count),
                nameParams);
        QueryExecutor.update(
                decodeString(-15938, 18375),
                connection,
                decodeString(-15910, -27100) +
                        Placeholders.build(
                                decodeString(-15877, -16200),
                                count),
                nameParams);
        QueryExecutor.update(
                decodeString(-15900, -28467),
                connection,
                decodeString(-15962, -110) +
                        Placeholders.build(
                                decodeString(-15877, -16200),
                                count),
                nameParams);
        QueryExecutor.update(
                decodeString(-15954, 24869),
                connection,
                decodeString(-15924, 21169) +
                        Placeholders.build(
                                decodeString(-15887, -16959),
                                count) + ")",
                nameParams);

        // The course, transcript-delivery and record updaters each receive Kind.COMPETENCY and the
        // full name list, between the first eight statements and the next three.
        new CourseDao(
                connection).update(Kind.COMPETENCY,
                nameList);
        new TranscriptDelivery(connection)
                .update(Kind.COMPETENCY,
                        nameList);
        new RecordUpdater(connection)
                .update(Kind.COMPETENCY,
                        nameList);

        QueryExecutor.update(
                decodeString(-15966, -20121),
                connection,
                decodeString(-15879, -26875) +
                        Placeholders.build(
                                decodeString(-15877, -16200),
                                count),
                nameParams);
        QueryExecutor.update(
                decodeString(-15978, -23196),
                connection,
                decodeString(-16065, -28220) +
                        Placeholders.build(
                                decodeString(-15877, -16200),
                                count),
                nameParams);
        QueryExecutor.update(
                decodeString(-16066, -29640),
                connection,
                decodeString(-16080, 11546) +
                        Placeholders.build(
                                decodeString(-15877, -16200),
                                count),
                nameParams);

        // Permission entries are applied after all row statements; with a mode other than 0 the
        // list holds only the first name's pair.
        PermissionManager
                .apply(new PermissionDao(connection),
                        permissionEntries);
        // Language bundles for every name are deleted. A MessageException is wrapped in an
        // unchecked exception, the same as in saveCompetency.
        try {
            // The manager is built without request context or pool, and deletes bundles for the
            // whole names array regardless of the mode.
            new CompetencyLanguageManager(
                    connection,
                    null,
                    null,
                    conf,
                    context)
                    .delete(names);
        } catch (MessageException be) {
            throw new RuntimeException(be);
        }

        // Index removal uses the same early stop as the first loop: with a mode other than 0 only the
        // first name leaves the index.
        for (String name : names) {
            conf.queueIndex(
                    IndexType.COMPETENCY,
                    name);

            if (segments != null) {
                break;
            }
        }

        // The returned count is this last statement's alone; counts from the earlier statements
        // and the other updaters are discarded. Its placeholder fragment is the one
        // listProfileSettingsByCodes repeats.
        return QueryExecutor.update(
                decodeString(-15916, -26800),
                connection,
                decodeString(-15923, 23103) +
                        Placeholders.build(
                                decodeString(-15955, -22319),
                                count),
                nameParams);
    }

    /**
     * Does nothing without a logger, so no lookup is made then; a competency that is not found
     * still gets an entry, with an empty title between the fixed message text and the trailing
     * single quote.
     */
    private static void logCompetencyRemoval(
            Connection connection,
            String name,
            Roster auditLogger) {
        if (auditLogger != null) {
            String narrativeCode = "";
            LearningPlanData ability = CompetencyDao
                    .findCompetency(connection, name);
            if (ability != null) {
                narrativeCode = ability.getTitle();
            }
            auditLogger.logAction(connection,
                    AuditCategory.COMPETENCY,
                    name,
                    decodeString(-15889, -28494) + narrativeCode + "'");
        }
    }

    /**
     * Runs removeCompetencies with a one-element name array; the row count it returns is dropped.
     */
    public static void removeCompetency (
            Connection connection,
            String name,
            Roster auditLogger,
            ActionSession conf,
            CacheRegistry context) {
        CompetencyDao.removeCompetencies(
                connection,
                auditLogger,
                conf,
                context,
                name);
    }

    public static void removeCompetenciesById (
            Connection connection,
            int matchId,
            Roster auditLogger,
            ActionSession conf,
            CacheRegistry context) {
        List competencyNames = listNamesById(
                connection,
                matchId);
        // An id with no names returns before removeCompetencies, so no audit, permission or index
        // work is done and no empty placeholder list is built.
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
        // Discarded result; the same text is fetched again, from the cache, as the statement
        // below, which binds matchId as its only parameter.
        decodeString(-16081, -18774);
        return QueryExecutor.queryList(
                decodeString(-16071, -21539),
                connection,
                decodeString(-16081, -18774),
                ParamType.STRING,
                new IntParam(matchId));
    }

    /**
     * Runs a fixed statement with no parameters and returns the first-column strings; the
     * discarded call above it fills the same cache entry.
     */
    public static List<String> listAllNames (
            Connection connection) {
        decodeString(-15914, 31634);
        return QueryExecutor.queryAll(
                decodeString(-15970, -1805),
                connection,
                decodeString(-15914, 31634),
                ParamType.STRING);
    }

    /**
     * Combines a base fragment, the language clause from ContentQueries and, only when the pool
     * gives non-blank filter SQL for ObjectType.COMPETENCY, that SQL between a prefix fragment and
     * a closing parenthesis. StringUtils.isNotBlank treats null, empty and whitespace alike, so
     * any of them leaves the result unrestricted by the pool.
     */
    public List<String> listAvailableNames (
            SystemLanguage language,
            PermittedObjectPool pool) {
        SqlBuilder builder = new SqlBuilder(
                decodeString(-15918, -21661));
        builder.appendQuery(
                new ContentQueries(connection)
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
                ParamType.STRING);
    }

    public static List<CourseRecord> listLinks (
            Connection connection,
            String name) {
        return CompetencyDao.listLinksFiltered(connection, name, false);
    }

    /**
     * typesUsed is only handed to GroupMapper; the statement and its single bound name are the
     * same either way, and listLinks passes false.
     */
    public static List<CourseRecord> listLinksFiltered (
            Connection connection,
            String name,
            boolean typesUsed) {
        return QueryExecutor.queryList(
                decodeString(-15951, 29806),
                connection,
                decodeString(-15892, -26633),
                new GroupMapper(typesUsed),
                new StringParam(name));
    }

    public static List<String> searchNames (
            Connection connection,
            String prefix,
            String filter) {
        // Starts from SqlQuery.builder() and adds two clause fragments, each with one
        // SqlParameter: the prefix first, then the filter.
        SqlBuilder builder = SqlQuery.builder();
        builder.append(decodeString(-15891, 31274));
        builder.appendClause(
                decodeString(-15965, 4556),
                new SqlParameter[]{SqlParameter
                        .of(prefix)});
        builder.appendClause(
                decodeString(-16070, -23135),
                new SqlParameter[]{SqlParameter
                        .of(filter)});
        return builder.build().queryList(
                decodeString(-15999, 28076),
                connection,
                ParamType.STRING);
    }

    public static List<String> listNamesForKey (
            Connection connection,
            String key) {
        return QueryExecutor.queryList(
                decodeString(-15976, 22323),
                connection,
                decodeString(-15929, -24005),
                ParamType.STRING,
                ParamBuilder.ofString(key));
    }

    public static List<String> listNamesIn (
            Connection connection,
            List<String> names) {
        // The marker count follows names.size() and ParamBuilder.ofStrings binds them in list
        // order, so the two must stay in step if the fragment changes.
        String sql = decodeString(-16086, 18097) +
                Placeholders.build(
                        decodeString(-15933, 7275),
                        names.size());
        return QueryExecutor.queryList(
                decodeString(-15944, -19433),
                connection,
                sql,
                ParamType.STRING,
                ParamBuilder.ofStrings(names));
    }

    /**
     * The nine parameters are positional: keyFilter, currentTime twice, listMode, currentTime
     * again, the EFFECTIVE code, the ACTIVE code twice and the ANY code. currentTime is bound
     * three times so each time comparison uses the same instant; reordering any of them shifts
     * every later marker.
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
                ParamType.STRING,
                ParamBuilder.ofString(keyFilter),
                ParamBuilder.ofTimestamp(currentTime),
                ParamBuilder.ofTimestamp(currentTime),
                ParamBuilder.ofString(listMode),
                ParamBuilder.ofTimestamp(currentTime),
                ParamBuilder.ofString(EffectiveMode.EFFECTIVE.getCode()),
                ParamBuilder.ofString(Module.ACTIVE.getCode()),
                ParamBuilder.ofString(Module.ACTIVE.getCode()),
                ParamBuilder.ofString(EffectiveMode.ANY.getCode()));
    }

    /**
     * Groups link records by the string in each row's first column, e.g. rows for A, B, A give A
     * with the first and third records and B with the second, each list in result order; names
     * with no rows get no key.
     */
    public static Map<String, List<CourseRecord>>
    mapLinksByNames (
            Connection connection,
            Set<String> names,
            boolean typesUsed) {
        HashMap<String, List<CourseRecord>> linksByName =
                Maps.newHashMap();
        // An empty set returns the fresh mutable map before any statement is built.
        if (Validate.isEmpty(names)) {
            return linksByName;
        }
        // The IN list sits between a leading and a trailing fragment and has one placeholder per
        // name.
        String sql = decodeString(-15896, -15417) +
                Placeholders.build(
                        decodeString(-15993, 6060),
                        names.size()) +
                decodeString(-15899, -29294);
        // One GroupMapper serves every row, and typesUsed reaches only the mapper.
        GroupMapper rowMapper = new GroupMapper(typesUsed);
        QueryExecutor.forEachRow(
                decodeString(-16083, -20340),
                connection,
                sql,
                (RowProcessor) given0 -> {
                    CourseRecord link = rowMapper
                            .mapRow(given0);
                    // Column 1 is read from the same row after the mapper has run and serves as
                    // the grouping key.
                    String subjectName = given0
                            .getString(1);
                    List links =
                            linksByName.get(
                                    subjectName);
                    // The list is created on the first row for a name and reused afterwards, the
                    // same create-on-first-use pattern readGroupedRow writes with computeIfAbsent.
                    if (links == null) {
                        links = Lists.newArrayList();
                        linksByName.put(subjectName,
                                links);
                    }
                    links.add(link);
                },
                ParamBuilder.ofStrings(names));
        return linksByName;
    }

    /**
     * Stamps the entry with Clock.now() taken here; insertCompetencyEntry also falls back to the
     * clock when given null.
     */
    public static void addCompetencyEntry (
            Connection connection,
            String name,
            String subjectName,
            String description,
            boolean mandatory,
            EffectiveMode activeStatus,
            AvailabilityInfo durationUnit) {
        CompetencyDao.insertCompetencyEntry(
                connection,
                name,
                subjectName,
                description,
                mandatory,
                activeStatus,
                durationUnit,
                Clock.now());
    }

    /**
     * Parameters are positional: subjectName comes before name, then description, the next version
     * for name, the mandatory flag from BooleanStrings.toFlag, the status code, the duration
     * amount and unit code, and the timestamp. A null recordTimestamp falls back to Clock.now().
     */
    public static void insertCompetencyEntry (
            Connection connection,
            String name,
            String subjectName,
            String description,
            boolean mandatory,
            EffectiveMode activeStatus,
            AvailabilityInfo durationUnit,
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
                new StringParam(BooleanStrings.toFlag(
                        mandatory)),
                new StringParam(activeStatus.getCode()),
                new IntegerParam(durationUnit.getAmount()),
                new StringParam(durationUnit
                        .getUnit()
                        .getCode()),
                recordTimestamp == null
                        ? QueryParam
                        .of(Clock
                                .now())
                        : QueryParam
                        .of(
                                recordTimestamp));
    }

    /**
     * Returns the integer the version statement yields for name plus one, e.g. 4 gives 5. It runs
     * as its own statement, apart from the insert that uses it, and a null result throws
     * NullPointerException when unboxed.
     */
    private static int nextVersion(
            Connection connection,
            String name) {
        return QueryExecutor.querySingle(
                decodeString(-16069, -4572),
                connection,
                decodeString(-15963, 18528),
                ParamType.INTEGER,
                new StringParam(name))
                .intValue() + 1;
    }

    public static Multimap<String, String> mapEffectiveLinks (
            Connection connection,
            boolean typesUsed) {
        HashMultimap linkMap =
                HashMultimap.create();
        // The EFFECTIVE code is joined into the statement text rather than bound, so this
        // statement has no parameters.
        String sql = decodeString(-15884, -18774) +
                EffectiveMode.EFFECTIVE.getCode() +
                decodeString(-15909, 5476);
        QueryExecutor.forEachRow(
                decodeString(-16067, -28004),
                connection,
                sql,
                (RowProcessor) given0 -> {
                    String subjectName = given0.getString(1);
                    String linkedName = given0.getString(2);
                    // A row with a null linked name is kept only when typesUsed is true, and
                    // HashMultimap stores each subject and linked-name pair once. E.g. rows (A,
                    // x), (A, x), (A, null) give A with {x} when typesUsed is false and A with {x,
                    // null} when it is true.
                    if (typesUsed || linkedName != null) {
                        linkMap.put(subjectName, linkedName);
                    }
                });
        return linkMap;
    }

    /**
     * Binds version, description, mandatory flag, status code, duration amount, duration unit
     * code, then name and identifier last; unlike insertCompetencyEntry the version comes from the
     * caller and no timestamp is bound.
     */
    public static void insertCompetencyRow (
            Connection connection,
            String identifier,
            String name,
            int version,
            String description,
            boolean mandatory,
            EffectiveMode activeStatus,
            AvailabilityInfo durationUnit) {
        decodeString(-15904, 10294);
        QueryExecutor.update(
                decodeString(-15885, -15743),
                connection,
                decodeString(-15904, 10294),
                new IntParam(version),
                new StringParam(description),
                new StringParam(BooleanStrings.toFlag(
                        mandatory)),
                new StringParam(activeStatus.getCode()),
                new IntegerParam(durationUnit.getAmount()),
                new StringParam(durationUnit
                        .getUnit()
                        .getCode()),
                new StringParam(name),
                new StringParam(identifier));
    }

    public static void renameCompetency (
            Connection connection,
            String name,
            String narrativeCode,
            Roster auditLogger) {
        // narrativeCode is bound first and name second; the audit message carries the new
        // narrativeCode and is written only when a logger is given.
        QueryExecutor.update(
                decodeString(-15990, -30069),
                connection,
                decodeString(-15903, 20839),
                new StringParam(narrativeCode),
                new StringParam(name));
        if (auditLogger != null) {
            auditLogger.logUpdate(connection,
                    AuditCategory.COMPETENCY,
                    name,
                    decodeString(-15937, 1371) +
                            narrativeCode);
        }
    }
  public static final CompetencyMetadata LOOKUP;

  public static final SqlFilter SETTING;

  private static final String DEFAULT_ORDER;

  public static final String TABLE_NAME;

  public static final String MAP_TABLE_NAME;

  public static final String ID_COLUMN;


  /**
   * accountId is the only bound value; the audit entry passes null as the object id and carries
   * accountId inside its message between two fixed fragments.
   */
  public static void deleteCompetency(Connection conn, String accountId, Roster auditLogger)
  {
    QueryExecutor.execute(decode(-15969, -18129),
        conn, decode(-15873, 31497), new StringParam(accountId));
    if (auditLogger != null) {
      auditLogger.logDeleted(conn, AuditCategory.COMPETENCY, null, decode(-15937, 1371) + accountId + decode(-16073, 29652));
    }
  }


  public static CourseRecord findLink(Connection conn, String compId, String itemId) {
    return findLink(conn, compId, itemId, false);
  }


  public static CourseRecord findLink(Connection conn, String compId, String itemId, boolean filterDeleted)
  {
    // filterDeleted goes only to GroupMapper; both ids are bound, compId first.
    return QueryExecutor.querySingle(decode(-15977, -31346), conn, decode(-15940, -25599), new GroupMapper(filterDeleted), new StringParam(compId), new StringParam(itemId));
  }


  /**
   * personId is bound before competencyId, and the result is read through BooleanResultType.
   */
  public static boolean hasCompetency(Connection conn, String personId, String competencyId) {
    return QueryExecutor.queryValue(decode(-15974, -24997), conn, decode(-15939, -30841), BooleanResultType.INSTANCE, 
        ParamBuilder.ofString(personId), 
        ParamBuilder.ofString(competencyId)).booleanValue();
  }


  public static String getCompetencyValue(Connection conn, String compId, String itemId) {
    return UniqueNames.uniqueName(conn, compId, itemId, decode(-15915, -31753));
  }


  /**
   * A char '%' is appended to typeCode, so "AB" is bound as "AB%".
   */
  public static List<String> listCompetencyCodes(Connection conn, String typeCode) {
    return QueryExecutor.queryList(decode(-16076, 5106), conn, decode(-16077, 31317), ParamType.STRING, ParamBuilder.ofString(typeCode + '%'));
  }


  public static String getCompetencyName(Connection conn, String code) {
    String sql = decode(-15981, -18808);
    return QueryExecutor.querySingle(decode(-15967, -8309), conn, sql, ParamType.STRING, new StringParam(code));
  }


  /**
   * Unlike findCompetencyByVersion this uses a different condition fragment and a no-argument
   * Transcript, and leaves the lookup counter alone.
   */
  public static LearningPlanData findCompetencyRecord(Connection conn, String accountId) {
    String query = baseQuery + decode(-15996, -5826);
    return QueryExecutor.querySingle(decode(-15875, 22028), conn, query, new Transcript(), new StringParam(accountId));
  }


  public static String getCompetencyTitle(Connection conn, String competencyId) {
    String sql = decode(-15927, 14370);
    return QueryExecutor.querySingle(decode(-15920, 14449), conn, sql, ParamType.STRING, new StringParam(competencyId));
  }


  /**
   * The level is read as text and parsed: no value raises ServiceException2 with a fixed message,
   * text that is not a whole number such as "3.5" throws the unchecked NumberFormatException, and
   * "3" returns 3.
   */
  public static int getCompetencyLevel(Connection conn, String competencyId) throws ServiceException2
  {
    String sql = decode(-15997, 4049);
    String maxlevel = QueryExecutor.querySingle(decode(-16000, 19527), conn, sql, ParamType.STRING, new StringParam(competencyId));
    if (maxlevel == null) {
      throw new ServiceException2(decode(-16093, 13291));
    }
    return Integer.parseInt(maxlevel);
  }


  /**
   * An empty collection appends no IN clause and binds nothing, so the statement runs as baseQuery
   * alone; otherwise JdbcUtils adds one placeholder per code and the codes are bound in iteration
   * order. A null collection throws NullPointerException at isEmpty.
   */
  public static List<LearningPlanData> findCompetencyRecords(Connection conn, Collection<String> competencyCodes)
  {
    StringBuilder query = new StringBuilder();
    query.append(baseQuery);
    List params = new ArrayList();
    if (!competencyCodes.isEmpty()) {
      JdbcUtils.appendInClause(query, decode(-15878, -25540), competencyCodes.size());
      for (String competencyCode : competencyCodes) {
        params.add(new StringParam(competencyCode));
      }
    }
    // listQueries counts the call and rowsLoaded adds the returned size, so an empty result still
    // counts as one query.
    Statistics.competencies.listQueries.incrementAndGet();
    List competencies = QueryExecutor.queryList(decode(-15883, -3297), conn, query.toString(), new Transcript(), (QueryParam[])params.toArray(new QueryParam[0]));
    Statistics.competencies.rowsLoaded.addAndGet(competencies.size());
    return competencies;
  }


  /**
   * Wraps the single id in a one-element array and uses the overload that takes no SearchFilter.
   */
  public static List<LearningPlanData> findCompetencyRecordsById(Connection conn, int competencyId) {
    return findCompetencyRecordsForIds(conn, new Integer[] { Integer.valueOf(competencyId) });
  }


  public static SqlFilter competencyFilter(Collection<Integer> competenceIds) {
    // null and empty are told apart: an empty collection gives SqlFilters.EMPTY, while null is
    // passed on to IntFilter.
    if ((competenceIds != null) && (competenceIds.isEmpty())) {
      return SqlFilters.EMPTY;
    }
    return new IntFilter(competenceIds);
  }


  public static SqlFilter competencyFilterByName(String name)
  {
    return competencyFilterByNameAndIds(name, null);
  }


  /**
   * Same split as competencyFilter: empty ids give SqlFilters.EMPTY, and null ids reach
   * StringIntFilter along with the name.
   */
  public static SqlFilter competencyFilterByNameAndIds(String name, Collection<Integer> ids) {
    if ((ids != null) && (ids.isEmpty())) {
      return SqlFilters.EMPTY;
    }
    return new StringIntFilter(name, ids);
  }


  /**
   * Four cases: a non-blank name adds a bound pattern from JdbcUtils.toLikePattern on the
   * upper-cased name, plus an id fragment when ids is not null; a blank name with ids adds a
   * different id fragment; with neither, only the opening fragment remains. Ids are written into
   * the text through IdLists.toCsv rather than bound.
   */
  static SqlBuilder buildCompetencyClause(Collection<Integer> ids, String name)
  {
    SqlBuilder bldr = new SqlBuilder();
    bldr.append(decode(-15950, -21088));
    if (StringUtils.isNotBlank(name)) {
      bldr.appendParam(decode(-15961, -30670), JdbcUtils.toLikePattern(name
        .toUpperCase()));
      if (ids != null) {
        bldr.append(decode(-15911, 16374) + IdLists.toCsv(ids) + ")");
      }
    } else if (ids != null) {
      bldr.append(decode(-16096, 9137) + IdLists.toCsv(ids) + ")");
    }

    return bldr;
  }


  public static SqlFilter competencyFilterByCode(String name)
  {
    return competencyFilterByCodeAndIds(name, null);
  }


  /**
   * Same empty-versus-null split as the other filter factories, here ending in PrefixIntFilter.
   */
  public static SqlFilter competencyFilterByCodeAndIds(String code, Collection<Integer> ids) {
    if ((ids != null) && (ids.isEmpty())) {
      return SqlFilters.EMPTY;
    }
    return new PrefixIntFilter(code, ids);
  }


  public static String getCompetencyDescription(Connection conn, String competencyId){
    String sql = decode(-16089, -664);
    return QueryExecutor.querySingle(decode(-15907, 10969), conn, sql, ParamType.STRING, new StringParam(competencyId));
  }


  /**
   * This and listProfileSettingsByType both map rows with ProfileSetting.MAPPER, bound by parent
   * id here and by type id there.
   */
  public static List<ProfileSetting> listProfileSettings(Connection conn, int parentId) {
    String sql = decode(-15952, 6754);
    return QueryExecutor.queryList(decode(-15888, -4812), conn, sql, ProfileSetting.MAPPER, new IntParam(parentId));
  }


  public static List<ProfileSetting> listProfileSettingsByType(Connection conn, int typeId) {
    String query = decode(-15886, -31364);
    return QueryExecutor.queryList(decode(-15988, -29321), conn, query, ProfileSetting.MAPPER, new IntParam(typeId));
  }


  /**
   * null or empty codes give a new mutable list without a query; otherwise Placeholders.repeat
   * writes one marker fragment per code.
   */
  public static List<ProfileSetting> listProfileSettingsByCodes(Connection conn, Collection<String> competencyCodes)
  {
    if ((competencyCodes == null) || (competencyCodes.size() < 1)) {
      return Lists.newArrayList();
    }
    String query = decode(-15987, 24471) + Placeholders.repeat(decode(-15955, -22319),
      competencyCodes.size());
    return QueryExecutor.queryList(decode(-15957, -4197), conn, query, ProfileSetting.MAPPER, ParamBuilder.ofStrings(competencyCodes));
  }


  /**
   * Binds scoreId, competencyId, then points, while updateCompetencyScore binds points first, so
   * the two statements use different parameter orders.
   */
  public static void saveCompetencyScore(Connection conn, String scoreId, String competencyId, float points)
  {
    String query = decode(-15985, -10496);
    QueryExecutor.execute(decode(-15964, -25702), conn, query, new StringParam(scoreId), new StringParam(competencyId), new FloatParam(points));
  }


  public static void linkCompetency(Connection conn, String competencyId, String itemId, Roster auditLogger)
  {
    String query = decode(-16072, 21121);
    QueryExecutor.execute(decode(-15936, 26993), conn, query, new StringParam(competencyId), new StringParam(itemId));
    // The audit entry is written only with a logger and names the item and competency ids between
    // fixed fragments.
    if (auditLogger != null){
      auditLogger.logAdded(conn, AuditCategory.COMPETENCY, competencyId, decode(-15972, 25527) + itemId + decode(-16094, 26311) + competencyId);
    }
  }


  public static void updateCompetencyScore(Connection conn, float points, String competencyId, String scoreId)
  {
    String query = decode(-15994, 12222);
    QueryExecutor.execute(decode(-15882, -28467), conn, query, new FloatParam(points), new StringParam(competencyId), new StringParam(scoreId));
  }


  public static int countCompetencies(Connection conn, String userId)
  {
    String query = decode(-15946, -30188);
    return QueryExecutor.querySingle(decode(-15980, 106), conn, query, ParamType.INTEGER, 
      new StringParam(userId)).intValue();
  }


  /**
   * Binds six values in order: personId, the four statuses COMPLETED, COMPLETED_SELF_ASSERTED,
   * PASSED and WAIVER_EXEMPT by their toString text, then userId; a status added to the counted
   * set also needs its own marker in the statement.
   */
  public static int countCompletedCompetencies(Connection conn, String userId, String personId)
  {
    String query = decode(-15975, 28424);
    ParamBuilder params = new ParamBuilder();
    params.add(new StringParam(personId));
    params.add(new StringParam(CourseStatus.COMPLETED.toString()));
    params.add(new StringParam(CourseStatus.COMPLETED_SELF_ASSERTED.toString()));
    params.add(new StringParam(CourseStatus.PASSED.toString()));
    params.add(new StringParam(CourseStatus.WAIVER_EXEMPT.toString()));
    params.add(new StringParam(userId));
    return QueryExecutor.querySingle(decode(-15881, 29141), conn, query, ParamType.INTEGER, params.build()).intValue();
  }


  /**
   * Returns true when the statement yields at least one row; the rows are loaded into a list only
   * to test whether it is empty.
   */
  public static boolean isCompetencyPresent(Connection conn, String id, String competencyId)
  {
    String query = decode(-15921, 14909);
    List tasks = QueryExecutor.queryList(decode(-15890, -1245), conn, query, ParamType.STRING, new StringParam(id), new StringParam(competencyId));
    return !tasks.isEmpty();
  }


  /**
   * Joins the JOB_PROFILE code into the statement text, binds objectId, then indexes the rows by
   * ProfileEntry.ID_FUNCTION for BackupBundle. Maps.uniqueIndex throws IllegalArgumentException
   * when two rows share an id, after the counters have already been updated.
   */
  public static List<ProfileEntry> listJobProfileCompetencies(Connection conn, String objectId)
  {
    Statistics.jobProfileCompetency.listQueries.incrementAndGet();
    String query = decode(-15895, 4327) + ObjectType.JOB_PROFILE
      .getCode() + decode(-16085, 15360);
    List items = QueryExecutor.queryList(decode(-15983, 14958), conn, query, new ProfileRowMapper(), new StringParam(objectId));
    Statistics.jobProfileCompetency.rowsLoaded.addAndGet(items.size());
    new BackupBundle(conn, null, null, null, null)
      .index(Maps.uniqueIndex(items, ProfileEntry.ID_FUNCTION));
    return items;
  }


  public static List<LearningPlanData> findCompetencyRecordsForIds(Connection conn, SearchFilter searchFilter, Integer... ids)
  {
    Statistics.competencies.listQueries.incrementAndGet();
    // repeat writes the fragment once per id and the next line cuts the final character, giving
    // exactly ids.length markers; with no ids the text is empty and substring(0, -1) throws
    // StringIndexOutOfBoundsException.
    String inParam = StringUtils.repeat(decode(-15960, 18858), ids.length);
    String inClause = inParam.substring(0, inParam.length() - 1);
    // The extra condition is added only for a non-empty filter, and its two terms are bound
    // lower-cased after all ids, primary before secondary.
    String userClause = searchFilter.isEmpty() ? "" : decode(-15948, 13819);

    ParamBuilder params = new ParamBuilder().addIntegers(ids);
    if (!searchFilter.isEmpty()) {
      params.add(ParamBuilder.ofString(searchFilter.getPrimaryTerm().toLowerCase()));
      params.add(ParamBuilder.ofString(searchFilter.getSecondaryTerm().toLowerCase()));
    }
    // The statement is baseQuery, an opening list fragment, the trimmed marker list, a closing
    // parenthesis and the optional user condition; ids are bound first through addIntegers.
    List competencies = QueryExecutor.queryList(decode(-15894, -13905), conn, baseQuery + decode(-15992, -26345) + inClause + ")" + userClause, new Transcript(), 
      params.build());
    Statistics.competencies.rowsLoaded.addAndGet(competencies.size());
    return competencies;
  }


  /**
   * Supplies SearchFilter(true, null, null); the user condition and its two terms are added only
   * when the filter reports non-empty.
   */
  public static List<LearningPlanData> findCompetencyRecordsForIds(Connection conn, Integer... ids) {
    return findCompetencyRecordsForIds(conn, new SearchFilter(true, null, null), ids);
  }


  public static List<String> selectNamesIn(Connection conn, String... ids) {
    // null or empty ids return an immutable empty list before the counter is touched, which also
    // keeps the trimming below from running on empty text.
    if ((ids == null) || (ids.length == 0)) {
      return Collections.emptyList();
    }
    Statistics.competencies.listQueries.incrementAndGet();

    String inParam = StringUtils.repeat(decode(-15960, 18858), ids.length);

    String inClause = inParam.substring(0, inParam.length() - 1);
    String query = decode(-15949, 12335) + inClause + ")";

    List results = QueryExecutor.queryList(decode(-15971, -31654), conn, query, ParamType.STRING, 
      ParamBuilder.ofStringArray(ids));
    Statistics.competencies.rowsLoaded.addAndGet(results.size());
    return results;
  }


  /**
   * Wraps the caller's clause in three leading fragments and a closing parenthesis; each row adds
   * column 1 as key and column 2 as an int, so a repeated key keeps the last row and a SQL NULL
   * count reads as 0 through ResultSet.getInt.
   */
  public Map<String, Integer> mapCompetencyCounts(SqlBuilder clause)
  {
    SqlBuilder query = SqlQuery.builder();
    query.append(decode(-15917, 28212)).append(decode(-16092, -9935)).append(decode(-15913, 25887))
      .appendSql(clause).append(")");

    final Map idsForCodes = Maps.newHashMap();
    query.build().forEachRow(decode(-16095, 25624), connection, row -> readIntoMap(idsForCodes, row));

    return idsForCodes;
  }


  /**
   * Runs baseQuery with no condition or parameters and, unlike the other list methods, leaves the
   * Statistics counters alone.
   */
  public static List<LearningPlanData> findAllCompetencyRecords(Connection conn) {
    return QueryExecutor.queryAll(decode(-15919, 16949), conn, baseQuery, new Transcript());
  }


  /**
   * Writes the pairs in batches of at most 100, one statement per batch with one group per pair
   * and two bound values each, first then second. E.g. 250 pairs give batches of 100, 100 and 50,
   * so three statements, the last binding 100 values; an empty collection runs none.
   */
  public static void saveCompetencyPairs(Connection conn, Collection<Pair<String, String>> IdPairs)
  {
    String defString = decode(-15979, -10381);

    List<Pair<String, String>> partition = new ArrayList<>(IdPairs);
    for (List<Pair<String, String>> batch : Lists.partition(partition, 100)) {
      List params = new ArrayList();
      List ps = new ArrayList();
      for (Pair<String, String> newIdPair : batch) {
        ps.add(defString);
        params.add(QueryParam.of(newIdPair.first));
        params.add(QueryParam.of(newIdPair.second));
      }
      // Placeholders.join combines the per-pair fragments collected in ps, so their number is
      // always half the parameter count.
      QueryExecutor.execute(decode(-16091, 23968), conn, decode(-15932, 14698) + Placeholders.join((String[])ps.toArray(new String[0])), (QueryParam[]) params.toArray(new QueryParam[0]));
    }
  }


  /**
   * Binds 31 values by position, then loads the stored language record and updates it. A rolling
   * competency binds an empty string for the renewal unit code, whereas saveCompetency replaces
   * the expiry unit with "R"; a missing parent binds null. A null period throws
   * NullPointerException before the statement runs, and a MessageException from the language step
   * is rethrown as RuntimeException after the row statement has run.
   */
  public static void syncCompetencyRecord(Connection conn, LearningPlanData competency, String userId, RequestContext adminContext, ActionSession appConfig, CacheRegistry appContext)
  {
    String query = decode(-15959, -18669);

    String skillsValue = "";
    if (!competency.isRolling()) {
      skillsValue = competency.getRenewal().getUnit().getCode();
    }

    String evaluationMethod = null;
    if (competency.getParent() != null) {
      evaluationMethod = competency.getParent().getCode();
    }
    QueryExecutor.execute(decode(-15947, -1740), conn, query, 
      QueryParam.of(competency
      .getTitle()), 
      QueryParam.of(competency
      .getCode()), 
      QueryParam.of(competency.getDescription()), 
      QueryParam.of(competency.getType()), 
      QueryParam.of(competency.getCategory()), 
      QueryParam.of(Objects.toString(competency.getLevel(), null)), 
      QueryParam.of(competency
      .getOwner()), 
      QueryParam.of(competency.getKeywords()), 
      QueryParam.of(competency.getReference()), 
      QueryParam.of(Objects.toString(competency.getSource(), null)), 
      QueryParam.of(competency.getUrl()), 
      QueryParam.of(Clock.now()), 
      QueryParam.of(userId), 
      QueryParam.of(competency.getAuthor()), 
      QueryParam.of(competency.getNotes()), 
      QueryParam.of(competency.getValidity().getAmount()), 
      QueryParam.of(competency.getValidity().getUnit().getCode()), 
      QueryParam.of(competency.getPriority()), 
      QueryParam.of(competency.getReminder().getAmount()), 
      QueryParam.of(competency.getReminder().getUnit().getCode()), 
      QueryParam.of(competency.getGracePeriod().getAmount()), 
      QueryParam.of(competency.getGracePeriod().getUnit().getCode()), 
      QueryParam.of(competency.getScoreType()), 
      QueryParam.of(competency.getRenewal().getAmount()), 
      QueryParam.of(skillsValue), 
      QueryParam.of(competency.getExpiry().getAmount()), 
      QueryParam.of(competency.getExpiry().getUnit().getCode()), 
      QueryParam.of(competency.getScale() != null ? competency.getScale().getCode() : null), 
      ParamBuilder.ofFloat(competency.getWeight()), 
      QueryParam.of(evaluationMethod), 
      QueryParam.of(competency.getExternalId()));
    try
    {
      saveLanguageBundle(conn, competency, userId, adminContext, null, appContext, appConfig);
    } catch (MessageException e) {
      throw new RuntimeException(e);
    }
  }
    public static final String competencyPrefix;


    /**
     * Touches no Statistics counters, unlike selectNamesIn; null or empty sids return an immutable
     * empty list before any text is built.
     */
    public static List<String> selectStringsIn(Connection connection, final String... sids) {
        if (sids == null || sids.length == 0) {
            return Collections.emptyList();
        }
        // Builds one placeholder chunk per sid, so the number of bind markers equals sids.length
        // and matches ParamBuilder.ofStringArray(sids).
        final String params = StringUtils.repeat(decodeString(-15960, 18858), sids.length);
        final String inClause = params.substring(0, params.length() - 1);

        final String query = decodeString(-15905, 13047) + inClause + ")";
        return QueryExecutor.queryForList(decodeString(-15902, 18463), connection, query, ParamType.STRING, ParamBuilder.ofStringArray(sids));
    }


    /**
     * Builds one Column per competency record found for sids, keyed by competency id. Ids
     * with no record get no entry, and a duplicate id keeps the last record.
     */
    public static Map<String, Column> loadLanguageBundles(Connection connection, Collection<String> sids) {
        // With a mode other than 0 the loop below stops after its first record, so at most one
        // Column is returned.
        final ViewContext[] views = ApplicationDao.getMode() != 0 ? new ViewContext[0] : null;

        final List<LearningPlanData> competencies = findCompetencyRecords(connection, sids);

        final CodeDao learnerDao = new CodeDao(connection);
        // Criteria are loaded for all sids in one call; map.get(key) gives null for an id with no
        // criteria, and that null is passed to Column as is.
        final Map map = learnerDao.loadCriteria(sids.toArray(new String[0]));
        final Map<String, Column> results = Maps.newHashMap();
        for (final LearningPlanData entry : competencies) {
            final String key = entry.getId();
            final int dsid = entry.getOrder();
            // Column receives fixed empty text, zeros and false alongside the record's id, code,
            // title, type, status, order and category; Objects.toString keeps a null status as
            // null.
            results.put(key, new Column("", key,
                    entry.getCode(),
                    entry.getTitle(),
                    entry.getType(),
                    Objects.toString(entry.getStatus(), null),
                    0, false, dsid, 0,
                    entry.getCategory(),
                    null,
                    (List) map.get(key)
            ));
            if (views != null) {
                break;
            }
        }
        return results;
    }


    public static List<Pair<String, String>> findPreviousExpirationPairs(Connection connection) {
        // Binds the value of StatusFilter.FROM_PREVIOUS_EXPIRATION_DATE and maps each row to a
        // pair of strings.
        return QueryExecutor.queryForList(decodeString(-16084, -16113), connection, decodeString(-15930, 16571), ParamType.STRING_PAIR, ParamBuilder.ofString(StatusFilter.FROM_PREVIOUS_EXPIRATION_DATE.getValue()));
    }


    public static boolean exists(Connection connection, String sid) {
        // The boolean comes from the first row through queryForFirst, while hasReferences reads
        // its value through BooleanResultType.
        return QueryExecutor.queryForFirst(decodeString(-15898, 17794), connection, decodeString(-15934, 27147), ParamType.BOOLEAN, ParamBuilder.ofString(sid)).booleanValue();
    }


    public static boolean hasReferences(Connection connection, String sid) {
        return QueryExecutor.queryForValue(decodeString(-16068, 25840), connection, decodeString(-15880, -10528), BooleanResultType.INSTANCE, ParamBuilder.ofString(sid)).booleanValue();
    }


    /**
     * Loads the stored language record for the competency id and overwrites its title, its summary
     * from the description and its attributes before saving, unlike applyCompetencyLanguage, which
     * builds a new record.
     */
    private static void saveLanguageBundle(Connection connection, LearningPlanData competency, String locale, RequestContext contentContext, PermittedObjectPool permittedObjectPool,
                                           CacheRegistry appContext, ActionSession appConfig) throws MessageException {
        CompetencyLanguageManager languageBundleService = new CompetencyLanguageManager(connection, contentContext, permittedObjectPool, appConfig, appContext);
        CompetencyContent item = languageBundleService.load(competency.getId());
        item.setTitle(competency.getTitle());
        item.setSummary(competency.getDescription());
        item.fillFrom(competency.getAttributes());
        languageBundleService.save(item);
    }


    /**
     * Fetches bundles for all record codes in one findLearningObjects call, indexes them by key,
     * and puts each record's bundles into its own bundle map keyed by each content's description.
     * Multimaps.index throws NullPointerException on a null key, and a record with no bundles gets
     * an empty collection and stays unchanged. With a mode other than 0, only the first bundle of
     * the first record is stored.
     */
    private static void attachLanguageBundles(Connection connection, Collection<LearningPlanRecord> competencies) {
        final ViewContext[] views = ApplicationDao.getMode() != 0 ? new ViewContext[0] : null;
        if (!competencies.isEmpty()) {
            final CompetencyLanguageManager languageBundleService = new CompetencyLanguageManager(connection, null, null, null, null);
            final List<String> sids = competencies.stream().map(LearningPlanRecord::getCode).collect(Collectors.toList());
            final Multimap<String, CompetencyContent> bundles = Multimaps.index(languageBundleService.findLearningObjects(sids), CompetencyContent::getKey);
            for (Iterator<LearningPlanRecord> iter = competencies.iterator(); iter.hasNext(); ) {
                final LearningPlanRecord comp = iter.next();
                final Collection<CompetencyContent> languageBundles = bundles.get(comp.getCode());
                for (final CompetencyContent id : languageBundles) {
                    comp.getBundles().put(id.getDescription(), id);
                    if (views != null) {
                        break;
                    }
                }
                if (views != null) {
                    break;
                }
            }
        }
    }


    /**
     * Used by mapCompetencyCounts: column 1 is the key and column 2 the int value, and Map.put
     * overwrites an earlier value for the same key.
     */
    private static void readIntoMap(final Map<String, Integer> map, final ResultSet rs) throws SQLException {
        map.put(rs.getString(1), rs.getInt(2));
    }


    /**
     * swap exchanges which of the two named columns becomes the key and which the value.
     */
    private static void readMultimapRow(Multimap<String, String> map, boolean swap, ResultSet rs) throws SQLException {
        map.put(
                rs.getString(swap ? decodeString(-15953, -19765) : decodeString(-15877, -16200)),
                rs.getString(swap ? decodeString(-15877, -16200) : decodeString(-15953, -19765))
        );
    }


    /**
     * computeIfAbsent creates a LinkedList the first time a key appears, so the get below never
     * returns null; records keep result order within each key.
     */
    private static void readGroupedRow(GroupMapper m, Map<String, List<CourseRecord>> groupingMap, ResultSet rs) throws SQLException {
        CourseRecord ld = m.mapRow(rs);
        String key = rs.getString(decodeString(-15877, -16200));
        groupingMap.computeIfAbsent(key, CompetencyDao::newLinkedList);
        groupingMap.get(key).add(ld);
    }


    /**
     * The key argument is ignored; the parameter is there so the method fits the Function shape
     * computeIfAbsent needs.
     */
    private static List newLinkedList(String k) {
        return new LinkedList<>();
    }


    /**
     * Maps the row, attaches its bundles, then stores it by code, so a repeated code replaces the
     * earlier record with one that already carries its bundles.
     */
    private static void readBundleRow(EntryMapper on, Connection connection, Map<String, LearningPlanRecord> map, ResultSet rs) throws SQLException {
        LearningPlanRecord rd = on.mapRow(rs);
        attachLanguageBundles(connection, ImmutableSet.of(rd));
        map.put(rd.getCode(), rd);
    }


    private static Exception passThrough(Exception e) {
        return e;
    }


    /**
     * Holds the stored texts; decodeString indexes this array and decodedStrings with the same
     * value, and decodedStrings keeps each result once computed, null until first use.
     */
    private static final String[] encodedStrings;

    private static final String[] decodedStrings;


    // Decodes the encoded string at the index derived from id, caching the result.
    // The class's string table is not in the first commit for these calls, so their strings stay hidden.
    private static String decode(int id, int seed) {
        throw new IllegalStateException("string table not in the first commit");
    }

    static {
        // The class's string table is not in the first commit, and the set-up that filled these
        // fields from it is lost with it: the SQL and names they held stay hidden.
        baseQuery = null;
        competencyColumns = null;
        competencyOptions = null;
        LOOKUP = null;
        SETTING = null;
        DEFAULT_ORDER = null;
        TABLE_NAME = null;
        MAP_TABLE_NAME = null;
        ID_COLUMN = null;
        competencyPrefix = null;
        encodedStrings = null;
        decodedStrings = null;
    }

    private static String decodeString(int id, int seed) {
        // Only the low 16 bits of the XOR are kept, so the index ranges from 0 to 65535 and must
        // fall inside both arrays.
        int index = (id ^ 0xffffc1ad) & '\uffff';
        // A cached result is returned directly, so the decoding runs once per index; two threads
        // decoding the same index at once compute the same text and both store the same interned
        // string.
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            final int decodingKey;
            // The key is chosen by the low 8 bits of the first character; the cases cover 0 to
            // 254, so default applies only to 255, and the first character is then decoded like
            // the rest.
            switch (chars[0] & 255) {
                case 0:
                    decodingKey = 73;
                    break;
                case 1:
                    decodingKey = 226;
                    break;
                case 2:
                    decodingKey = 212;
                    break;
                case 3:
                    decodingKey = 195;
                    break;
                case 4:
                    decodingKey = 111;
                    break;
                case 5:
                    decodingKey = 139;
                    break;
                case 6:
                    decodingKey = 184;
                    break;
                case 7:
                    decodingKey = 103;
                    break;
                case 8:
                    decodingKey = 12;
                    break;
                case 9:
                    decodingKey = 176;
                    break;
                case 10:
                    decodingKey = 54;
                    break;
                case 11:
                    decodingKey = 159;
                    break;
                case 12:
                    decodingKey = 152;
                    break;
                case 13:
                    decodingKey = 194;
                    break;
                case 14:
                    decodingKey = 83;
                    break;
                case 15:
                    decodingKey = 107;
                    break;
                case 16:
                    decodingKey = 4;
                    break;
                case 17:
                    decodingKey = 78;
                    break;
                case 18:
                    decodingKey = 239;
                    break;
                case 19:
                    decodingKey = 255;
                    break;
                case 20:
                    decodingKey = 153;
                    break;
                case 21:
                    decodingKey = 102;
                    break;
                case 22:
                    decodingKey = 48;
                    break;
                case 23:
                    decodingKey = 243;
                    break;
                case 24:
                    decodingKey = 19;
                    break;
                case 25:
                    decodingKey = 131;
                    break;
                case 26:
                    decodingKey = 31;
                    break;
                case 27:
                    decodingKey = 98;
                    break;
                case 28:
                    decodingKey = 14;
                    break;
                case 29:
                    decodingKey = 9;
                    break;
                case 30:
                    decodingKey = 187;
                    break;
                case 31:
                    decodingKey = 1;
                    break;
                case 32:
                    decodingKey = 112;
                    break;
                case 33:
                    decodingKey = 29;
                    break;
                case 34:
                    decodingKey = 57;
                    break;
                case 35:
                    decodingKey = 196;
                    break;
                case 36:
                    decodingKey = 5;
                    break;
                case 37:
                    decodingKey = 86;
                    break;
                case 38:
                    decodingKey = 186;
                    break;
                case 39:
                    decodingKey = 248;
                    break;
                case 40:
                    decodingKey = 190;
                    break;
                case 41:
                    decodingKey = 128;
                    break;
                case 42:
                    decodingKey = 69;
                    break;
                case 43:
                    decodingKey = 84;
                    break;
                case 44:
                    decodingKey = 34;
                    break;
                case 45:
                    decodingKey = 158;
                    break;
                case 46:
                    decodingKey = 66;
                    break;
                case 47:
                    decodingKey = 143;
                    break;
                case 48:
                    decodingKey = 228;
                    break;
                case 49:
                    decodingKey = 122;
                    break;
                case 50:
                    decodingKey = 43;
                    break;
                case 51:
                    decodingKey = 235;
                    break;
                case 52:
                    decodingKey = 130;
                    break;
                case 53:
                    decodingKey = 204;
                    break;
                case 54:
                    decodingKey = 251;
                    break;
                case 55:
                    decodingKey = 64;
                    break;
                case 56:
                    decodingKey = 175;
                    break;
                case 57:
                    decodingKey = 52;
                    break;
                case 58:
                    decodingKey = 150;
                    break;
                case 59:
                    decodingKey = 230;
                    break;
                case 60:
                    decodingKey = 118;
                    break;
                case 61:
                    decodingKey = 205;
                    break;
                case 62:
                    decodingKey = 36;
                    break;
                case 63:
                    decodingKey = 101;
                    break;
                case 64:
                    decodingKey = 218;
                    break;
                case 65:
                    decodingKey = 247;
                    break;
                case 66:
                    decodingKey = 207;
                    break;
                case 67:
                    decodingKey = 193;
                    break;
                case 68:
                    decodingKey = 90;
                    break;
                case 69:
                    decodingKey = 147;
                    break;
                case 70:
                    decodingKey = 74;
                    break;
                case 71:
                    decodingKey = 97;
                    break;
                case 72:
                    decodingKey = 6;
                    break;
                case 73:
                    decodingKey = 77;
                    break;
                case 74:
                    decodingKey = 237;
                    break;
                case 75:
                    decodingKey = 197;
                    break;
                case 76:
                    decodingKey = 18;
                    break;
                case 77:
                    decodingKey = 25;
                    break;
                case 78:
                    decodingKey = 62;
                    break;
                case 79:
                    decodingKey = 149;
                    break;
                case 80:
                    decodingKey = 28;
                    break;
                case 81:
                    decodingKey = 144;
                    break;
                case 82:
                    decodingKey = 135;
                    break;
                case 83:
                    decodingKey = 166;
                    break;
                case 84:
                    decodingKey = 113;
                    break;
                case 85:
                    decodingKey = 129;
                    break;
                case 86:
                    decodingKey = 68;
                    break;
                case 87:
                    decodingKey = 219;
                    break;
                case 88:
                    decodingKey = 225;
                    break;
                case 89:
                    decodingKey = 65;
                    break;
                case 90:
                    decodingKey = 134;
                    break;
                case 91:
                    decodingKey = 125;
                    break;
                case 92:
                    decodingKey = 46;
                    break;
                case 93:
                    decodingKey = 163;
                    break;
                case 94:
                    decodingKey = 11;
                    break;
                case 95:
                    decodingKey = 233;
                    break;
                case 96:
                    decodingKey = 249;
                    break;
                case 97:
                    decodingKey = 241;
                    break;
                case 98:
                    decodingKey = 95;
                    break;
                case 99:
                    decodingKey = 45;
                    break;
                case 100:
                    decodingKey = 71;
                    break;
                case 101:
                    decodingKey = 42;
                    break;
                case 102:
                    decodingKey = 21;
                    break;
                case 103:
                    decodingKey = 124;
                    break;
                case 104:
                    decodingKey = 58;
                    break;
                case 105:
                    decodingKey = 138;
                    break;
                case 106:
                    decodingKey = 250;
                    break;
                case 107:
                    decodingKey = 79;
                    break;
                case 108:
                    decodingKey = 59;
                    break;
                case 109:
                    decodingKey = 252;
                    break;
                case 110:
                    decodingKey = 8;
                    break;
                case 111:
                    decodingKey = 136;
                    break;
                case 112:
                    decodingKey = 88;
                    break;
                case 113:
                    decodingKey = 198;
                    break;
                case 114:
                    decodingKey = 50;
                    break;
                case 115:
                    decodingKey = 32;
                    break;
                case 116:
                    decodingKey = 167;
                    break;
                case 117:
                    decodingKey = 145;
                    break;
                case 118:
                    decodingKey = 17;
                    break;
                case 119:
                    decodingKey = 100;
                    break;
                case 120:
                    decodingKey = 188;
                    break;
                case 121:
                    decodingKey = 81;
                    break;
                case 122:
                    decodingKey = 157;
                    break;
                case 123:
                    decodingKey = 253;
                    break;
                case 124:
                    decodingKey = 211;
                    break;
                case 125:
                    decodingKey = 137;
                    break;
                case 126:
                    decodingKey = 51;
                    break;
                case 127:
                    decodingKey = 246;
                    break;
                case 128:
                    decodingKey = 85;
                    break;
                case 129:
                    decodingKey = 203;
                    break;
                case 130:
                    decodingKey = 53;
                    break;
                case 131:
                    decodingKey = 47;
                    break;
                case 132:
                    decodingKey = 208;
                    break;
                case 133:
                    decodingKey = 180;
                    break;
                case 134:
                    decodingKey = 133;
                    break;
                case 135:
                    decodingKey = 206;
                    break;
                case 136:
                    decodingKey = 216;
                    break;
                case 137:
                    decodingKey = 41;
                    break;
                case 138:
                    decodingKey = 183;
                    break;
                case 139:
                    decodingKey = 60;
                    break;
                case 140:
                    decodingKey = 232;
                    break;
                case 141:
                    decodingKey = 114;
                    break;
                case 142:
                    decodingKey = 245;
                    break;
                case 143:
                    decodingKey = 99;
                    break;
                case 144:
                    decodingKey = 2;
                    break;
                case 145:
                    decodingKey = 141;
                    break;
                case 146:
                    decodingKey = 221;
                    break;
                case 147:
                    decodingKey = 35;
                    break;
                case 148:
                    decodingKey = 126;
                    break;
                case 149:
                    decodingKey = 94;
                    break;
                case 150:
                    decodingKey = 179;
                    break;
                case 151:
                    decodingKey = 109;
                    break;
                case 152:
                    decodingKey = 106;
                    break;
                case 153:
                    decodingKey = 75;
                    break;
                case 154:
                    decodingKey = 146;
                    break;
                case 155:
                    decodingKey = 213;
                    break;
                case 156:
                    decodingKey = 16;
                    break;
                case 157:
                    decodingKey = 61;
                    break;
                case 158:
                    decodingKey = 104;
                    break;
                case 159:
                    decodingKey = 174;
                    break;
                case 160:
                    decodingKey = 191;
                    break;
                case 161:
                    decodingKey = 115;
                    break;
                case 162:
                    decodingKey = 82;
                    break;
                case 163:
                    decodingKey = 171;
                    break;
                case 164:
                    decodingKey = 229;
                    break;
                case 165:
                    decodingKey = 231;
                    break;
                case 166:
                    decodingKey = 140;
                    break;
                case 167:
                    decodingKey = 142;
                    break;
                case 168:
                    decodingKey = 67;
                    break;
                case 169:
                    decodingKey = 177;
                    break;
                case 170:
                    decodingKey = 151;
                    break;
                case 171:
                    decodingKey = 55;
                    break;
                case 172:
                    decodingKey = 127;
                    break;
                case 173:
                    decodingKey = 160;
                    break;
                case 174:
                    decodingKey = 10;
                    break;
                case 175:
                    decodingKey = 39;
                    break;
                case 176:
                    decodingKey = 234;
                    break;
                case 177:
                    decodingKey = 0;
                    break;
                case 178:
                    decodingKey = 105;
                    break;
                case 179:
                    decodingKey = 224;
                    break;
                case 180:
                    decodingKey = 222;
                    break;
                case 181:
                    decodingKey = 182;
                    break;
                case 182:
                    decodingKey = 76;
                    break;
                case 183:
                    decodingKey = 132;
                    break;
                case 184:
                    decodingKey = 161;
                    break;
                case 185:
                    decodingKey = 108;
                    break;
                case 186:
                    decodingKey = 164;
                    break;
                case 187:
                    decodingKey = 23;
                    break;
                case 188:
                    decodingKey = 169;
                    break;
                case 189:
                    decodingKey = 220;
                    break;
                case 190:
                    decodingKey = 238;
                    break;
                case 191:
                    decodingKey = 80;
                    break;
                case 192:
                    decodingKey = 40;
                    break;
                case 193:
                    decodingKey = 22;
                    break;
                case 194:
                    decodingKey = 70;
                    break;
                case 195:
                    decodingKey = 155;
                    break;
                case 196:
                    decodingKey = 210;
                    break;
                case 197:
                    decodingKey = 200;
                    break;
                case 198:
                    decodingKey = 240;
                    break;
                case 199:
                    decodingKey = 202;
                    break;
                case 200:
                    decodingKey = 7;
                    break;
                case 201:
                    decodingKey = 87;
                    break;
                case 202:
                    decodingKey = 117;
                    break;
                case 203:
                    decodingKey = 172;
                    break;
                case 204:
                    decodingKey = 120;
                    break;
                case 205:
                    decodingKey = 254;
                    break;
                case 206:
                    decodingKey = 91;
                    break;
                case 207:
                    decodingKey = 217;
                    break;
                case 208:
                    decodingKey = 192;
                    break;
                case 209:
                    decodingKey = 170;
                    break;
                case 210:
                    decodingKey = 27;
                    break;
                case 211:
                    decodingKey = 121;
                    break;
                case 212:
                    decodingKey = 15;
                    break;
                case 213:
                    decodingKey = 162;
                    break;
                case 214:
                    decodingKey = 154;
                    break;
                case 215:
                    decodingKey = 214;
                    break;
                case 216:
                    decodingKey = 148;
                    break;
                case 217:
                    decodingKey = 244;
                    break;
                case 218:
                    decodingKey = 89;
                    break;
                case 219:
                    decodingKey = 223;
                    break;
                case 220:
                    decodingKey = 227;
                    break;
                case 221:
                    decodingKey = 63;
                    break;
                case 222:
                    decodingKey = 199;
                    break;
                case 223:
                    decodingKey = 123;
                    break;
                case 224:
                    decodingKey = 92;
                    break;
                case 225:
                    decodingKey = 13;
                    break;
                case 226:
                    decodingKey = 178;
                    break;
                case 227:
                    decodingKey = 209;
                    break;
                case 228:
                    decodingKey = 33;
                    break;
                case 229:
                    decodingKey = 49;
                    break;
                case 230:
                    decodingKey = 173;
                    break;
                case 231:
                    decodingKey = 156;
                    break;
                case 232:
                    decodingKey = 37;
                    break;
                case 233:
                    decodingKey = 215;
                    break;
                case 234:
                    decodingKey = 236;
                    break;
                case 235:
                    decodingKey = 3;
                    break;
                case 236:
                    decodingKey = 189;
                    break;
                case 237:
                    decodingKey = 110;
                    break;
                case 238:
                    decodingKey = 44;
                    break;
                case 239:
                    decodingKey = 56;
                    break;
                case 240:
                    decodingKey = 93;
                    break;
                case 241:
                    decodingKey = 20;
                    break;
                case 242:
                    decodingKey = 185;
                    break;
                case 243:
                    decodingKey = 116;
                    break;
                case 244:
                    decodingKey = 26;
                    break;
                case 245:
                    decodingKey = 165;
                    break;
                case 246:
                    decodingKey = 242;
                    break;
                case 247:
                    decodingKey = 38;
                    break;
                case 248:
                    decodingKey = 168;
                    break;
                case 249:
                    decodingKey = 181;
                    break;
                case 250:
                    decodingKey = 201;
                    break;
                case 251:
                    decodingKey = 72;
                    break;
                case 252:
                    decodingKey = 24;
                    break;
                case 253:
                    decodingKey = 30;
                    break;
                case 254:
                    decodingKey = 96;
                    break;
                default:
                    decodingKey = 119;
            }
            int key = decodingKey;
            // The low byte of seed minus the key, wrapped into 0 to 255, starts the key for even
            // positions; e.g. a low byte of 10 with a key of 30 gives -20, corrected to 236.
            int evenKey = (seed & 255) - key;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The second byte of seed gives the odd-position key in the same way; masking with
            // 0xffff first means a negative seed contributes only its low 16 bits.
            int oddKey = ((seed & '\uffff') >>> 8) - key;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Each character is XORed with its parity's current key, which is then rotated right
            // by 3 within 8 bits and mixed with the just-decoded character, e.g. 236 rotates to
            // 157. Because each key depends on earlier output of the same parity, characters have
            // to be processed left to right.
            for (int i = 0; i < chars.length; ++i) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 255;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 255;
                }
            }
            // intern() makes every later call for this index return the same String instance,
            // equal by reference to any other interned copy of that text.
            decodedStrings[index] = (new String(chars)).intern();
        }
        return decodedStrings[index];
    }
}
