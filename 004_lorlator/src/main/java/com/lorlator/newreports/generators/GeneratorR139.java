/*
 * Builds a competency validation report with one row per user, job profile, competency and module.
 * `generate` reads the report options and loads the dynamic attribute columns into instance
 * fields, then writes the header and criteria. It queries DTOs and passes them to `writeRows`,
 * which walks them in query order and cuts a section whenever the user or job profile changes. For
 * each DTO it resolves the requirement status and filters by status and date, and it records in
 * `previousRows` the latest status per row key. `writeSection` then keeps only rows matching that
 * latest status, strips two helper columns and inserts the section's pass flag. Column positions
 * and attribute lists live in fields, so each instance serves one `generate` call.
 */
package com.lorlator.newreports.generators;

import com.google.common.base.Optional;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Table;
import com.lorlator.objects.ObjectType;
import com.lorlator.hierarchy.Clock;
import com.lorlator.db.RowProcessor;
import com.lorlator.graph.SqlQuery;
import com.lorlator.graph.SqlBuilder;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.manager.CompetencyDrillDownData;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.permission.JobProfilePermissions;
import com.lorlator.appl.permission.UserPermissions;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.report.wizard.criteria.UserAttr;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.appl.user.UserAccessResolver;
import com.lorlator.core.ContextManager;
import com.lorlator.core.equivalency.CompetencyLookup;
import com.lorlator.core.maintenance.EnrollmentService;
import com.lorlator.core.maintenance.EnrollmentRecord;
import com.lorlator.dao.appl.catalog.cache.CacheUtils;
import com.lorlator.dao.appl.drilldown.CompetencyEntryLoader;
import com.lorlator.dao.competency.GrantQueryDao;
import com.lorlator.dao.competency.ApplicationDao;
import com.lorlator.dao.transcript.EntryQuery;
import com.lorlator.database.QueryExecutor;
import com.lorlator.labels.YesNoLabel;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.selection.RequirementAssignment;
import com.lorlator.selection.requirement.SelectionType;
import com.lorlator.selection.AttributeValue;
import com.lorlator.tx.comp.CompetencyDates;
import com.lorlator.util.EKPDate;
import com.lorlator.util.BooleanText;
import com.lorlator.util.DateRange;
import com.lorlator.util.SqlText;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.catalog.attributes.AttributeLoader;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;

public final class GeneratorR139 implements ReportGenerator {
    /**
     * Count of leading cells, excluding dynamic attributes, that fixes where the pass-flag column
     * and both helper columns sit in each row.
     */
    private static final int NUM_DTO_FIELDS = 8;

    /**
     * Receives header, criteria and rows in that order; `generate` always closes it through
     * `finish` once row writing ends.
     */
    private final OutputFormatter outputFormatter;

    // Positions of the two helper columns that are removed before a row is written;
    // they move right by the number of dynamic attribute columns.
    private int keyColumnIndex = NUM_DTO_FIELDS + 8;

    /**
     * Always one cell to the right of `keyColumnIndex`, holding the numeric status code as text;
     * `generate` shifts both by the same attribute count.
     */
    private int statusCodeColumnIndex = NUM_DTO_FIELDS + 9;

    private static final String EMPTY_TEXT = "";

    private static final String PRELOADED_TEXT;

    /**
     * Set at the start of `generate` and read by every later method for labels and locale, so
     * nothing else may run before it.
     */
    private ResourceBundle messages;

    /**
     * Filled by `AttributeLoader` in `generate`: each list fixes the order of its dynamic columns,
     * and each map holds display text keyed by owner ids joined with the attribute id.
     */
    private List<DynamicAttribute> assignmentTypeAttributes = new ArrayList<>();
    private Map<String, String> assignmentTypeValues = new HashMap<>();
    private List<DynamicAttribute> moduleAttributes = new ArrayList<>();
    private Map<String, String> moduleValues = new HashMap<>();
    private List<DynamicAttribute> jobProfileAttributes = new ArrayList<>();
    private Map<String, String> jobProfileValues = new HashMap<>();
    private List<DynamicAttribute> competencyAttributes = new ArrayList<>();
    private Map<String, String> competencyValues = new HashMap<>();

    /**
     * Encoded entries, filled by the static block, and a cache of the same length that `decrypt`
     * fills lazily, one slot per entry.
     */
    private static final String[] ENCODED_STRINGS;
    private static final String[] DECODED_STRINGS;

    // Unpacks the encoded string table used by decrypt(int, int).
    static {
        String[] strings = new String[186];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // The first chunk length comes from this literal; each later one is read from the
        // character just after the previous chunk.
        char chunkLength = '\n';
        int offset = -1;
        chunks: while (true) {
            // The salt seeds the per-character key for the current packed text; the second text
            // uses 65 instead.
            int salt = 74;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                int currentPass = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int position = 0;
                int limit = charCount;
                char[] target = chars;
                int key = salt;
                int checkEnd;
                // A chunk of zero or one characters skips the transform and is stored as it
                // stands.
                if (charCount <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        int end = limit;
                        if (end <= position) {
                            // Interning lets equal decoded strings share one instance across the
                            // table.
                            String decoded = new String(target).intern();
                            switch (currentPass) {
                                case 0:
                                    strings[count++] = decoded;
                                    // Moves past the stored chunk; while text remains, the
                                    // character at the new offset becomes the next chunk length.
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    // The tables are published before `PRELOADED_TEXT` is decoded,
                                    // because `decrypt` reads both arrays and would fail if they
                                    // were still unset.
                                    ENCODED_STRINGS = strings;
                                    DECODED_STRINGS = new String[186];
                                    PRELOADED_TEXT = decrypt(3312, 4140);
                                    break chunks;
                                default:
                                    strings[count++] = decoded;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue chunks;
                                    }
                                    // When the first packed text runs out, decoding switches to a
                                    // second one with its own chunk length and salt, and pass 0
                                    // marks it as the final pass.
                                    packed = "";
                                    packedLength = ""
                                            .length();
                                    chunkLength = '\t';
                                    offset = -1;
                                    break;
                            }
                            salt = 65;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            pass = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int mask = key;
                    char[] buffer = target;
                    int index = position;
                    while (true) {
                        char[] out = buffer;
                        int at = index;
                        int xorKey = mask;
                        char current = buffer[index];
                        int round;
                        // Each character is XORed with the salt combined with one of seven
                        // constants picked by its position modulo 7, so the same character decodes
                        // differently at different positions.
                        switch (position % 7) {
                            case 0:
                                round = 213;
                                break;
                            case 1:
                                round = 112;
                                break;
                            case 2:
                                round = 179;
                                break;
                            case 3:
                                round = 82;
                                break;
                            case 4:
                                round = 147;
                                break;
                            case 5:
                                round = 138;
                                break;
                            default:
                                round = 85;
                                break;
                        }
                        out[at] = (char) (current ^ (xorKey ^ round));
                        position++;
                        // The salt is never zero, so the inner loop always exits after one
                        // character and control returns to the end-of-chunk check.
                        if (key != 0) {
                            checkEnd = 1;
                            break;
                        }
                        mask = key;
                        buffer = target;
                        index = key;
                    }
                }
            }
        }
    }

    /**
     * The formatter is the only dependency injected; everything else is looked up from the report
     * context during `generate`.
     */
    public GeneratorR139(OutputFormatter outputFormatter) {
        this.outputFormatter = outputFormatter;
    }

    @Override
    public void generate(ReportContext reportContext) throws SQLException, ReportWizardException {
        // Academic years, statuses and the history flag come from the raw request, while ids come
        // through `ReportOptionsKey.getValues`.
        HttpServletRequest request = reportContext.getRequest();

        messages = reportContext.getResourceBundle();

        ContextManager cm = ContextManager.getInstance();
        Connection conn = reportContext.getConnection();

        final Set<String> competencyIds = ReportOptionsKey.COMPETENCY.getValues(reportContext);
        final Set<String> jobProfileIds = ReportOptionsKey.JOB_PROFILE.getValues(reportContext);

        final Set<String> courseIds = ReportOptionsKey.COURSE.getValues(reportContext);
        final Set<String> userIds = ReportOptionsKey.USER.getValues(reportContext);

        final Set<String> academicYears = Utility.getValues(ReportOptionsKey.ACADEMIC_YEAR.toString(), request);
        final Set<String> statuses = Utility.getValues(ReportOptionsKey.STATUS.toString(), request);

        // The requirement due bound uses the end of the chosen day, but the course due bound uses
        // `getTimestamp` like the created-from bounds.
        final Timestamp reqCreatedOnOrAfter
                = EKPDate.getTimestamp(ReportOptionsKey.REQUIREMENT_CREATED_FROM.toString(), request, reportContext.getCalendarFactory());
        final Timestamp reqDueOnOrBefore
                = EKPDate.getDayEndTimestamp(ReportOptionsKey.REQUIREMENT_DUE_TO.toString(), request, reportContext.getCalendarFactory());

        final Timestamp courseCreatedOnOrAfter
                = EKPDate.getTimestamp(ReportOptionsKey.COURSE_CREATED_FROM.toString(), request, reportContext.getCalendarFactory());
        final Timestamp courseDueOnOrBefore
                = EKPDate.getTimestamp(ReportOptionsKey.COURSE_DUE_TO.toString(), request, reportContext.getCalendarFactory());

        final boolean includeModulesWithoutUpdateHistory =
                BooleanText.isTrue(Utility.getValue(ReportOptionsKey.INCLUDE_WITHOUT_HISTORY.toString(), reportContext.getRequest()));

        // Limits users to active accounts; `queryDtos` applies this filter only when no explicit
        // user ids were chosen.
        final UserPermissions userPerms = (UserPermissions) ObjectType.VISIBLE_USER.createFilter();
        userPerms.setAccountState(UserStatus.ACTIVE);

        final JobProfilePermissions jobProfilePerms = (JobProfilePermissions) ObjectType.JOB_PROFILE.createFilter();

        // Each user attribute must be set up before `buildRow` calls `db2CellValue` on it.
        UserAttr.ATTR_1.setupDisplayValue(cm, conn);
        UserAttr.ATTR_2.setupDisplayValue(cm, conn);
        UserAttr.ATTR_3.setupDisplayValue(cm, conn);
        UserAttr.ATTR_4.setupDisplayValue(cm, conn);
        UserAttr.ATTR_5.setupDisplayValue(cm, conn);
        UserAttr.ATTR_6.setupDisplayValue(cm, conn);
        UserAttr.ATTR_7.setupDisplayValue(cm, conn);
        UserAttr.ATTR_8.setupDisplayValue(cm, conn);

        // These loads fill the instance lists and maps read later by `headerLabels` and
        // `buildRow`; a second `generate` call on the same instance would append to them again.
        AttributeLoader.load(reportContext, AttributeScope.MODULE, moduleAttributes, moduleValues);
        AttributeLoader.load(reportContext, AttributeScope.ASSIGNMENT_TYPE, assignmentTypeAttributes,
                assignmentTypeValues);
        AttributeLoader.load(reportContext, AttributeScope.JOB_PROFILE, jobProfileAttributes,
                jobProfileValues);
        AttributeLoader.load(reportContext, AttributeScope.COMPETENCY, competencyAttributes,
                competencyValues);

        // Module attributes are left out because their columns come after the helper columns. For
        // example, with 1 job profile, 2 assignment type and 0 competency attributes, the helper
        // columns move from 16 and 17 to 19 and 20.
        final int custAttrCount =
                jobProfileAttributes.size() + assignmentTypeAttributes.size() + competencyAttributes.size();
        // The shift is added to the current value, so running `generate` twice on one instance
        // would push the indices past the real helper columns.
        keyColumnIndex = keyColumnIndex + custAttrCount;
        statusCodeColumnIndex = statusCodeColumnIndex + custAttrCount;

        final String documentTitle = messages.getString(decrypt(3207, 17515));
        final String documentTitleCaption = messages.getString(decrypt(3302, 11300));
        final String documentSubtitle = messages.getString(decrypt(3129, 12386));

        // The header is written before the query runs, so it is built from the loaded attribute
        // lists, not from the data.
        outputFormatter.startReport(documentTitle, documentTitleCaption, documentSubtitle, headerLabels(reportContext));
        outputFormatter.writeCriteria(reportContext.getParameterSummary(decrypt(3272, -22630)));
        outputFormatter.beginRows();

        // DTOs come back in the order the query returns them; `writeRows` relies on that order to
        // group consecutive rows into sections.
        List<GeneratorR139DTO> dtos = queryDtos(Utility.buildExtendedParams(reportContext), competencyIds, jobProfileIds,
                courseIds, userIds, academicYears, reqCreatedOnOrAfter, reqDueOnOrBefore, userPerms,
                jobProfilePerms, includeModulesWithoutUpdateHistory, conn);
        // `finish` runs even when writing rows fails; an empty result still yields a finished
        // report holding only header and criteria.
        try {
            if (CollectionUtils.isNotEmpty(dtos)) {

                writeRows(reportContext, dtos, statuses, courseCreatedOnOrAfter, courseDueOnOrBefore, conn);
            }
        } finally {
            outputFormatter.finish();
        }
    }

    private void writeRows(ReportContext reportContext, List<GeneratorR139DTO> dtos, final Set<String> statuses,
                           final Timestamp courseCreatedOnOrAfter, final Timestamp courseDueOnOrBefore, Connection conn) {

        // Rows are grouped into sections per user and job profile, and `rows` collects the current
        // section until `writeSection` flushes it.
        Locale viewerLocale = reportContext.getLocale();

        final ContextManager cm = ContextManager.getInstance();
        // `now` is in the site time zone and is used for overdue checks both here and in
        // `recordStatus`.
        final Timestamp now = Clock.toTimeZone(Clock.now(), cm.getTimeZone());

        Map<String, Integer> validationLevelMap = new HashMap<>();
        Map<String, Integer> validationCountMap = new HashMap<>();
        Map<String, Map<String, RequirementAssignment>> requirementMaps = new HashMap<>();

        // A null previous user makes the first DTO trigger a flush of the still-empty section,
        // which writes nothing.
        String prevUserId = null;
        String prevJobProfileId = null;
        boolean historyPassed = true;
        String prevHasHistory = "";

        List<List<CellValue>> rows = new ArrayList<>();
        // Maps each row key to the single latest status code and timestamp seen for it;
        // `writeSection` uses it to drop outdated rows.
        Map<String, Map<Integer, Timestamp>> previousRows = new HashMap<>();
        // Caches resolved completion dates per user, job profile and competency; null results are
        // not cached and are resolved again.
        Map<String, Timestamp> rowTimestamps = new HashMap<>();
        final Set<String> userIds = dtos.stream().map(GeneratorR139DTO::getUserId).collect(Collectors.toSet());
        final List users = new ArrayList<>(cm.getUserManager().getUsers(conn, userIds).values());

        final Set<String> competencyIds = dtos.stream().map(GeneratorR139DTO::getCompetencyId).collect(Collectors.toSet());
        CompetencyEntryLoader competencyLoader =
                new CompetencyEntryLoader(cm, conn, reportContext.getCurrentUser());
        final Timestamp loadTime = Clock.now();
        final Multimap<String, CompetencyDrillDownData> competencyDrillDownDataMap = ArrayListMultimap.create();

        // Drill-down data is loaded in batches of 200 users, and all batches are merged into one
        // multimap keyed by user id.
        for (List subUsers : (List<List>) Lists.partition(users, 200)) {
            competencyDrillDownDataMap.putAll(competencyLoader.load(subUsers,
                    Optional.of(competencyIds), loadTime));
        }

        // Collects competencies for which at least one DTO has no completion date but does have a
        // due date; `recordStatus` treats those competencies differently.
        Set<String> pendingCompetencyIds = dtos.stream()
                .filter(GeneratorR139::hasPendingCompletionDate)
                .map(GeneratorR139DTO::getCompetencyId)
                .collect(Collectors.toSet());

        final Map<String, Map<String, AttributeValue>> competencyAttributeValues =
                ApplicationDao.loadValidationValues(conn);
        // Both maps accumulate across all user batches and are passed to
        // `loadRequirementAssignments` for every DTO.
        final Map requirementAchievements = new HashMap<>();
        final Map loadedAchievementValues = new HashMap<>();
        // Per batch of 100 users, this resolves each user's equivalency targets and builds a
        // lookup from target id to that user's transcript index. It then resolves every enrollment
        // record of the report's competencies against the achievements loaded so far.
        for (List<String> subUserIds : ListUtils.partition(new ArrayList<>(userIds), 100)) {
            final Multimap<String, String> userTargets =
                    new UserAccessResolver(cm, conn).resolve(subUserIds, true);
            final Set<String> targetIds = new HashSet<>(userTargets.values());
            final Map<String, TranscriptIndex> transcriptIndexes =
                    subUserIds.stream().collect(Collectors.toMap(Function.identity(), new EntryQuery(cm, conn)::loadIndex));
            final ImmutableMultimap targets = ImmutableMultimap.copyOf(new PermittedObjectPool(cm, conn, null).getMultimap(
                    ObjectType.EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE, Lists.newArrayList(targetIds)));
            final Map catalogTable = new CacheUtils(cm, conn).loadAll();

            CompetencyLookup equivalencyLookup =
                    new CompetencyLookup(indexByTarget(transcriptIndexes, userTargets),
                            targets, catalogTable);

            EnrollmentService srv = new EnrollmentService(cm, conn, cm.getSite(), LoggerFactory.getLogger());
            // Achievement lookups add up across batches, so later batches resolve against the
            // users of all earlier batches as well.
            loadedAchievementValues.putAll(new GrantQueryDao(conn).loadLookups(new HashSet<>(), new HashSet<>(subUserIds)));
            // The same competency records are loaded and resolved again in every batch; `putAll`
            // lets results for equal keys from later batches replace earlier ones.
            for (EnrollmentRecord enrollmentRecord : srv.loadRecords(competencyIds)) {
                requirementAchievements.putAll(
                        equivalencyLookup.resolve(enrollmentRecord, loadedAchievementValues));
            }
        }

        for (GeneratorR139DTO dto : dtos) {

            // Takes the first drill-down entry for this user whose competency matches; absent data
            // leaves the course completion date null.
            java.util.Optional<CompetencyDrillDownData> competencyDrillDownData =
                    competencyDrillDownDataMap.get(dto.getUserId()).stream()
                            .filter(data -> data.getCompetencyId().equals(dto.getCompetencyId())).findFirst();

            // Keys are built by plain concatenation with no separator. For example, user "u1",
            // profile "p1" and competency "c1" give "u1p1c1".
            final String completionDateKey =
                    String.join("", dto.getUserId(), dto.getJobProfileId(), dto.getCompetencyId());
            Timestamp completionDate;
            if (rowTimestamps.containsKey(completionDateKey)) {
                completionDate = rowTimestamps.get(completionDateKey);
            } else {
                completionDate = resolveTimestamp(competencyDrillDownData, dto, competencyAttributeValues);
                if (completionDate != null) {
                    rowTimestamps.put(completionDateKey, completionDate);
                }
            }
            // The same string is written into the key helper cell by `buildRow`, which is how
            // `isLatestRow` links a row back to `previousRows`.
            final String previousRowsKey = String.join("", completionDateKey, dto.getModuleId());


            // The validation level is overwritten by every DTO of the job profile, so the last one
            // read wins.
            putIfNotNull(validationLevelMap, dto.getJobProfileId(), dto.getValidationLevel());

            // A change of user flushes the finished section and also resets the success counts,
            // which a change of job profile alone does not.
            if ((!Objects.equals(dto.getUserId(), prevUserId))) {
                writeSection(viewerLocale, rows, historyPassed, previousRows);

                historyPassed = true;
                rows.clear();
                validationCountMap.clear();
                prevJobProfileId = dto.getJobProfileId();
                prevUserId = dto.getUserId();
                prevHasHistory = dto.getHistoryFlag();
            }

            // A new job profile within the same user flushes the section but keeps the counts, so
            // counts for a repeated profile continue.
            if (!Objects.equals(dto.getJobProfileId(), prevJobProfileId)) {
                writeSection(viewerLocale, rows, historyPassed, previousRows);

                historyPassed = true;
                rows.clear();
                prevJobProfileId = dto.getJobProfileId();
                prevHasHistory = dto.getHistoryFlag();
            }


            // Rows with history require every row to pass. Otherwise passes are counted per job
            // profile and compared with the minimum: with level 2, results pass, fail, pass give
            // counts 1, 1, 2 and the flag false, false, true.
            if (BooleanText.isTrue(dto.getHistoryFlag())) {
                historyPassed = historyPassed && dto.isPassed();
            } else {
                int successCount = validationCountMap.getOrDefault(dto.getJobProfileId(), 0);
                if (dto.isPassed()) {
                    successCount++;
                }
                putIfNotNull(validationCountMap, dto.getJobProfileId(), successCount);
                Integer minSuccesses = validationLevelMap.get(dto.getJobProfileId());
                if (minSuccesses != null) {
                    // This assignment replaces the flag rather than combining it, so a later count
                    // that reaches the level clears an earlier failure.
                    historyPassed = (successCount >= minSuccesses);
                }
            }

            final String mapKey = String.join("", dto.getUserId(), dto.getJobProfileId());
            // Requirement assignments are loaded once per user and job profile pair; an empty
            // result is not stored, so the load repeats for the next DTO of that pair.
            Map<String, RequirementAssignment> userRequirementsMap =
                    requirementMaps.getOrDefault(mapKey, new HashMap<>());
            if (userRequirementsMap.isEmpty()) {
                List<RequirementAssignment> completionReqs =
                        ApplicationDao.loadRequirementAssignments(reportContext.getConnection(), dto.getUserId(),
                                dto.getJobProfileId(), requirementAchievements, loadedAchievementValues);
                if (!completionReqs.isEmpty()) {
                    // `Collectors.toMap` throws if two assignments share a competency-and-module
                    // key.
                    Map<String, RequirementAssignment> requirementAssignmentMap =
                            completionReqs.stream().collect(
                                    Collectors.toMap(GeneratorR139::keyOf,
                                            Function.identity()));
                    requirementMaps.put(mapKey, requirementAssignmentMap);
                    userRequirementsMap.putAll(requirementAssignmentMap);
                }
            }
            // The lookup key matches `keyOf`, that is competency id followed by module id.
            final RequirementAssignment reqAssignment =
                    userRequirementsMap.get(String.join("", dto.getCompetencyId(),
                            dto.getModuleId()));
            String statusText = "";
            Date unassignedDate = null;
            // Without a matching assignment the status text stays empty and the unassigned date
            // stays null, and the status and date filters below are not applied.
            if (reqAssignment != null) {
                Date statusDate = reqAssignment.getStatusDate();
                boolean requirementMet = reqAssignment.isCompleted();

                // A met requirement marks the DTO as completed elsewhere and moves its status,
                // completion time and status time to the assignment's status date.
                if (requirementMet) {
                    dto.setCompletedElsewhere(true);
                    unassignedDate = statusDate;
                    dto.setStatus(CourseStatus.COMPLETED);
                    if (reqAssignment.getStatusDate() != null) {

                        dto.setCompletedOn(new Timestamp(reqAssignment.getStatusDate().getTime()));
                        dto.setStatusUpdatedOn(new Timestamp(reqAssignment.getStatusDate().getTime()));
                    }

                    statusText = messages.getString(decrypt(3257, -3757)).toUpperCase(viewerLocale);
                } else if (CourseStatus.isValidCode(reqAssignment.getStatusCode())) {
                    statusText =
                            CourseStatus.fromCode(reqAssignment.getStatusCode()).getLabel().localize(
                                    viewerLocale).toUpperCase();
                    unassignedDate = statusDate;
                } else if (CourseStatus.isInProgress(dto.getStatus()) && dto.getUnassignedOn() != null) {
                    unassignedDate = new Date(dto.getUnassignedOn().getTime());
                }

                // For any known status the text is rebuilt from the DTO's status here, replacing
                // text set by the branches above; in-progress rows past their due date get the
                // overdue text instead.
                if ((dto.getStatus() != CourseStatus.UNKNOWN)) {
                    statusText = dto.getStatus().getLabel().localize(viewerLocale).toUpperCase();

                    if ((CourseStatus.isInProgress(dto.getStatus()))) {
                        if ((null != dto.getDueOn() && now.after(dto.getDueOn()))) {
                            statusText =
                                    messages.getString(decrypt(3203, -27255)).toUpperCase(viewerLocale);
                        } else if (dto.isCompletedElsewhere()) {
                            statusText = messages.getString(decrypt(3257, -3757)).toUpperCase(viewerLocale);
                        }
                    }
                } else {
                    // An unknown status clears both unassigned values, so the date filter below
                    // never drops such a row.
                    dto.setUnassignedOn((Timestamp) null);
                    unassignedDate = null;
                }


                DateRange dates = new DateRange<>(courseCreatedOnOrAfter, courseDueOnOrBefore);

                // A row is dropped when statuses were chosen and its upper-cased text is not among
                // them, or when it has an unassigned date outside the course date range. Dropped
                // rows are neither recorded nor built.
                if (((CollectionUtils.isNotEmpty(statuses) && (!statuses.contains(statusText))) || ((null != unassignedDate) && (!dates.contains(new Timestamp(unassignedDate.getTime())))))) {
                    continue;
                }
            }

            // Recording must come before the row is added, because `writeSection` keeps only rows
            // whose key and status appear in `previousRows`.
            recordStatus(dto, previousRows, competencyIds, pendingCompetencyIds, previousRowsKey, now);


            rows.add(buildRow(reportContext, dto, completionDate, statusText, unassignedDate, previousRowsKey));
        }

        // After the loop, a last section whose first row had no history must also meet the count
        // threshold. `prevHasHistory` reflects only the first DTO of that section.
        if ((prevJobProfileId != null && BooleanText.isFalse(prevHasHistory))) {
            historyPassed = historyPassed &&
                    validationCountMap.get(prevJobProfileId) >= validationLevelMap.get(prevJobProfileId);
        }

        // An empty final section writes nothing, since every earlier section was already flushed
        // on the change.
        if (!rows.isEmpty()) {
            writeSection(viewerLocale, rows, historyPassed, previousRows);
        }
    }

    /**
     * Maps every equivalency target id to the transcript index of the user who owns it; when two
     * users share a target, whichever comes later in the map's iteration order wins.
     */
    private Map<String, TranscriptIndex> indexByTarget(
            Map<String, TranscriptIndex> transcriptIndexes,
            Multimap<String, String> userTargets) {
        Map<String, TranscriptIndex> targetIndex = new HashMap<>();
        transcriptIndexes.forEach((userId, index) -> putTargets(userTargets, targetIndex, userId, index));
        return targetIndex;
    }

    private static void putTargets(Multimap<String, String> userTargets, Map<String, TranscriptIndex> targetIndex, String userId, TranscriptIndex index) {
        userTargets.get(userId).forEach(targetId -> targetIndex.put(targetId, index));
    }

    /**
     * The pass flag goes in after the helper columns are removed, at `NUM_DTO_FIELDS` plus the job
     * profile and assignment type attribute counts, which is just before the assigned-on date. The
     * whole section gets the one flag value.
     */
    private void writeSection(Locale viewerLocale, List<List<CellValue>> reducedRows, boolean historyPassed, Map<String, Map<Integer, Timestamp>> previousRows) {
        List<List<CellValue>> rows = filterNewRows(viewerLocale, reducedRows, previousRows);

        for (List<CellValue> row : rows) {
            row.add(NUM_DTO_FIELDS + jobProfileAttributes.size() + assignmentTypeAttributes.size(),
                    CellFactory.text(new YesNoLabel(historyPassed).localize(viewerLocale)));
            outputFormatter.writeRow(row.toArray(new CellValue[0]));
        }
    }

    /**
     * `handledKeys` is fresh per call, so duplicates are dropped within a section only. The filter
     * runs before `peek`, so only kept rows lose their helper columns, and `isLatestRow` still
     * reads them in place.
     */
    private List<List<CellValue>> filterNewRows(Locale viewerLocale, List<List<CellValue>> reducedRows, Map<String, Map<Integer, Timestamp>> previousRows) {
        Set<String> handledKeys = new HashSet<>();

        return reducedRows.stream()
                .filter(row -> isLatestRow(viewerLocale, previousRows, handledKeys, row))
                .peek(this::removeKeyColumns)
                .collect(Collectors.toList());
    }

    /**
     * The labels follow the order of `buildRow` after helper removal and pass-flag insertion. Nine
     * labels sit between the assignment type and competency attributes, matching the flag cell
     * plus eight DTO cells.
     */
    private String[] headerLabels(ReportContext reportContext) {
        List<String> headerLabels = new ArrayList<>();

        headerLabels.add(messages.getString(decrypt(3313, -27085)));
        headerLabels.add(messages.getString(decrypt(3086, 19111)));
        headerLabels.add(messages.getString(decrypt(3217, 26625)));
        headerLabels.add(messages.getString(decrypt(3248, 2807)));
        headerLabels.add(messages.getString(decrypt(3241, 4139)));
        headerLabels.add(messages.getString(decrypt(3254, 26223)));
        headerLabels.add(messages.getString(decrypt(3251, 16954)));
        for (DynamicAttribute dynamicAttribute : jobProfileAttributes) {
            headerLabels.add(dynamicAttribute.localize(messages.getLocale()));
        }
        headerLabels.add(messages.getString(decrypt(3297, 1249)));
        for (DynamicAttribute dynamicAttribute : assignmentTypeAttributes) {
            headerLabels.add(dynamicAttribute.localize(messages.getLocale()));
        }
        headerLabels.add(messages.getString(decrypt(3315, -1492)));
        headerLabels.add(messages.getString(decrypt(3286, 21256)));
        headerLabels.add(messages.getString(decrypt(3077, 15206)));
        headerLabels.add(messages.getString(decrypt(3102, -32709)));
        headerLabels.add(messages.getString(decrypt(3229, 32570)));
        headerLabels.add(messages.getString(decrypt(3323, 27735)));
        headerLabels.add(messages.getString(decrypt(3220, 8840)));
        headerLabels.add(messages.getString(decrypt(3213, -25455)));
        headerLabels.add(messages.getString(decrypt(3082, 13848)));
        for (DynamicAttribute dynamicAttribute : competencyAttributes) {
            headerLabels.add(dynamicAttribute.localize(messages.getLocale()));
        }
        headerLabels.add(messages.getString(decrypt(3087, -6340)));
        headerLabels.add(messages.getString(decrypt(3221, -14567)));
        headerLabels.add(messages.getString(decrypt(3230, -6889)));
        headerLabels.add(messages.getString(decrypt(3324, 8618)));
        headerLabels.add(messages.getString(decrypt(3116, 15716)));
        headerLabels.add(messages.getString(decrypt(3256, -27215)));
        // This optional label must follow the same configuration check as the matching cell in
        // `buildRow`, or every later column shifts by one.
        if (reportContext.getConfiguration().showsCompletedElsewhere()) {
            headerLabels.add(messages.getString(decrypt(3131, 19374)));
        }
        headerLabels.add(messages.getString(decrypt(3205, 16052)));
        headerLabels.add(messages.getString(decrypt(3201, -12042)));
        headerLabels.add(messages.getString(decrypt(3249, -19108)));
        headerLabels.add(messages.getString(decrypt(3090, -9053)));
        headerLabels.add(messages.getString(decrypt(3072, -640)));
        headerLabels.add(messages.getString(decrypt(3226, 14086)));
        headerLabels.add(messages.getString(decrypt(3124, 8299)));
        headerLabels.add(messages.getString(decrypt(3261, -7010)));
        headerLabels.add(messages.getString(decrypt(3266, 26951)));
        headerLabels.add(messages.getString(decrypt(3309, -29831)));
        headerLabels.add(messages.getString(decrypt(3289, -30726)));
        headerLabels.add(messages.getString(decrypt(3135, -3619)));
        headerLabels.add(messages.getString(decrypt(3216, 830)));
        for (DynamicAttribute dynamicAttribute : moduleAttributes) {
            headerLabels.add(dynamicAttribute.localize(messages.getLocale()));
        }

        return headerLabels.toArray(new String[0]);
    }

    /**
     * The caller passes the resolved completion date as `assignedDate`, and `key` is the row key
     * later read back by `isLatestRow`.
     */
    private List<CellValue> buildRow(ReportContext reportContext, GeneratorR139DTO dto, Timestamp assignedDate, String statusText, Date unassignedDate, String key) {
        List<CellValue> row = new ArrayList<>();

        row.add(CellFactory.text(dto.getFirstName()));
        row.add(CellFactory.text(dto.getLastName()));
        row.add(CellFactory.text(dto.getUserName()));
        row.add(CellFactory.text(dto.getEmployeeId()));
        row.add(CellFactory.text(dto.getUserStatus()));
        row.add(CellFactory.text(dto.getUserStartDate()));
        row.add(CellFactory.text(dto.getJobProfileName()));
        for (DynamicAttribute dynamicAttribute : jobProfileAttributes) {
            // The value comes from the key of job profile id and attribute id. If it is blank, the
            // key with the extra suffix entry is used instead.
            row.add(CellFactory.text(
                    StringUtils.defaultIfBlank(jobProfileValues.get(StringUtils.join(new String[]{dto.getJobProfileId(), dynamicAttribute.getAttributeId()})), jobProfileValues.get(StringUtils.join(new String[]{dto.getJobProfileId(), dynamicAttribute.getAttributeId(), decrypt(3119, -32058)})))));
        }
        row.add(CellFactory.text(messages.getString(dto.getAssignmentTypeKey())));
        for (DynamicAttribute dynamicAttribute : assignmentTypeAttributes) {
            row.add(CellFactory.text(
                    StringUtils.defaultIfBlank(assignmentTypeValues.get(StringUtils.join(new String[]{dto.getUserId(), dto.getJobProfileId(), dynamicAttribute.getAttributeId()})), assignmentTypeValues.get(StringUtils.join(new String[]{dto.getUserId(), dto.getJobProfileId(), dynamicAttribute.getAttributeId(), decrypt(3119, -32058)})))));
        }
        row.add(CellFactory.date(dto.getAssignedOn()));
        row.add(CellFactory.date(dto.getAssignmentDueOn()));
        row.add(CellFactory.text(dto.getCompetencyName()));
        row.add(CellFactory.text(dto.getValidationMethod()));
        row.add(CellFactory.text(dto.getValidationTool()));
        row.add(CellFactory.text(new YesNoLabel(dto.isPassed()).localize(messages.getLocale())));
        row.add(CellFactory.date(dto.getCompletedOn()));
        row.add(CellFactory.date(assignedDate));
        for (DynamicAttribute dynamicAttribute : competencyAttributes) {
            // Competency and module values use `defaultIfEmpty`, so a whitespace-only value is
            // kept, while job profile and assignment type values use `defaultIfBlank` and fall
            // back.
            row.add(CellFactory.text(
                    StringUtils.defaultIfEmpty(competencyValues.get(StringUtils.join(new String[]{dto.getCompetencyId(), dynamicAttribute.getAttributeId()})), competencyValues.get(StringUtils.join(new String[]{dto.getCompetencyId(), dynamicAttribute.getAttributeId(), decrypt(3119, -32058)})))));
        }
        // These two helper cells sit at `keyColumnIndex` and `statusCodeColumnIndex` and must stay
        // right after the competency attributes for the index arithmetic to hold.
        row.add(CellFactory.text(key));
        row.add(CellFactory.text(String.valueOf(dto.getStatus().getCode())));
        row.add(CellFactory.text(dto.getModuleTitle()));
        row.add(CellFactory.text(dto.getModuleCode()));
        row.add(CellFactory.text(new YesNoLabel(dto.isAtLeastOne()).localize(messages.getLocale())));
        row.add(CellFactory.text(statusText));
        row.add(CellFactory.date(dto.getDueOn()));
        row.add(CellFactory.date(dto.getClosesOn()));
        // This cell must match the header check in `headerLabels`, so that header and data columns
        // stay aligned.
        if (reportContext.getConfiguration().showsCompletedElsewhere()) {
            row.add(CellFactory.text(new YesNoLabel(dto.isCompletedElsewhere()).localize(messages.getLocale())));
        }
        row.add(CellFactory.date(unassignedDate));
        row.add(CellFactory.text(dto.getGender()));
        row.add(CellFactory.text(dto.getCostCenter()));
        row.add(CellFactory.text(dto.getDivision()));
        row.add(CellFactory.text(dto.getCountry()));

        // Each attribute cell depends on `setupDisplayValue` having run in `generate` for the same
        // attribute.
        row.add(UserAttr.ATTR_1.db2CellValue(dto.getAttribute1(), messages.getLocale(), null));
        row.add(UserAttr.ATTR_2.db2CellValue(dto.getAttribute2(), messages.getLocale(), null));
        row.add(UserAttr.ATTR_3.db2CellValue(dto.getAttribute3(), messages.getLocale(), null));
        row.add(UserAttr.ATTR_4.db2CellValue(dto.getAttribute4(), messages.getLocale(), null));
        row.add(UserAttr.ATTR_5.db2CellValue(dto.getAttribute5(), messages.getLocale(), null));
        row.add(UserAttr.ATTR_6.db2CellValue(dto.getAttribute6(), messages.getLocale(), null));
        row.add(UserAttr.ATTR_7.db2CellValue(dto.getAttribute7(), messages.getLocale(), null));
        row.add(UserAttr.ATTR_8.db2CellValue(dto.getAttribute8(), messages.getLocale(), null));
        for (DynamicAttribute dynamicAttribute : moduleAttributes) {
            row.add(CellFactory.text(
                    StringUtils.defaultIfEmpty(moduleValues.get(StringUtils.join(new String[]{dto.getModuleId(), dynamicAttribute.getAttributeId()})), moduleValues.get(StringUtils.join(new String[]{dto.getModuleId(), dynamicAttribute.getAttributeId(), decrypt(3119, -32058)})))));
        }
        return row;
    }

    private List<GeneratorR139DTO> queryDtos(Utility.ExtendedParams extendedParams, Set<String> competencyIds, Set<String> jobProfileIds, Set<String> courseIds, Set<String> userIds, Set<String> academicYears, Timestamp reqCreatedOnOrAfter, Timestamp reqDueOnOrBefore, UserPermissions userPerms, JobProfilePermissions jobProfilePerms, boolean includeModulesWithoutUpdateHistory, Connection conn) {
        SqlBuilder builder = SqlQuery.builder();

        // The base query text is joined from table entries, the administrative entry status and
        // the quoted competency ids, in a fixed order.
        builder.append(decrypt(3115, -25217)).append(decrypt(3209, 4696)).append(decrypt(3258, 14535))
                .append(decrypt(3227, 12133)).append(decrypt(3292, -12948)).append(decrypt(3233, -10816))
                .append(decrypt(3113, 26541)).append(decrypt(3273, -1903)).append(decrypt(3319, -21305))
                .append(decrypt(3218, 24415)).append(decrypt(3130, 5841)).append(decrypt(3242, -7080))
                .append(decrypt(3103, -8058)).append(decrypt(3288, 505)).append(decrypt(3326, 15195))
                .append(decrypt(3223, -164)).append(decrypt(3327, -24141)).append(decrypt(3245, -9583))
                .append(decrypt(3325, -15579)).append(decrypt(3300, -29083)).append(decrypt(3132, 10065))
                .append(decrypt(3281, 11141)).append(decrypt(3092, -28248)).append(decrypt(3259, -2004))
                .append(decrypt(3282, 20504)).append(decrypt(3091, -31881)).append(decrypt(3100, 16402))
                .append(decrypt(3206, 20336)).append(decrypt(3294, -11716)).append(decrypt(3247, -19446))
                .append(decrypt(3211, 17592)).append(decrypt(3238, 20390)).append(decrypt(3089, -1876))
                .append(decrypt(3222, -12222)).append(decrypt(3291, 6475)).append(decrypt(3263, -6579))
                .append(decrypt(3301, 31636)).append(decrypt(3204, 28178)).append(decrypt(3110, -4776))
                .append(decrypt(3128, 11412)).append(decrypt(3134, -14810)).append(decrypt(3275, 25970))
                .append(decrypt(3117, 1145)).append(decrypt(3121, -5561)).append(decrypt(3083, -9728))
                .append(decrypt(3099, -26052)).append(decrypt(3253, 25799)).append(decrypt(3080, 8812))
                .append(decrypt(3314, -19065)).append(decrypt(3120, -189)).append(decrypt(3235, 21943))
                .append(decrypt(3239, 30223)).append(decrypt(3084, 2098)).append(decrypt(3310, 30760))
                .append(decrypt(3076, 3583)).append(decrypt(3122, -32090)).append(decrypt(3214, -3461))
                .append(decrypt(3322, 2429)).append(decrypt(3318, 2265)).append(decrypt(3285, 20572))
                .append(decrypt(3232, -13818)).append(decrypt(3276, 19195)).append(decrypt(3299, 19551))
                .append(decrypt(3237, -23784)).append(decrypt(3239, 30223)).append(decrypt(3084, 2098))
                .append(decrypt(3234, -4772)).append(decrypt(3112, -14825)).append(decrypt(3250, -27732))
                .append(decrypt(3126, 2009)).append(decrypt(3262, 19026)).append(decrypt(3306, 9490))
                .append(CourseStatus.ADMINISTRATIVE_ENTRY.toString()).append(decrypt(3208, -11214))
                .append(decrypt(3098, 28279)).append(decrypt(3215, 22396)).append(decrypt(3078, 31714))
                .append(decrypt(3298, -26830)).append(decrypt(3277, 25822))
                .append(SqlText.toQuotedList(competencyIds)).append(decrypt(3269, 17560));

        if (includeModulesWithoutUpdateHistory) {
            builder.append(decrypt(3088, -3852));
        }

        // Explicit job profile ids replace the permission filter; the filter applies only when
        // none were chosen and the viewer is restricted.
        if (CollectionUtils.isNotEmpty(jobProfileIds)) {
            builder.clause().appendIn(decrypt(3284, -23745), jobProfileIds);
        } else if (!jobProfilePerms.isUnrestricted()) {
            builder.clause().append(decrypt(3267, -24942)).appendFilter(jobProfilePerms).append("");
        }

        if (CollectionUtils.isNotEmpty(courseIds)) {
            builder.append(decrypt(3079, -7797)).append(SqlText.toQuotedList(courseIds)).append("");
        }

        // The user clause follows the same rule: chosen user ids win, and otherwise the
        // active-user permission filter applies when restricted.
        if (CollectionUtils.isNotEmpty(userIds)) {
            builder.clause().append(decrypt(3307, 30056)).append(SqlText.toQuotedList(userIds)).append("");
        } else if (!userPerms.isUnrestricted()) {
            builder.clause().append(decrypt(3244, -6784)).appendFilter(userPerms).append("");
        }

        if (CollectionUtils.isNotEmpty(academicYears)) {
            builder.append(decrypt(3279, -25546))
                    .append(SqlText.toQuotedList(academicYears)).append(decrypt(3269, 17560));
        }

        // The date bounds are bound as named values only when set, so an unset bound adds no
        // condition.
        if (reqCreatedOnOrAfter != null) {
            builder.bind(decrypt(3240, 19317), reqCreatedOnOrAfter);
        }

        if (reqDueOnOrBefore != null) {
            builder.bind(decrypt(3303, 19992), reqDueOnOrBefore);
        }

        Utility.applyExtendedParams(builder, decrypt(3264, 20126), extendedParams);

        builder.append(decrypt(3317, 4008));

        ArrayList<GeneratorR139DTO> genR139DTOs = new ArrayList<>();
        // Each result row is mapped straight into a DTO through `addDtoFromResultSet`, and the
        // list keeps result order.
        builder.build().execute(decrypt(3308, -10618), conn, resultSet -> addDtoFromResultSet(genR139DTOs, resultSet));
        return genR139DTOs;
    }

    /**
     * Builds a table of owner id, then attribute id, then display text from one query, keeping
     * only attributes present in `caption`.
     */
    private Table<String, String,
            String> loadAttributeTable(Connection conn, Map<String, DynamicAttribute> caption) {

        final String sql = decrypt(3093, 7806);
        final HashBasedTable<String, String, String> table = HashBasedTable.create();

        QueryExecutor.query(decrypt(3118, -21162), conn, sql, (RowProcessor) rs
                -> addAttributeRow(caption, table, rs));
        return table;
    }

    /**
     * Skips null job profile ids; the value itself may be null and is stored as given.
     */
    private void putIfNotNull(Map<String, Integer> levelMap, String jobProfileId, Integer value) {
        if (jobProfileId != null) {
            levelMap.put(jobProfileId, value);
        }
    }

    /**
     * Decides whether a DTO's status updates the latest status for its row key. Completed rows
     * that need only one module are skipped unless still in progress. For competencies with
     * pending rows, overdue withdrawn statuses are skipped, and so are rows neither in progress
     * nor in the competency set. Skipped rows only appear if another DTO records the same key and
     * status.
     */
    private void recordStatus(GeneratorR139DTO dto, Map<String, Map<Integer, Timestamp>> previousRows, Set<String> competencyIds, Set<String> pendingCompetencyIds, String previousRowsKey, Timestamp now) {
        final CourseStatus status = dto.getStatus();
        if (null != dto.getCompletedOn()) {
            if (dto.isAtLeastOne()) {
                if (!CourseStatus.isInProgress(status)) {
                    return;
                }
            }
            updateTimestamp(previousRows, dto.getStatusUpdatedOn(), status.getCode(), previousRowsKey);
            return;
        }

        if (pendingCompetencyIds.contains(dto.getCompetencyId())) {
            if (null != dto.getDueOn() && now.after(dto.getDueOn())) {
                if ((status == CourseStatus.WITHDRAWN) || (status == CourseStatus.WITHDRAW_VALID_REASON)
                        || (status == CourseStatus.WITHDRAW_INVALID_REASON)) {
                    return;
                }
                updateTimestamp(previousRows, dto.getStatusUpdatedOn(), status.getCode(), previousRowsKey);
                return;
            }

            if (!CourseStatus.isInProgress(status) && !competencyIds.contains(dto.getCompetencyId())) {
                return;
            }
            updateTimestamp(previousRows, dto.getStatusUpdatedOn(), status.getCode(), previousRowsKey);
            return;
        }

        updateTimestamp(previousRows, dto.getStatusUpdatedOn(), status.getCode(), previousRowsKey);
    }

    /**
     * Each key holds at most one status. A newer timestamp replaces it, while an equal or older
     * one is ignored: with {1 at 10:00}, status 2 at 11:00 gives {2 at 11:00}, and status 2 at
     * 09:00 changes nothing.
     */
    private void updateTimestamp(Map<String, Map<Integer, Timestamp>> previousRows, Timestamp timestamp, int status, String previousRowsKey) {
        Map<Integer, Timestamp> existingStatuses = previousRows.get(previousRowsKey);
        if (existingStatuses == null) {
            Map<Integer, Timestamp> newStatuses = new HashMap<>();
            newStatuses.put(status, timestamp);
            previousRows.put(previousRowsKey, newStatuses);
        } else {
            if (existingStatuses.values().stream().anyMatch(ts -> isBefore(timestamp, ts))) {
                existingStatuses.clear();
                existingStatuses.put(status, timestamp);
                previousRows.put(previousRowsKey, existingStatuses);
            }
        }
    }

    /**
     * Course requirements take the date from drill-down data and need a transcript id. Other
     * requirements read the recorded date from the user's competency attribute value, and the
     * result is null when none applies.
     */
    private Timestamp resolveTimestamp(java.util.Optional<CompetencyDrillDownData> competencyDrillDownData, GeneratorR139DTO dto, Map<String, Map<String, AttributeValue>> competencyAttributeValues) {
        Timestamp completionDate = null;

        if (SelectionType.COURSE.getCode()
                .equals(dto.getRequirementType())) {
            if (competencyDrillDownData.isPresent() && (null != dto.getTranscriptId())) {
                completionDate = CompetencyDates.getCompletionDate(competencyDrillDownData.get()).orNull();
            }
        } else if ((!competencyAttributeValues.isEmpty()) && competencyAttributeValues.containsKey(dto.getUserId()) && competencyAttributeValues
                .get(dto.getUserId()).containsKey(dto.getCompetencyId())) {
            completionDate =
                    competencyAttributeValues.get(dto.getUserId()).get(dto.getCompetencyId()).getRecord().getDate();
        }
        return completionDate;
    }

    /**
     * True when the existing `ts` is strictly earlier than the new `timestamp`, which is what lets
     * `updateTimestamp` replace the stored status.
     */
    private static boolean isBefore(Timestamp timestamp, Timestamp ts) {
        return ts.before(timestamp);
    }

    /**
     * Null column values become empty text before conversion. Checkboxes become a localized true
     * or false message, drop-downs use the second value column, multi-selects are localized, and
     * other types pass through.
     */
    private void addAttributeRow(Map caption, Table table, ResultSet rs) throws SQLException {

        final String ownerId = rs.getString(decrypt(3311, 14533));
        final String attrId = rs.getString(decrypt(3123, 12631));
        final String attrType = rs.getString(decrypt(3094, 2601));

        String attrValue = StringUtils.defaultString(rs.getString(decrypt(3265, -13710)), "");
        String reducedValue = StringUtils.defaultString(rs.getString(decrypt(3085, 30963)), "");
        String value;

        switch (AttributeType.fromString(attrType)) {
            case CHECKBOX: {
                value = messages.getString(BooleanText.isTrue(attrValue) ? decrypt(3219, 5758) :
                        decrypt(3260, 3485));
                break;
            }

            case DROP_DOWN: {
                value = reducedValue;
                break;
            }

            case MULTI_SELECT: {
                value = AttributeSet.localize(attrValue, messages.getLocale());
                break;
            }

            default: {
                value = attrValue;
                break;
            }
        }

        // Values are computed for every row, but only attributes present in `caption` are stored.
        if (!caption.containsKey(attrId)) {
            return;
        }

        table.put(ownerId, attrId, value);

        // Checkbox attributes also store the unchecked text under a shared row key, which gives a
        // default for owners without their own row.
        if (AttributeType.fromString(attrType) == AttributeType.CHECKBOX) {
            table.put(decrypt(3119, -32058), attrId, messages.getString(decrypt(3260, 3485)));
        }
    }


    /**
     * `getInt` yields 0 for a SQL null, so a missing validation level reads as 0 and any success
     * count meets it; unknown status codes map to `UNKNOWN`.
     */
    private static void addDtoFromResultSet(List genR139DTOs, ResultSet rs) throws SQLException {
        GeneratorR139DTO dto = GeneratorR139DTO.builder()
                .userId(rs.getString(decrypt(3228, -30541)))
                .firstName(rs.getString(decrypt(3270, 17133)))
                .lastName(rs.getString(decrypt(3295, 13937)))
                .userName(rs.getString(decrypt(3305, 25456)))
                .employeeId(rs.getString(decrypt(3278, 2041)))
                .userStatus(rs.getString(decrypt(3096, -5294)))
                .userStartDate(rs.getString(decrypt(3296, -10311)))
                .jobProfileName(rs.getString(decrypt(3127, -6299)))
                .jobProfileId(rs.getString(decrypt(3271, -1239)))
                .assignmentTypeKey(rs.getString(decrypt(3200, -11433)))
                .passed(BooleanText.isTrue(rs.getString(decrypt(3252, -19635))))
                .validationMethod(rs.getString(decrypt(3321, -8756)))
                .validationTool(rs.getString(decrypt(3101, -30330)))
                .completedOn(rs.getTimestamp(decrypt(3075, 9264)))
                .competencyName(rs.getString(decrypt(3224, 249)))
                .validationLevel(rs.getInt(decrypt(3246, -8916)))
                .requirementType(rs.getString(decrypt(3293, 6175)))
                .historyFlag(rs.getString(decrypt(3316, -28893)))
                .assignedOn(rs.getTimestamp(decrypt(3280, 6204)))
                .assignmentDueOn(rs.getTimestamp(decrypt(3073, -10059)))
                .atLeastOne(BooleanText.isTrue(rs.getString(decrypt(3225, 21071))))
                .statusUpdatedOn(rs.getTimestamp(decrypt(3097, 15886)))
                .unassignedOn(rs.getTimestamp(decrypt(3287, -8621)))
                .competencyId(rs.getString(decrypt(3212, -7195)))
                .moduleId(rs.getString(decrypt(3133, 16512)))
                .moduleTitle(rs.getString(decrypt(3290, 20692)))
                .moduleCode(rs.getString(decrypt(3320, -32724)))
                .gender(rs.getString(decrypt(3255, -11329)))
                .costCenter(rs.getString(decrypt(3125, -19085)))
                .division(rs.getString(decrypt(3236, -375)))
                .country(rs.getString(decrypt(3304, 14537)))
                .attribute1(rs.getString(decrypt(3210, -410)))
                .attribute2(rs.getString(decrypt(3243, 29303)))
                .attribute3(rs.getString(decrypt(3283, 20282)))
                .attribute4(rs.getString(decrypt(3074, -32201)))
                .attribute5(rs.getString(decrypt(3202, 2432)))
                .attribute6(rs.getString(decrypt(3111, 28550)))
                .attribute7(rs.getString(decrypt(3274, -31977)))
                .attribute8(rs.getString(decrypt(3231, 7939)))
                .transcriptId(rs.getString(decrypt(3081, -22269)))
                .status(CourseStatus.find(rs.getInt(decrypt(3268, 32652)))
                        .or(CourseStatus.UNKNOWN))
                .dueOn(rs.getTimestamp(decrypt(3095, 711)))
                .closesOn(rs.getTimestamp(decrypt(3114, 12467)))
                .build();
        genR139DTOs.add(dto);

    }

    /**
     * Removes the helper cells by value with `removeAll`, which is why their indices must be read
     * before anything is removed.
     */
    private void removeKeyColumns(List<CellValue> r) {
        List<CellValue> keyColumns = new ArrayList<>();
        keyColumns.add(r.get(keyColumnIndex));
        keyColumns.add(r.get(statusCodeColumnIndex));
        r.removeAll(keyColumns);
    }

    // Keeps a row only for the latest recorded status of its key, and only once per key and status.
    private boolean isLatestRow(Locale locale, Map<String, Map<Integer, Timestamp>> previousRows, Set<String> handledKeys, List<CellValue> r) {
        // The status cell always holds `String.valueOf` of an integer code, so `parseInt` succeeds
        // for rows built by `buildRow`.
        String key = r.get(keyColumnIndex).displayText(locale);
        int statusCode = Integer.parseInt(r.get(statusCodeColumnIndex).displayText(locale));
        Map<Integer, Timestamp> statuses = previousRows.get(key);

        // `handledKeys.add` returns false for a key and status already seen, so duplicates of the
        // latest status in one section are dropped.
        return statuses != null && statuses.containsKey(statusCode) && handledKeys.add(key + statusCode);
    }

    /**
     * Competency id joined with module id and no separator, the same form `writeRows` uses for its
     * lookup.
     */
    private static String keyOf(RequirementAssignment c) {
        return String.join("", c.getCompetencyId(), c.getModuleId());
    }

    /**
     * True for rows that still have a due date but no completion, which is what feeds the
     * pending-competency set.
     */
    private static boolean hasPendingCompletionDate(GeneratorR139DTO c) {
        return null == c.getCompletedOn() && null != c.getDueOn();
    }

    // Decodes one entry of the string table on first use and caches it.
    private static String decrypt(int id, int key) {
        // The id is XORed with a fixed mask to give the table slot; for example, id 3207 (0xC87)
        // XOR 0xC9F gives slot 24.
        int index = (id ^ 0xc9f) & 0xffff;
        if (DECODED_STRINGS[index] == null) {
            char[] chars = ENCODED_STRINGS[index].toCharArray();
            int shift;
            // The low byte of the entry's first character picks a base from a fixed permutation of
            // 0 to 255.
            switch (chars[0] & 0xff) {
                case 0: shift = 49; break;
                case 1: shift = 24; break;
                case 2: shift = 26; break;
                case 3: shift = 205; break;
                case 4: shift = 101; break;
                case 5: shift = 75; break;
                case 6: shift = 30; break;
                case 7: shift = 38; break;
                case 8: shift = 31; break;
                case 9: shift = 247; break;
                case 10: shift = 177; break;
                case 11: shift = 235; break;
                case 12: shift = 74; break;
                case 13: shift = 14; break;
                case 14: shift = 122; break;
                case 15: shift = 61; break;
                case 16: shift = 124; break;
                case 17: shift = 180; break;
                case 18: shift = 0; break;
                case 19: shift = 13; break;
                case 20: shift = 43; break;
                case 21: shift = 130; break;
                case 22: shift = 156; break;
                case 23: shift = 137; break;
                case 24: shift = 33; break;
                case 25: shift = 45; break;
                case 26: shift = 183; break;
                case 27: shift = 65; break;
                case 28: shift = 58; break;
                case 29: shift = 201; break;
                case 30: shift = 212; break;
                case 31: shift = 123; break;
                case 32: shift = 102; break;
                case 33: shift = 23; break;
                case 34: shift = 189; break;
                case 35: shift = 203; break;
                case 36: shift = 48; break;
                case 37: shift = 187; break;
                case 38: shift = 245; break;
                case 39: shift = 224; break;
                case 40: shift = 41; break;
                case 41: shift = 208; break;
                case 42: shift = 44; break;
                case 43: shift = 4; break;
                case 44: shift = 213; break;
                case 45: shift = 115; break;
                case 46: shift = 28; break;
                case 47: shift = 227; break;
                case 48: shift = 206; break;
                case 49: shift = 167; break;
                case 50: shift = 231; break;
                case 51: shift = 11; break;
                case 52: shift = 236; break;
                case 53: shift = 70; break;
                case 54: shift = 105; break;
                case 55: shift = 37; break;
                case 56: shift = 225; break;
                case 57: shift = 237; break;
                case 58: shift = 229; break;
                case 59: shift = 27; break;
                case 60: shift = 7; break;
                case 61: shift = 250; break;
                case 62: shift = 143; break;
                case 63: shift = 79; break;
                case 64: shift = 207; break;
                case 65: shift = 148; break;
                case 66: shift = 153; break;
                case 67: shift = 244; break;
                case 68: shift = 109; break;
                case 69: shift = 85; break;
                case 70: shift = 246; break;
                case 71: shift = 191; break;
                case 72: shift = 36; break;
                case 73: shift = 51; break;
                case 74: shift = 155; break;
                case 75: shift = 39; break;
                case 76: shift = 80; break;
                case 77: shift = 184; break;
                case 78: shift = 90; break;
                case 79: shift = 165; break;
                case 80: shift = 5; break;
                case 81: shift = 71; break;
                case 82: shift = 243; break;
                case 83: shift = 104; break;
                case 84: shift = 181; break;
                case 85: shift = 149; break;
                case 86: shift = 118; break;
                case 87: shift = 217; break;
                case 88: shift = 210; break;
                case 89: shift = 128; break;
                case 90: shift = 164; break;
                case 91: shift = 221; break;
                case 92: shift = 10; break;
                case 93: shift = 88; break;
                case 94: shift = 239; break;
                case 95: shift = 248; break;
                case 96: shift = 108; break;
                case 97: shift = 119; break;
                case 98: shift = 192; break;
                case 99: shift = 253; break;
                case 100: shift = 131; break;
                case 101: shift = 83; break;
                case 102: shift = 161; break;
                case 103: shift = 97; break;
                case 104: shift = 202; break;
                case 105: shift = 194; break;
                case 106: shift = 52; break;
                case 107: shift = 249; break;
                case 108: shift = 222; break;
                case 109: shift = 68; break;
                case 110: shift = 193; break;
                case 111: shift = 252; break;
                case 112: shift = 158; break;
                case 113: shift = 77; break;
                case 114: shift = 169; break;
                case 115: shift = 188; break;
                case 116: shift = 170; break;
                case 117: shift = 16; break;
                case 118: shift = 35; break;
                case 119: shift = 254; break;
                case 120: shift = 142; break;
                case 121: shift = 163; break;
                case 122: shift = 151; break;
                case 123: shift = 174; break;
                case 124: shift = 67; break;
                case 125: shift = 81; break;
                case 126: shift = 166; break;
                case 127: shift = 22; break;
                case 128: shift = 139; break;
                case 129: shift = 103; break;
                case 130: shift = 6; break;
                case 131: shift = 144; break;
                case 132: shift = 66; break;
                case 133: shift = 20; break;
                case 134: shift = 89; break;
                case 135: shift = 133; break;
                case 136: shift = 56; break;
                case 137: shift = 87; break;
                case 138: shift = 186; break;
                case 139: shift = 12; break;
                case 140: shift = 135; break;
                case 141: shift = 199; break;
                case 142: shift = 157; break;
                case 143: shift = 195; break;
                case 144: shift = 240; break;
                case 145: shift = 21; break;
                case 146: shift = 179; break;
                case 147: shift = 172; break;
                case 148: shift = 125; break;
                case 149: shift = 29; break;
                case 150: shift = 238; break;
                case 151: shift = 113; break;
                case 152: shift = 147; break;
                case 153: shift = 198; break;
                case 154: shift = 141; break;
                case 155: shift = 96; break;
                case 156: shift = 46; break;
                case 157: shift = 159; break;
                case 158: shift = 116; break;
                case 159: shift = 230; break;
                case 160: shift = 219; break;
                case 161: shift = 73; break;
                case 162: shift = 150; break;
                case 163: shift = 15; break;
                case 164: shift = 129; break;
                case 165: shift = 59; break;
                case 166: shift = 120; break;
                case 167: shift = 204; break;
                case 168: shift = 99; break;
                case 169: shift = 92; break;
                case 170: shift = 168; break;
                case 171: shift = 69; break;
                case 172: shift = 251; break;
                case 173: shift = 25; break;
                case 174: shift = 76; break;
                case 175: shift = 190; break;
                case 176: shift = 86; break;
                case 177: shift = 64; break;
                case 178: shift = 82; break;
                case 179: shift = 178; break;
                case 180: shift = 185; break;
                case 181: shift = 91; break;
                case 182: shift = 182; break;
                case 183: shift = 34; break;
                case 184: shift = 162; break;
                case 185: shift = 127; break;
                case 186: shift = 3; break;
                case 187: shift = 18; break;
                case 188: shift = 117; break;
                case 189: shift = 100; break;
                case 190: shift = 218; break;
                case 191: shift = 121; break;
                case 192: shift = 2; break;
                case 193: shift = 60; break;
                case 194: shift = 17; break;
                case 195: shift = 9; break;
                case 196: shift = 78; break;
                case 197: shift = 146; break;
                case 198: shift = 126; break;
                case 199: shift = 154; break;
                case 200: shift = 107; break;
                case 201: shift = 111; break;
                case 202: shift = 32; break;
                case 203: shift = 226; break;
                case 204: shift = 175; break;
                case 205: shift = 138; break;
                case 206: shift = 62; break;
                case 207: shift = 42; break;
                case 208: shift = 98; break;
                case 209: shift = 95; break;
                case 210: shift = 242; break;
                case 211: shift = 152; break;
                case 212: shift = 40; break;
                case 213: shift = 1; break;
                case 214: shift = 136; break;
                case 215: shift = 132; break;
                case 216: shift = 94; break;
                case 217: shift = 47; break;
                case 218: shift = 241; break;
                case 219: shift = 145; break;
                case 220: shift = 134; break;
                case 221: shift = 53; break;
                case 222: shift = 19; break;
                case 223: shift = 223; break;
                case 224: shift = 255; break;
                case 225: shift = 228; break;
                case 226: shift = 50; break;
                case 227: shift = 112; break;
                case 228: shift = 215; break;
                case 229: shift = 200; break;
                case 230: shift = 196; break;
                case 231: shift = 140; break;
                case 232: shift = 63; break;
                case 233: shift = 234; break;
                case 234: shift = 72; break;
                case 235: shift = 55; break;
                case 236: shift = 160; break;
                case 237: shift = 8; break;
                case 238: shift = 233; break;
                case 239: shift = 197; break;
                case 240: shift = 54; break;
                case 241: shift = 232; break;
                case 242: shift = 171; break;
                case 243: shift = 93; break;
                case 244: shift = 110; break;
                case 245: shift = 209; break;
                case 246: shift = 214; break;
                case 247: shift = 216; break;
                case 248: shift = 173; break;
                case 249: shift = 106; break;
                case 250: shift = 211; break;
                case 251: shift = 57; break;
                case 252: shift = 114; break;
                case 253: shift = 220; break;
                case 254: shift = 84; break;
                default: shift = 176; break;
            }
            int base = shift;
            // The low byte of `key` seeds the even positions and the second byte the odd ones,
            // each minus the base and wrapped into 0 to 255. For example, with base 49 and key
            // 0x1234, 0x34 (52) gives 3 and 0x12 (18) gives 225.
            int evenKey = (key & 0xff) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 0xffff) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                int parity = i % 2;
                int at = i;
                char current = chars[at];
                if (parity == 0) {
                    chars[at] = (char) (current ^ evenKey);
                    // After each character, its key is rotated right by three within eight bits
                    // and XORed with the decoded character, so each output depends on all earlier
                    // characters of the same parity.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[at] = (char) (current ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // The decoded string is cached in its slot, so later calls with the same id return it
            // without decoding again, whatever key they pass.
            DECODED_STRINGS[index] = new String(chars).intern();
        }
        return DECODED_STRINGS[index];
    }
}
