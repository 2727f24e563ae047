/*
 * Builds the data for a competency-by-user report and runs the SQL queries behind it over one JDBC
 * connection. buildReport loads competencies and user rows first and stops early if either is
 * empty. It then gathers approvals, drill-down data, transcripts and equivalency targets, and
 * walks the competency groups in key order. Each group produces per-user result lines through
 * addCompetencyBlock, addCompetencyRows and addUserRow, which share two running tally maps that
 * feed the group and overall percentage lines. Every SQL fragment, column name and bundle key
 * comes from decode(), which reads a static string table filled once by the class's static
 * initializer.
 */
package com.lorlator.newreports.generators.dao.r140;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.manager.CompetencyDrillDownData;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.common.ObjectType;
import com.lorlator.s.compare.Approval;
import com.lorlator.competency.model.DynamicAttributeMapper;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.SqlHelper;
import com.lorlator.dao.appl.catalog.equivalency.CatalogDao;
import com.lorlator.dao.appl.enrollment.EnrollmentDao;
import com.lorlator.dao.jobprofile.CompetencyDao;
import com.lorlator.dao.jobprofile.CompetencyStatusDao;
import com.lorlator.database.IntParam;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.TimestampParam;
import com.lorlator.newreports.Utility;
import com.lorlator.hierarchy.Clock;
import com.lorlator.tx.comp.ExpiryCalculator;
import com.lorlator.util.ValidityPeriod;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class R140Dao {

    /**
     * Used by every query and lookup in this class; the class never opens or closes it, so the
     * caller owns its lifetime.
     */
    private final Connection connection;
    /**
     * Holds 166 raw entries built by the static initializer; decode() maps each call's index
     * argument to a slot in this array.
     */
    private static final String[] encodedStrings;
    /**
     * Lazily filled cache, parallel to encodedStrings; a slot stays null until decode() first asks
     * for it, and afterwards the interned result is reused.
     */
    private static final String[] decodedStrings;

    /*
     * Unpacks the encoded string table used by decode()
     */
    static {
        // The size of 166 matches the highest slot decode() can compute (165) plus one.
        String[] strings = new String[166];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        // Each chunk's length is read as a char; after a chunk is consumed, the next length is the
        // char that follows it in the source.
        char chunkLength = '^';
        int position = -1;
        outer: while (true) {
            // Starting key for the first pass; a second pass over another source uses 122 instead.
            int key = 245;
            position++;
            String chunk = source.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                int modeCopy = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int salt = key;
                int state;
                if (charCount <= 1) {
                    state = 0;
                } else {
                    state = 1;
                }
                while (true) {
                    if (state != 0) {
                        int limitCopy = limit;
                        char[] bufferCopy = buffer;
                        int saltCopy = salt;
                        limit = limitCopy;
                        if (limitCopy <= index) {
                            String value = new String(buffer).intern();
                            int limitValue = limit;
                            // Mode -1 marks the first pass, whose default branch either continues
                            // with the next chunk or switches to the second source; mode 0 marks
                            // the second pass, which publishes both arrays when its source runs
                            // out.
                            switch (currentMode) {
                                case 0:
                                    strings[count++] = value;
                                    if ((position += chunkLength) < sourceLength) {
                                        chunkLength = source.charAt(position);
                                        break;
                                    }
                                    encodedStrings = strings;
                                    decodedStrings = new String[166];
                                    break outer;
                                default:
                                    strings[count++] = value;
                                    if ((position += chunkLength) < sourceLength) {
                                        chunkLength = source.charAt(position);
                                        continue outer;
                                    }
                                    source = "";
                                    sourceLength = ""
                                            .length();
                                    chunkLength = '\u001f';
                                    position = -1;
                                    break;
                            }
                            key = 122;
                            position++;
                            chunk = source.substring(position, position + chunkLength);
                            mode = 0;
                            break;
                        }
                        state = 0;
                        continue;
                    }
                    int keyValue = salt;
                    char[] target = buffer;
                    int targetIndex = index;
                    while (true) {
                        char[] output = target;
                        int outputIndex = targetIndex;
                        int mask = keyValue;
                        char original = target[targetIndex];
                        int shift;
                        // The value mixed into each char depends only on its position modulo 7, so
                        // the pattern repeats every seven characters.
                        switch (index % 7) {
                            case 0:
                                shift = 100;
                                break;
                            case 1:
                                shift = 2;
                                break;
                            case 2:
                                shift = 183;
                                break;
                            case 3:
                                shift = 39;
                                break;
                            case 4:
                                shift = 156;
                                break;
                            case 5:
                                shift = 221;
                                break;
                            default:
                                shift = 59;
                                break;
                        }
                        // Each char is XORed with the current key combined with the
                        // position-dependent value; applying the same XOR again would restore the
                        // input.
                        output[outputIndex] = (char) (original ^ (mask ^ shift));
                        index++;
                        if (salt != 0) {
                            state = 1;
                            break;
                        }
                        keyValue = salt;
                        target = buffer;
                        targetIndex = salt;
                    }
                }
            }
        }
    }

    /**
     * Only stores the connection; no query runs until one of the load or build methods is called.
     */
    public R140Dao(Connection connection) {
        this.connection = connection;
    }

    /**
     * Builds the complete report data.
     *
     * @param bundle          Resource bundle
     * @param allUsers        All users included in report
     * @param allGroups       All groups included in report
     * @param allCompetencies All competencies
     * @param filters         Selected filter parameters
     * @param isSingle        Adds a heading and a percentage line for each competency group
     * @param dueDateOnly     Marks competency dates that have passed or expired
     * @return Report DTO
     */
    public R140ReportDataDTO buildReport(ResourceBundle bundle, Set<String> allUsers, Set<String> allGroups, Set<String> allCompetencies, Utility.ExtendedParams filters, boolean isSingle, boolean dueDateOnly) {
        // An empty DTO is returned as-is when there are no competencies or no users, so callers
        // always receive a non-null report.
        R140ReportDataDTO report = new R140ReportDataDTO();

        // Taken once so that every expiry and due-date check in this report compares against the
        // same instant.
        Timestamp currentDate = ContextManager.getInstance().getCurrentTime();
        // One formatter instance is created per report and passed down to every user row for met
        // dates.
        SimpleDateFormat sdf = new SimpleDateFormat(decode(-10677, -12753));

        /*
         * Load Competencies
         */
        List<R140CompetencyDTO> allDataCompetencies = loadCompetencies(allUsers, allGroups, allCompetencies);

        /*
         * Load Users
         */
        Map<String, R140UserDTO> allDataUsers = loadUsers(allUsers, allGroups, allCompetencies, filters);

        if (CollectionUtils.isEmpty(allDataCompetencies) || MapUtils.isEmpty(allDataUsers)) {
            return report;
        }

        // The set holds competency descriptions, which the rest of the method uses as competency
        // ids for approvals, drill-down data and transcripts.
        Set<String> allDataCompetencyIds = allDataCompetencies.stream().map(R140CompetencyDTO::getDescription).collect(Collectors.toSet());

        // Keyed by description; addUserRow later reads the expiry period from here for every
        // competency that has a met date.
        Map<String, Approval> competencyApprovals = CompetencyDao.findApprovals(connection, new ArrayList<>(allDataCompetencyIds));

        // Keys use the same name-plus-code formula as groupKey, so addCompetencyBlock can look up
        // a group's display name by its key. Duplicate keys keep the first name seen, because
        // isCompleteData returns its first argument.
        Map<String, String> competencyIdMap = allDataCompetencies.stream().collect(Collectors.toMap(R140Dao::keyOf, R140CompetencyDTO::getName, R140Dao::isCompleteData));

        // The TreeMap orders the groups by their key, so the competency blocks appear in the
        // report sorted by name and then by code.
        Map<String, List<R140CompetencyDTO>> competenciesInGroupMap = allDataCompetencies.stream().collect(Collectors.groupingBy(R140Dao::groupKey, TreeMap::new, Collectors.toList()));

        /*
         * Sorted list of users
         */
        List<R140UserDTO> sortedListUsers = allDataUsers.values().stream().map(R140Dao::copyUser).sorted(Comparator.comparing(R140UserDTO::getUserId)).collect(Collectors.collectingAndThen(Collectors.toCollection(R140Dao::newUserTreeSet), ArrayList::new));

        report.setUsers(sortedListUsers);

        ContextManager contextManager = ContextManager.getInstance();

        // The user objects are fetched in the same id order as the report columns and are only
        // used as input to the drill-down query below.
        List userObjs = new ArrayList<>(contextManager.getUserDao().findByIds(connection, sortedListUsers.stream().map(R140UserDTO::getUserId).collect(Collectors.toList())).values());

        /*
         * Load competency drilldown data
         */
        Multimap<String, CompetencyDrillDownData> competencyDrillDownData = new EnrollmentDao(contextManager, connection, ContextSettings.get()).loadDrillDownData(userObjs, Optional.of(allDataCompetencyIds), Clock.now());

        /*
         * Load transcripts
         */
        List<R140CompetencyTranscriptDTO> allTranscripts = loadTranscripts(allDataCompetencyIds);

        // Grouping by competency id lets isCompetencyMet select one competency's transcripts
        // without scanning the whole list.
        Map<String, List<R140CompetencyTranscriptDTO>> allTranscriptsMap = allTranscripts.stream().collect(Collectors.groupingBy(R140CompetencyTranscriptDTO::getCompetencyId));

        /*
         * Equivalent competency data
         */
        ImmutableMultimap<String, String> equivalentCompetencies = contextManager.getRuleManager((String) null, connection).findTargets(ObjectType.EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE, sortedListUsers.stream().map(R140UserDTO::getUserId).collect(Collectors.toList()));

        // Each distinct target maps to the number of matching records a user needs before that
        // equivalency counts as met.
        Map<String, Integer> allDataCompetencyCounts = new CatalogDao(contextManager, connection).loadRequiredCounts(equivalentCompetencies.values().stream().distinct().collect(Collectors.toList()));

        /*
         * How many competencies each user has achieved
         */
        Map<String, Integer> totalCompetenciesPerUser = new HashMap<>();
        // Never reset, so it counts completions across every group for the final overall
        // percentage line.
        Map<String, Integer> totalMethodCompetenciesPerUser = new HashMap<>();

        // Groups are visited in TreeMap key order; each call appends lines to report and
        // increments the two tally maps.
        competenciesInGroupMap.forEach((cp, data) -> addCompetencyBlock(isSingle, bundle, competencyIdMap, report, totalCompetenciesPerUser, sortedListUsers, allDataUsers, totalMethodCompetenciesPerUser, competencyDrillDownData, sdf, competencyApprovals, currentDate, dueDateOnly, allTranscripts, allTranscriptsMap, equivalentCompetencies, allDataCompetencyCounts, cp, data));

        /*
         * Add a single total line for all users
         */
        R140ReportLineDataDTO percentageLine = new R140ReportLineDataDTO();
        percentageLine.setTitle(bundle.getString(decode(-10686, 3920)));

        List<String> percentageResults = new ArrayList<>();

        // The overall percentage divides by the number of all loaded competencies;
        // allDataCompetencies cannot be empty here because of the early return above.
        sortedListUsers.forEach(user -> addPercentage(totalMethodCompetenciesPerUser, allDataCompetencies, percentageResults, user));

        percentageLine.setResults(percentageResults);

        // The overall percentage line is always the last line of the report, after every group
        // block.
        report.getLines().add(percentageLine);

        return report;
    }

    /**
     * Checks whether the user's transcripts for the competency are in progress,
     * or whether the user fully meets one of its equivalency rules.
     *
     * @param allTranscripts          All transcript records
     * @param allTranscriptsMap       Transcript records grouped by competency
     * @param equivalentCompetencies  Equivalency targets per user
     * @param allDataCompetencyCounts Required record count per equivalency target
     * @param competencyData          Competency ID
     * @param userId                  User ID
     * @return True if in progress or met through an equivalency
     */
    private boolean isCompetencyMet(List<R140CompetencyTranscriptDTO> allTranscripts, Map<String, List<R140CompetencyTranscriptDTO>> allTranscriptsMap, ImmutableMultimap<String, String> equivalentCompetencies, Map<String, Integer> allDataCompetencyCounts, String competencyData, String userId) {
        // The value of this shared static flag decides whether the loops below stop at the first
        // group or keep scanning until a match is found.
        boolean first = R140CompetencyDTO.isNotReady();

        List<R140CompetencyTranscriptDTO> filteredTranscripts = new ArrayList<>();
        // Collects exactly the transcripts whose group key equals the competency id, which is the
        // same list allTranscriptsMap.get(competencyData) would give.
        allTranscriptsMap.forEach((k, v) -> collectForKey(competencyData, filteredTranscripts, k, v));

        // Records are grouped by their own id, so each list holds the rows that share a transcript
        // id.
        Map<String, List<R140CompetencyTranscriptDTO>> mapTranscriptsByFS = filteredTranscripts.stream().collect(Collectors.groupingBy(R140CompetencyTranscriptDTO::getId));

        boolean nonequivalent = first;
        boolean inProgress = false;
        boolean nonequivalentFound = false;
        boolean matched = false;

        for (List<R140CompetencyTranscriptDTO> record : mapTranscriptsByFS.values()) {
            /*
             * Check if competency is IN PROGRESS
             */
            inProgress = record.stream().filter(R140Dao::hasId).filter(d -> matchesRowId(userId, d)).anyMatch(R140Dao::isInProgress);

            // With the flag false, this stops after the first group; with it true, it keeps going
            // until a group is in progress.
            if (inProgress && nonequivalent || !nonequivalent) {
                break;
            }
        }

        // An in-progress transcript decides the result before any equivalency rule is looked at.
        if (inProgress) {
            return true;
        }

        // Candidate rules are this competency's transcripts that carry a non-blank target id,
        // grouped by that target id.
        for (Map.Entry<String, List<R140CompetencyTranscriptDTO>> entry : allTranscripts.stream().filter(d -> matchesCode(competencyData, d)).filter(R140Dao::hasCode).collect(Collectors.groupingBy(R140CompetencyTranscriptDTO::getTargetId)).entrySet()) {
            // Guava's ImmutableMultimap.get returns an empty collection for an unknown key, so a
            // user with no targets never matches.
            if (equivalentCompetencies.get(userId).contains(entry.getKey())) {
                matched = true;
                // A target id missing from allDataCompetencyCounts makes this unboxing fail, so
                // every target from equivalentCompetencies needs a required count.
                int total = allDataCompetencyCounts.get(entry.getKey()).intValue();

                /*
                 * If count is not met, we don't have equivalency
                 */
                if (entry.getValue().stream().flatMap(R140Dao::nestedStream).filter(d -> matchesCompetencyId(userId, d)).count() < total) {
                    nonequivalentFound = true;
                    if (nonequivalent) {
                        break;
                    }
                }

                // Reassigned from the children themselves: true when any child owned by this user
                // has a status outside not-started, in-process and active.
                nonequivalentFound = entry.getValue().stream().flatMap(R140Dao::childrenStream).filter(d -> matchesId(userId, d)).anyMatch(R140Dao::isNotInProgress);
            }
            if (nonequivalentFound && nonequivalent || !nonequivalent) {
                break;
            }
        }

        // True only when at least one of the user's targets was examined and the last value of the
        // not-met flag is false.
        return matched && !nonequivalentFound;
    }

    /**
     * Determines if this competency is expired or not.
     *
     * @param currentDate Current date
     * @param period      Validity period for the competency
     * @param comp        Competency met date
     * @param comptype    Competency source
     * @return True if expired, false if not
     */
    private boolean isExpired(Timestamp currentDate, ValidityPeriod period, Timestamp comp, DynamicAttributeMapper comptype) {
        // Only course-sourced competencies can expire here; any other source always returns false.
        if (comptype == DynamicAttributeMapper.COURSE) {
            if (period.isEnabled()) {
                // The due date comes from applying the validity period to the met date, and expiry
                // means that due date falls before currentDate.
                Timestamp dueDate = period.applyTo(comp);

                if (dueDate.before(currentDate)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Load transcript records for the given competencies
     *
     * @param users Competency IDs
     * @return Transcript records with their linked records attached
     */
    private List<R140CompetencyTranscriptDTO> loadTranscripts(Set<String> users) {
        List<R140CompetencyTranscriptDTO> returnResult = new ArrayList<>();
        List<String> keys = new ArrayList<>(users);
        List<R140CompetencyTranscriptDTO> result = new ArrayList<>();
        // When this shared static flag is true, only the first chunk is queried and the linking
        // loop below stops early.
        boolean iter = R140CompetencyDTO.isReady();
        StringBuilder sql = new StringBuilder(256);
        ParamBuilder parameters = new ParamBuilder();

        // The timestamp is added once before the chunk loop, so it is the first bound parameter.
        parameters.add(new TimestampParam(Clock.now()));

        // create chunks
        for (List<String> chunk : Lists.partition(keys, 1000)) {
            sql.append(decode(-10636, 2700));
            sql.append(decode(-10718, 6885));
            sql.append(decode(-10701, 2902));
            sql.append(decode(-10696, -2643));
            sql.append(decode(-10631, 10221));
            sql.append(decode(-10740, -13755));
            sql.append(decode(-10702, 32546));
            sql.append(decode(-10625, 10403));
            sql.append(decode(-10662, -28915));
            sql.append(decode(-10530, -11586));
            sql.append(decode(-10704, -5688));
            sql.append(decode(-10747, -17640));
            sql.append(decode(-10528, -12239));
            sql.append(decode(-10692, 2514));
            sql.append(decode(-10696, -2643));
            sql.append(decode(-10665, 25705));
            sql.append(decode(-10688, 30889));
            sql.append(decode(-10643, 1965));
            sql.append(decode(-10741, 11108));
            sql.append(decode(-10655, -21211));
            sql.append(decode(-10646, -16795));
            sql.append(decode(-10728, -15430));
            sql.append(decode(-10752, -3363));
            sql.append(decode(-10654, -32146));
            sql.append(decode(-10629, 23170));
            sql.append(decode(-10638, 11995));
            sql.append(decode(-10685, -26894));
            sql.append(decode(-10503, 31856));
            sql.append(decode(-10644, -29227));
            sql.append(decode(-10633, -2691));
            sql.append(decode(-10511, 16450));
            sql.append(decode(-10508, 32049));
            sql.append(decode(-10730, -24952));
            sql.append(decode(-10748, -7900));
            sql.append(decode(-10689, 2164));
            // The two status ids are bound in the same position as the placeholders in the
            // fragments above them; the bind order must follow the order the SQL text is built in.
            parameters.add(new IntParam(CourseStatus.NOT_STARTED.getId()));
            parameters.add(new IntParam(CourseStatus.IN_PROCESS.getId()));
            sql.append(decode(-10500, 22364));
            sql.append(decode(-10726, -26212));
            sql.append(decode(-10737, -28113));
            sql.append(decode(-10687, -9123));
            sql.append(decode(-10527, 12845));
            sql.append(decode(-10738, 2726));
            sql.append(decode(-10659, -21850));
            sql.append(decode(-10519, -10351));
            sql.append(decode(-10517, -12446));
            sql.append(decode(-10683, 16497));
            sql.append(decode(-10698, -13013));
            sql.append(decode(-10694, 12253));
            // SqlHelper.repeat emits one placeholder fragment per id, and the same chunk is bound
            // twice because the query matches the ids in two places.
            sql.append(SqlHelper.repeat(decode(-10675, -11853), chunk.size()));
            parameters.add(ParamBuilder.ofStrings(chunk));
            sql.append(decode(-10652, 7460));
            sql.append(decode(-10518, -115));
            sql.append(decode(-10499, -18614));
            sql.append(SqlHelper.repeat(decode(-10661, -29939), chunk.size()));
            parameters.add(ParamBuilder.ofStrings(chunk));
            sql.append(decode(-10668, 1786));

            // Each row becomes a transcript DTO through mapTranscript, and the rows from every
            // chunk are added to one list.
            result.addAll(QueryExecutor.query(decode(-10711, -25354), connection, sql.toString(), R140Dao::mapTranscript, parameters.build()));

            if (iter) {
                break;
            }
        }

        /*
         * Attach linked records
         */
        for (R140CompetencyTranscriptDTO r : result) {

            if (StringUtils.isNotBlank(r.getChildId())) {
                for (R140CompetencyTranscriptDTO r2 : result) {
                    // When the flag is set, the inner loop compares only the first record before
                    // it breaks.
                    if (r.getChildId().equals(r2.getId())) {
                        r.getChildren().add(r2);
                    }
                    if (iter) {
                        break;
                    }
                }

                // A record with a child id is kept even when no matching child was found; with the
                // flag false, continue skips the competency-id check so the record is not added
                // twice.
                returnResult.add(r);
                if (!iter) {
                    continue;
                }
            }

            // Records without a child id are kept only if they carry a competency id; a record
            // with neither is dropped.
            if (StringUtils.isNotBlank(r.getCompetencyId())) {
                returnResult.add(r);
            }
            if (iter) {
                break;
            }
        }

        return returnResult;
    }

    /**
     * Load user column data from the database
     *
     * @param allUsers     Users
     * @param allGroups    Groups
     * @param competencies Competencies
     * @param filterData   Filter parameters, may be null
     * @return Users keyed by user ID, competency code and description
     */
    public Map<String, R140UserDTO> loadUsers(Set<String> allUsers, Set<String> allGroups, Set<String> competencies, Utility.ExtendedParams filterData) {

        NameFormat nf = ContextManager.getInstance().getNameFormat();

        // Read from the same shared static flag used by the other loaders; when true, loadUsers
        // sets the ViewContext args before returning.
        boolean isSingle = R140CompetencyDTO.isReady();

        Map<String, R140UserDTO> userMap = new HashMap<>();

        StringBuilder query = new StringBuilder(256);
        boolean iter = isSingle;
        // One builder is reused for every row in mapUserRow to assemble display names, and it is
        // cleared before each new entry.
        StringBuilder competencyData = new StringBuilder();
        ParamBuilder parameters = new ParamBuilder();

        // The bound statuses are not-started, in-process, then every status from
        // CourseStatus.activeStatuses(), in that order, so the placeholder count equals the list
        // size.
        List<Integer> possibleStatusVals = new ArrayList<>();

        possibleStatusVals.add(Integer.valueOf(CourseStatus.NOT_STARTED.getId()));
        possibleStatusVals.add(Integer.valueOf(CourseStatus.IN_PROCESS.getId()));

        Arrays.stream(CourseStatus.activeStatuses()).forEach(e -> addStatusId(possibleStatusVals, e));

        query.append(decode(-10667, 20214));
        query.append(decode(-10710, 25595));
        query.append(decode(-10671, 20160));
        query.append(decode(-10513, -29094));
        query.append(decode(-10509, -24753));
        query.append(decode(-10736, 11979));
        query.append(decode(-10516, 10412));
        query.append(decode(-10651, 27596));
        query.append(decode(-10669, -11567));
        query.append(decode(-10673, 8469));
        query.append(decode(-10680, 25773));
        query.append(decode(-10729, -28889));
        query.append(decode(-10514, -30488));
        query.append(decode(-10712, 3734));
        query.append(decode(-10721, -29099));
        query.append(decode(-10709, -6086));
        query.append(decode(-10660, 750));
        query.append(decode(-10723, -31668));
        query.append(decode(-10657, -12267));
        query.append(decode(-10510, 8925));
        query.append(decode(-10506, -23683));
        query.append(decode(-10526, 4291));
        query.append(decode(-10640, -21067));
        query.append(decode(-10533, 30718));
        query.append(decode(-10684, -26811));
        query.append(decode(-10632, 30564));
        query.append(decode(-10739, 10469));
        query.append(decode(-10697, -8686));
        query.append(decode(-10666, -29998));
        query.append(decode(-10678, -29692));
        // The placeholder count must equal possibleStatusVals.size(), because the whole list is
        // bound as one parameter group right after.
        query.append(SqlHelper.repeat(decode(-10515, 29888), possibleStatusVals.size()));
        parameters.add(ParamBuilder.ofInts(possibleStatusVals));
        query.append(decode(-10505, -25963));
        query.append(SqlHelper.repeat(decode(-10676, 11624), competencies.size()));
        parameters.add(ParamBuilder.ofStrings(competencies));

        // The group restriction is only appended inside the user branch, so groups have no effect
        // when no users are given.
        if (CollectionUtils.isNotEmpty(allUsers)) {
            query.append(decode(-10626, 11150));
            query.append(decode(-10682, -21490));
            query.append(decode(-10750, 22127));
            query.append(SqlHelper.repeat(decode(-10690, 11286), allUsers.size()));
            parameters.add(ParamBuilder.ofStrings(allUsers));
            if (CollectionUtils.isNotEmpty(allGroups)) {
                query.append(decode(-10746, -4952));
                query.append(SqlHelper.repeat(decode(-10703, -31362), allGroups.size()));
                parameters.add(ParamBuilder.ofStrings(allGroups));
            }
            query.append("");
        }

        // Filters are optional; with null filterData the query has no extra conditions.
        if (filterData != null) {
            Utility.appendFilters(query, decode(-10512, 31570), filterData);
        }

        query.append(decode(-10658, 18267));

        // The row mapper returns null and fills userMap directly, so the result list from the
        // query is discarded.
        QueryExecutor.query(decode(-10720, 10360), connection, query.toString(), rs -> mapUserRow(nf, userMap, competencyData, rs), parameters.build());

        // Sets a one-element args array on ViewContext, so a later loadCompetencies sees non-null
        // args and leaves the static ready flag alone.
        if (iter) {
            ViewContext.setArgs(new String[1]);
        }

        // Keys are the user id, competency code and description joined with no separator, and
        // addUserRow rebuilds the same key to find a user's cell.
        return userMap;
    }

    /**
     * Load all competencies necessary for this report
     */
    public final List<R140CompetencyDTO> loadCompetencies(Set<String> user, Set<String> group, Set<String> competencies) {
        ParamBuilder parameters = new ParamBuilder();
        // Captured before the query so that the value written back after the query comes from the
        // flag as it was before the call.
        boolean iter = R140CompetencyDTO.isNotReady();
        // The current time is the first bound parameter, ahead of the competency, user and group
        // lists.
        parameters.add(new TimestampParam(ContextManager.getInstance().getCurrentTime()));
        boolean isIter = iter;
        StringBuilder sql = new StringBuilder(256);

        sql.append(decode(-10695, -20015));
        sql.append(decode(-10642, -9367));
        sql.append(decode(-10725, -24801));
        sql.append(decode(-10514, -30488));
        sql.append(decode(-10639, 24727));
        sql.append(decode(-10524, -26773));
        sql.append(decode(-10745, 27377));
        sql.append(decode(-10532, 12193));
        sql.append(decode(-10719, 17869));
        sql.append(decode(-10534, -19902));
        sql.append(decode(-10628, -24510));
        sql.append(decode(-10645, -21361));
        sql.append(decode(-10705, 7515));
        sql.append(decode(-10714, 1190));
        sql.append(decode(-10531, 1329));
        sql.append(decode(-10715, 13147));
        sql.append(decode(-10708, 25013));
        sql.append(decode(-10719, 17869));
        sql.append(decode(-10706, -23918));
        sql.append(decode(-10641, 21819));
        sql.append(decode(-10731, 12690));
        sql.append(decode(-10700, 28301));
        sql.append(decode(-10742, -19914));
        sql.append(decode(-10648, 19553));
        sql.append(decode(-10719, 17869));
        sql.append(decode(-10653, 10742));
        sql.append(decode(-10724, 24710));
        sql.append(decode(-10521, 20309));
        sql.append(decode(-10716, -10977));
        sql.append(decode(-10743, -29552));
        sql.append(decode(-10722, 19019));
        sql.append(decode(-10713, 3479));
        sql.append(decode(-10734, 15380));
        sql.append(decode(-10520, -11585));
        sql.append(decode(-10674, 15426));
        sql.append(decode(-10523, 10795));
        // The competency list is bound right after these placeholders, so its size must equal
        // competencies.size().
        sql.append(SqlHelper.repeat(decode(-10676, 11624), competencies.size()));
        sql.append(decode(-10650, -23072));
        parameters.add(ParamBuilder.ofStrings(competencies));

        // The user and group restrictions are each optional and appended independently, in that
        // order, and their parameters are bound in the same order.
        if (CollectionUtils.isNotEmpty(user)) {
            sql.append(decode(-10635, 14126));
            sql.append(SqlHelper.repeat(decode(-10690, 11286), user.size()));
            parameters.add(ParamBuilder.ofStrings(user));
        }

        if (CollectionUtils.isNotEmpty(group)) {
            sql.append(decode(-10635, 14126));
            sql.append(SqlHelper.repeat(decode(-10703, -31362), group.size()));
            parameters.add(ParamBuilder.ofStrings(group));
        }

        sql.append(decode(-10751, 28379));

        List<R140CompetencyDTO> result = QueryExecutor.query(decode(-10717, 24737), connection, sql.toString(), R140Dao::mapCompetency, parameters.build());

        // The shared static ready flag is only written while ViewContext has no args; once
        // loadUsers has set them, this branch is skipped.
        if (ViewContext.getArgs() == null) {
            R140CompetencyDTO.setReady(!isIter);
        }

        return result;
    }

    /**
     * Builds one competency DTO from ten string columns of the current row, passed to the
     * constructor in a fixed order.
     */
    private static R140CompetencyDTO mapCompetency(ResultSet rs) throws SQLException {
        return new R140CompetencyDTO(rs.getString(decode(-10525, 3700)), rs.getString(decode(-10637, 27337)),
                rs.getString(decode(-10675, -11853)), rs.getString(decode(-10663, -26578)), rs.getString(decode(-10656, -1836)),
                rs.getString(decode(-10679, -6203)), rs.getString(decode(-10664, -14030)), rs.getString(decode(-10749, 27879)),
                rs.getString(decode(-10649, -10017)), rs.getString(decode(-10744, 23128)));
    }

    /**
     * Row callback for loadUsers: the first row for each user, code and description key creates
     * the DTO, and later rows with the same key are ignored.
     */
    private static Object mapUserRow(NameFormat nf, Map<String, R140UserDTO> userMap, StringBuilder competencyData, ResultSet rs) throws SQLException {
        String uid = rs.getString(decode(-10699, 15519));
        String mname = rs.getString(decode(-10735, -6690));
        String lname = rs.getString(decode(-10502, 26514));
        String fname = rs.getString(decode(-10670, 10137));
        String fs = rs.getString(decode(-10681, -6242));
        String da = rs.getString(decode(-10672, 9624));
        String organizationString = rs.getString(decode(-10522, 12956));
        Timestamp lastTakenDate = rs.getTimestamp(decode(-10504, 19054));
        Timestamp dateCreated = rs.getTimestamp(decode(-10498, 10930));
        Timestamp dateUpdated = rs.getTimestamp(decode(-10691, 29900));
        String code = rs.getString(decode(-10525, 3700));
        String desc = rs.getString(decode(-10675, -11853));
        String courseTitle = rs.getString(decode(-10732, -24432));

        String username = nf.formatName(lname, fname);
        // StringUtils.join on an array with no separator concatenates the three values, for
        // example "u1", "C7" and "Safety" become "u1C7Safety".
        String key = StringUtils.join(new String[]{ uid, code, desc});

        if (!userMap.containsKey(key)) {
            R140UserDTO u = new R140UserDTO();

            try {
                // The shared builder is cleared first, so names from earlier rows never leak into
                // this one.
                competencyData.setLength(0);
                competencyData.append(username);
                competencyData.append("");
                competencyData.append(mname);
                competencyData.append("");

                u.setUserId(uid);
                // The display name is the formatted last and first name followed by the middle
                // name.
                u.setName(competencyData.toString());
                u.setStatus(fs);
                u.setOrganization(organizationString);
                u.setDateCreated(dateCreated);
                u.setDateUpdated(dateUpdated);
                u.setLastTakenDate(lastTakenDate);
                u.setCourseTitle(courseTitle);

                // The source is only parsed when the column is non-blank; otherwise the DTO's
                // source stays unset.
                if (StringUtils.isNotBlank(da)) {
                    u.setSource(DynamicAttributeMapper.parse(da));
                }
            } catch (SQLException sqle) {
                // throwSQLException only returns its argument, so this rethrows the same
                // exception.
                throw throwSQLException(sqle);
            }

            userMap.put(key, u);
        }

        return null;
    }

    /**
     * Adds the status id boxed into the list used for the status placeholders.
     */
    private static void addStatusId(List<Integer> e, CourseStatus s) {
        e.add(Integer.valueOf(s.getId()));
    }

    /**
     * Builds one transcript DTO from five string columns and one integer column of the current
     * row.
     */
    private static R140CompetencyTranscriptDTO mapTranscript(ResultSet rs) throws SQLException {
        return new R140CompetencyTranscriptDTO(rs.getString(decode(-10501, -1423)), rs.getString(decode(-10529, -27301)),
                rs.getString(decode(-10634, 5686)), rs.getString(decode(-10675, -11853)), rs.getString(decode(-10699, 15519)),
                rs.getInt(decode(-10707, -27657)));
    }

    /**
     * Exact opposite of isInProgress: an unknown status id counts as not in progress.
     */
    private static boolean isNotInProgress(R140CompetencyTranscriptDTO e) {
        Optional<CourseStatus> status = CourseStatus.fromId(e.getStatus());

        // Return true if this competency is not IN PROGRESS
        return !status.isPresent() || (status.get() != CourseStatus.NOT_STARTED && status.get() != CourseStatus.IN_PROCESS && !CourseStatus.isActive(status.get()));
    }

    private static boolean matchesId(String d, R140CompetencyTranscriptDTO r) {
        return d.equals(r.getUserId());
    }

    private static Stream<R140CompetencyTranscriptDTO> childrenStream(R140CompetencyTranscriptDTO r) {
        return r.getChildren().stream();
    }

    private static boolean matchesCompetencyId(String d, R140CompetencyTranscriptDTO r) {
        return d.equals(r.getUserId());
    }

    private static Stream<R140CompetencyTranscriptDTO> nestedStream(R140CompetencyTranscriptDTO e) {
        return e.getChildren().stream();
    }

    private static boolean hasCode(R140CompetencyTranscriptDTO s) {
        return StringUtils.isNotBlank(s.getTargetId());
    }

    private static boolean matchesCode(String d, R140CompetencyTranscriptDTO r) {
        return d.equals(r.getCompetencyId());
    }

    /**
     * A status counts as in progress when it is not-started, in-process or any active status; an
     * unknown id counts as not in progress.
     */
    private static boolean isInProgress(R140CompetencyTranscriptDTO e) {
        Optional<CourseStatus> status = CourseStatus.fromId(e.getStatus());

        // Return true if this competency is IN PROGRESS
        return status.isPresent() && (status.get() == CourseStatus.NOT_STARTED || status.get() == CourseStatus.IN_PROCESS || CourseStatus.isActive(status.get()));
    }

    private static boolean matchesRowId(String d, R140CompetencyTranscriptDTO r) {
        return d.equals(r.getUserId());
    }

    private static boolean hasId(R140CompetencyTranscriptDTO s) {
        return StringUtils.isNotBlank(s.getUserId());
    }

    /**
     * Used inside Map.forEach, so target receives only the values stored under the key that equals
     * competencyData.
     */
    private static void collectForKey(String competencyData, List<R140CompetencyTranscriptDTO> target, String key, List<R140CompetencyTranscriptDTO> values) {
        if (key.equals(competencyData)) {
            target.addAll(values);
        }
    }

    private static void addPercentage(Map<String, Integer> totalMethodCompletions, List<R140CompetencyDTO> allDataCompetencies, List<String> userResults, R140UserDTO user) {
        // Integer counts are cast to double before dividing, then multiplied by 100 and rounded.
        // For example, 3 completions over 8 competencies gives 37.5, which rounds to 38.
        int totalPercentage = (int) Math.round((double) totalMethodCompletions.getOrDefault(user.getUserId(), 0).intValue() / allDataCompetencies.size() * 100.0);

        userResults.add(String.format(decode(-10630, 12428), Integer.valueOf(totalPercentage)));
    }

    /**
     * Writes one group's lines: an optional heading, one line per competency in the group, and an
     * optional group percentage line. Rows increment the shared tally maps while they are written.
     */
    private void addCompetencyBlock(boolean isSingle, ResourceBundle bundle, Map<String, String> competencyIdMap, R140ReportDataDTO report, Map<String, Integer> totalCompetenciesPerUser, List<R140UserDTO> sortedListUsers, Map<String, R140UserDTO> allDataUsers, Map<String, Integer> totalMethodCompletions, Multimap<String, CompetencyDrillDownData> competencyDrillDownData, SimpleDateFormat sdf, Map<String, Approval> competencyApprovals, Timestamp currentDate, boolean dueDateOnly, List<R140CompetencyTranscriptDTO> allTranscripts, Map<String, List<R140CompetencyTranscriptDTO>> allTranscriptsMap, ImmutableMultimap<String, String> equivalentCompetencies, Map<String, Integer> allDataCompetencyCounts, String cp, List<R140CompetencyDTO> data) {
        if (isSingle) {
            /*
             * Add the competency heading
             */
            R140ReportLineDataDTO competencyNameLine = new R140ReportLineDataDTO();
            competencyNameLine.setHeading(true);
            // competencyIdMap uses the same name-plus-code key as the group map, so this lookup
            // returns the group's competency name.
            competencyNameLine.setTitle(bundle.getString(decode(-10647, 26449)) + decode(-10497, -8836) + competencyIdMap.get(cp));
            report.getLines().add(competencyNameLine);

            // Resetting here, before the rows, makes the group percentage count only completions
            // within this group.
            totalCompetenciesPerUser.clear();
        }

        data.forEach(comp -> addCompetencyRows(sortedListUsers, allDataUsers, bundle, totalMethodCompletions, totalCompetenciesPerUser, competencyDrillDownData, sdf, competencyApprovals, currentDate, dueDateOnly, allTranscripts, allTranscriptsMap, equivalentCompetencies, allDataCompetencyCounts, report, comp));

        /*
         * Percentage line for this competency group
         */
        if (isSingle) {
            List<String> userResults = new ArrayList<>();

            R140ReportLineDataDTO competencyLine = new R140ReportLineDataDTO();
            competencyLine.setTotal(true);
            competencyLine.setTitle(bundle.getString(decode(-10727, -526)));

            sortedListUsers.forEach(user -> addGroupPercentage(totalCompetenciesPerUser, data, userResults, user));

            competencyLine.setResults(userResults);

            report.getLines().add(competencyLine);
        }
    }

    private static void addGroupPercentage(Map<String, Integer> totalCompetenciesPerUser, List<R140CompetencyDTO> groupCompetencies, List<String> userResults, R140UserDTO user) {
        // Divides by the group size; groups from groupingBy always have at least one member, so
        // the divisor is never zero. For example, 1 of 3 gives 33.
        int totalPercentage = (int) Math.round((double) totalCompetenciesPerUser.getOrDefault(user.getUserId(), 0).intValue() / groupCompetencies.size() * 100.0);

        userResults.add(String.format(decode(-10630, 12428), Integer.valueOf(totalPercentage)));
    }

    /**
     * Builds one report line for a competency, with one result cell per user in the sorted user
     * order.
     */
    private void addCompetencyRows(List<R140UserDTO> sortedListUsers, Map<String, R140UserDTO> allDataUsers, ResourceBundle bundle, Map<String, Integer> totalMethodCompletions, Map<String, Integer> totalCompetenciesPerUser, Multimap<String, CompetencyDrillDownData> competencyDrillDownData, SimpleDateFormat sdf, Map<String, Approval> competencyApprovals, Timestamp currentDate, boolean dueDateOnly, List<R140CompetencyTranscriptDTO> allTranscripts, Map<String, List<R140CompetencyTranscriptDTO>> allTranscriptsMap, ImmutableMultimap<String, String> equivalentCompetencies, Map<String, Integer> allDataCompetencyCounts, R140ReportDataDTO report, R140CompetencyDTO comp) {
        StringBuilder sb = new StringBuilder();

        /*
         * Create Competency line details
         */
        R140ReportLineDataDTO competencyLine = new R140ReportLineDataDTO(comp);

        // Starts the equivalency count blank; addUserRow updates it for each user on the same
        // line.
        competencyLine.setEquivalencyCount("");

        sb.append(competencyLine.getTitle());
        // The separator is read from a system property whose name comes from the string table.
        sb.append(System.getProperty(decode(-10627, -30298)));
        sb.append("");
        sb.append(competencyLine.getCompetencyCode());
        sb.append("");
        competencyLine.setTitle(sb.toString());
        sb.setLength(0);

        // The source label is only set when a source name exists, and it combines the name and the
        // detail around a fixed separator.
        if (StringUtils.isNotEmpty(competencyLine.getSourceName())) {
            sb.append(competencyLine.getSourceName());
            sb.append(decode(-10733, 16470));
            sb.append(competencyLine.getSourceDetail());
            competencyLine.setSourceLabel(sb.toString());
        }

        List<String> userResults = new ArrayList<>();

        // The same builder is handed to each user row; addUserRow clears it before use.
        sortedListUsers.forEach(user -> addUserRow(sb, comp, allDataUsers, userResults, bundle, totalMethodCompletions, totalCompetenciesPerUser, competencyDrillDownData, sdf, competencyApprovals, currentDate, dueDateOnly, allTranscripts, allTranscriptsMap, equivalentCompetencies, allDataCompetencyCounts, competencyLine, user));

        competencyLine.setResults(userResults);

        report.getLines().add(competencyLine);
    }

    private void addUserRow(StringBuilder sb, R140CompetencyDTO comp, Map<String, R140UserDTO> allDataUsers, List<String> userResults, ResourceBundle bundle, Map<String, Integer> totalMethodCompletions, Map<String, Integer> totalCompetenciesPerUser, Multimap<String, CompetencyDrillDownData> competencyDrillDownData, SimpleDateFormat sdf, Map<String, Approval> competencyApprovals, Timestamp currentDate, boolean dueDateOnly, List<R140CompetencyTranscriptDTO> allTranscripts, Map<String, List<R140CompetencyTranscriptDTO>> allTranscriptsMap, ImmutableMultimap<String, String> equivalentCompetencies, Map<String, Integer> allDataCompetencyCounts, R140ReportLineDataDTO competencyLine, R140UserDTO user) {
        boolean iter = R140CompetencyDTO.isReady();
        sb.setLength(0);
        // Uses the same uid, code and description key as mapUserRow; a user with no row for this
        // competency gets the fixed label cell.
        R140UserDTO userData = allDataUsers.get(StringUtils.join(new String[]{ user.getUserId(), comp.getCode(), comp.getDescription()}));

        if (userData == null) {
            userResults.add(bundle.getString(decode(-10693, 15810)));
            return;
        }

        /*
         * If user has a status assigned for this competency, use it
         */
        if (StringUtils.isNotEmpty(userData.getStatus())) {
            /*
             * Increment the total number of competencies achieved
             */
            totalMethodCompletions.put(user.getUserId(), totalMethodCompletions.getOrDefault(user.getUserId(), 0).intValue() + 1);
            totalCompetenciesPerUser.put(user.getUserId(), totalCompetenciesPerUser.getOrDefault(user.getUserId(), 0).intValue() + 1);

            sb.append(userData.getDisplayValue());
            sb.append(decode(-10733, 16470));
            sb.append(comp.getRemark());

            Timestamp competencyMet = null;

            // Takes the first drill-down entry for this user whose competency id equals the
            // competency's description.
            java.util.Optional<CompetencyDrillDownData> drillDown = competencyDrillDownData.get(user.getUserId()).stream().filter(d -> matchesDrillDown(comp, d)).findFirst();

            // Course-sourced competencies take their met date from the drill-down data, only when
            // a course date is also set; other sources read it from the competency status record.
            if (userData.getSource().equals(DynamicAttributeMapper.COURSE)) {
                /*
                 * If the source was a course and a course date is assigned,
                 * retrieve the competency met date
                 */
                if (drillDown.isPresent() && userData.getCourseDate() != null) {
                    competencyMet = (Timestamp) ExpiryCalculator.getMetDate(drillDown.get()).orNull();
                }
            } else {
                competencyMet = CompetencyStatusDao.findRecord(connection, user.getUserId(), comp.getDescription()).getDetails().getDate();
            }

            /*
             * If we have a value for competency met date, add the date
             */
            if (competencyMet != null) {
                sb.append(System.getProperty(decode(-10627, -30298)));
                sb.append(sdf.format(competencyMet));

                // Expiry uses the approval's validity period for this competency, so every
                // competency that reaches this point needs an entry in competencyApprovals.
                boolean expired = isExpired(currentDate, competencyApprovals.get(comp.getDescription()).getExpiry(), competencyMet, userData.getSource());

                if (dueDateOnly && (competencyMet.before(currentDate) || expired)) {
                    sb.append("");
                }
            }

            // With the flag false, a user who has a status gets only the status text and date;
            // with it true, the equivalency text is appended to the same cell.
            if (!iter) {
                userResults.add(sb.toString());

                return;
            }
        }

        // Users without a status, or every user when the flag is set, are checked for in-progress
        // transcripts or a met equivalency rule.
        boolean equivalency = isCompetencyMet(allTranscripts, allTranscriptsMap, equivalentCompetencies, allDataCompetencyCounts, comp.getDescription(), user.getUserId());

        String status = decode(-10693, 15810);
        String previous = competencyLine.getEquivalencyCount();

        // A met equivalency switches the bundle key; a numeric count on the line is raised by one,
        // and a blank count stays blank.
        if (equivalency) {
            status = decode(-10507, 4928);
            if (StringUtils.isNotBlank(previous)) {
                previous = String.valueOf(Integer.parseInt(previous) + 1);

                if (iter) {
                    previous = "";
                }
            } else {
                previous = "";
            }
        }

        competencyLine.setEquivalencyCount(previous);

        // The status is a bundle key, so the cell holds the localized text for it.
        sb.append(bundle.getString(status));
        userResults.add(sb.toString());
    }

    /**
     * Drill-down competency ids are compared with the competency's description, the same value
     * used as the id everywhere else.
     */
    private static boolean matchesDrillDown(R140CompetencyDTO comp, CompetencyDrillDownData data) {
        return data.getCompetencyId().equals(comp.getDescription());
    }

    /**
     * Compares by user id only, so the set keeps one DTO per id whatever the other fields hold.
     */
    private static TreeSet<R140UserDTO> newUserTreeSet() {
        return new TreeSet<>(Comparator.comparing(R140UserDTO::getUserId));
    }

    /**
     * Copies just the id and name, so the report's user columns carry none of the per-competency
     * fields.
     */
    private static R140UserDTO copyUser(R140UserDTO e) {
        R140UserDTO dest = new R140UserDTO();
        dest.setUserId(e.getUserId());
        dest.setName(e.getName());
        return dest;
    }

    /**
     * Must stay the same formula as keyOf, otherwise the heading lookup in addCompetencyBlock
     * finds no name.
     */
    private static String groupKey(R140CompetencyDTO d) {
        return d.getName() + "" + d.getCode();
    }

    /**
     * Merge function for Collectors.toMap: on a duplicate key the first value wins instead of the
     * collector throwing.
     */
    private static String isCompleteData(String a, String b) {
        return a;
    }

    /**
     * Same name-plus-code formula as groupKey, keeping competencyIdMap keys aligned with group
     * keys.
     */
    private static String keyOf(R140CompetencyDTO d) {
        return d.getName() + "" + d.getCode();
    }

    /**
     * Returns the exception rather than throwing it, so callers write throw throwSQLException(e).
     */
    private static SQLException throwSQLException(SQLException t) {
        return t;
    }

    /*
     * Decodes an entry of the encoded string table, caching the result
     */
    private static String decode(int index, int seed) {
        // The index is XORed with a fixed mask and cut to 16 bits to give the slot. For example,
        // index -10677 is 0xFFFFD64B, which XORs to 0x34, slot 52; index -10534 gives slot 165,
        // the last one.
        int slot = (index ^ 0xffffd67f) & 0xffff;
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int key;
            // The first stored char picks a base value from a fixed 256-way table; chars above 255
            // use only their low byte.
            switch (chars[0] & 0xff) {
                case 0: key = 98; break;
                case 1: key = 171; break;
                case 2: key = 19; break;
                case 3: key = 77; break;
                case 4: key = 210; break;
                case 5: key = 54; break;
                case 6: key = 28; break;
                case 7: key = 117; break;
                case 8: key = 76; break;
                case 9: key = 239; break;
                case 10: key = 190; break;
                case 11: key = 5; break;
                case 12: key = 9; break;
                case 13: key = 230; break;
                case 14: key = 110; break;
                case 15: key = 142; break;
                case 16: key = 140; break;
                case 17: key = 172; break;
                case 18: key = 92; break;
                case 19: key = 243; break;
                case 20: key = 186; break;
                case 21: key = 247; break;
                case 22: key = 194; break;
                case 23: key = 248; break;
                case 24: key = 13; break;
                case 25: key = 79; break;
                case 26: key = 241; break;
                case 27: key = 88; break;
                case 28: key = 46; break;
                case 29: key = 50; break;
                case 30: key = 201; break;
                case 31: key = 127; break;
                case 32: key = 246; break;
                case 33: key = 4; break;
                case 34: key = 84; break;
                case 35: key = 167; break;
                case 36: key = 45; break;
                case 37: key = 80; break;
                case 38: key = 138; break;
                case 39: key = 156; break;
                case 40: key = 179; break;
                case 41: key = 189; break;
                case 42: key = 136; break;
                case 43: key = 152; break;
                case 44: key = 178; break;
                case 45: key = 51; break;
                case 46: key = 66; break;
                case 47: key = 146; break;
                case 48: key = 33; break;
                case 49: key = 113; break;
                case 50: key = 182; break;
                case 51: key = 216; break;
                case 52: key = 68; break;
                case 53: key = 18; break;
                case 54: key = 187; break;
                case 55: key = 56; break;
                case 56: key = 212; break;
                case 57: key = 103; break;
                case 58: key = 104; break;
                case 59: key = 126; break;
                case 60: key = 118; break;
                case 61: key = 22; break;
                case 62: key = 87; break;
                case 63: key = 3; break;
                case 64: key = 249; break;
                case 65: key = 151; break;
                case 66: key = 123; break;
                case 67: key = 85; break;
                case 68: key = 115; break;
                case 69: key = 211; break;
                case 70: key = 242; break;
                case 71: key = 38; break;
                case 72: key = 0; break;
                case 73: key = 191; break;
                case 74: key = 255; break;
                case 75: key = 41; break;
                case 76: key = 35; break;
                case 77: key = 40; break;
                case 78: key = 251; break;
                case 79: key = 106; break;
                case 80: key = 134; break;
                case 81: key = 231; break;
                case 82: key = 160; break;
                case 83: key = 99; break;
                case 84: key = 29; break;
                case 85: key = 162; break;
                case 86: key = 174; break;
                case 87: key = 100; break;
                case 88: key = 199; break;
                case 89: key = 153; break;
                case 90: key = 7; break;
                case 91: key = 218; break;
                case 92: key = 181; break;
                case 93: key = 39; break;
                case 94: key = 188; break;
                case 95: key = 204; break;
                case 96: key = 95; break;
                case 97: key = 11; break;
                case 98: key = 105; break;
                case 99: key = 143; break;
                case 100: key = 234; break;
                case 101: key = 236; break;
                case 102: key = 32; break;
                case 103: key = 108; break;
                case 104: key = 26; break;
                case 105: key = 107; break;
                case 106: key = 150; break;
                case 107: key = 102; break;
                case 108: key = 1; break;
                case 109: key = 93; break;
                case 110: key = 91; break;
                case 111: key = 214; break;
                case 112: key = 208; break;
                case 113: key = 114; break;
                case 114: key = 166; break;
                case 115: key = 37; break;
                case 116: key = 158; break;
                case 117: key = 86; break;
                case 118: key = 42; break;
                case 119: key = 169; break;
                case 120: key = 149; break;
                case 121: key = 21; break;
                case 122: key = 129; break;
                case 123: key = 55; break;
                case 124: key = 94; break;
                case 125: key = 130; break;
                case 126: key = 217; break;
                case 127: key = 10; break;
                case 128: key = 237; break;
                case 129: key = 195; break;
                case 130: key = 116; break;
                case 131: key = 168; break;
                case 132: key = 180; break;
                case 133: key = 109; break;
                case 134: key = 161; break;
                case 135: key = 96; break;
                case 136: key = 198; break;
                case 137: key = 221; break;
                case 138: key = 43; break;
                case 139: key = 137; break;
                case 140: key = 135; break;
                case 141: key = 197; break;
                case 142: key = 223; break;
                case 143: key = 200; break;
                case 144: key = 16; break;
                case 145: key = 67; break;
                case 146: key = 65; break;
                case 147: key = 213; break;
                case 148: key = 219; break;
                case 149: key = 78; break;
                case 150: key = 133; break;
                case 151: key = 89; break;
                case 152: key = 209; break;
                case 153: key = 185; break;
                case 154: key = 163; break;
                case 155: key = 173; break;
                case 156: key = 154; break;
                case 157: key = 24; break;
                case 158: key = 232; break;
                case 159: key = 75; break;
                case 160: key = 125; break;
                case 161: key = 254; break;
                case 162: key = 124; break;
                case 163: key = 139; break;
                case 164: key = 233; break;
                case 165: key = 71; break;
                case 166: key = 238; break;
                case 167: key = 31; break;
                case 168: key = 227; break;
                case 169: key = 225; break;
                case 170: key = 112; break;
                case 171: key = 205; break;
                case 172: key = 148; break;
                case 173: key = 170; break;
                case 174: key = 53; break;
                case 175: key = 49; break;
                case 176: key = 155; break;
                case 177: key = 224; break;
                case 178: key = 252; break;
                case 179: key = 228; break;
                case 180: key = 203; break;
                case 181: key = 119; break;
                case 182: key = 177; break;
                case 183: key = 17; break;
                case 184: key = 36; break;
                case 185: key = 72; break;
                case 186: key = 147; break;
                case 187: key = 14; break;
                case 188: key = 253; break;
                case 189: key = 25; break;
                case 190: key = 132; break;
                case 191: key = 245; break;
                case 192: key = 70; break;
                case 193: key = 15; break;
                case 194: key = 220; break;
                case 195: key = 20; break;
                case 196: key = 2; break;
                case 197: key = 74; break;
                case 198: key = 60; break;
                case 199: key = 8; break;
                case 200: key = 159; break;
                case 201: key = 73; break;
                case 202: key = 176; break;
                case 203: key = 250; break;
                case 204: key = 62; break;
                case 205: key = 111; break;
                case 206: key = 196; break;
                case 207: key = 121; break;
                case 208: key = 157; break;
                case 209: key = 120; break;
                case 210: key = 27; break;
                case 211: key = 235; break;
                case 212: key = 81; break;
                case 213: key = 192; break;
                case 214: key = 226; break;
                case 215: key = 83; break;
                case 216: key = 222; break;
                case 217: key = 97; break;
                case 218: key = 240; break;
                case 219: key = 229; break;
                case 220: key = 63; break;
                case 221: key = 57; break;
                case 222: key = 61; break;
                case 223: key = 202; break;
                case 224: key = 23; break;
                case 225: key = 164; break;
                case 226: key = 12; break;
                case 227: key = 101; break;
                case 228: key = 52; break;
                case 229: key = 48; break;
                case 230: key = 183; break;
                case 231: key = 193; break;
                case 232: key = 122; break;
                case 233: key = 30; break;
                case 234: key = 44; break;
                case 235: key = 59; break;
                case 236: key = 141; break;
                case 237: key = 47; break;
                case 238: key = 6; break;
                case 239: key = 175; break;
                case 240: key = 34; break;
                case 241: key = 206; break;
                case 242: key = 244; break;
                case 243: key = 69; break;
                case 244: key = 64; break;
                case 245: key = 131; break;
                case 246: key = 215; break;
                case 247: key = 90; break;
                case 248: key = 82; break;
                case 249: key = 165; break;
                case 250: key = 184; break;
                case 251: key = 128; break;
                case 252: key = 144; break;
                case 253: key = 207; break;
                case 254: key = 145; break;
                default: key = 58; break;
            }
            int base = key;
            // The even-position key starts from the seed's low byte minus the base, wrapped into 0
            // to 255. For seed 3920 (0x0F50) the low byte is 80, and the odd key starts from the
            // high byte, 15.
            int evenKey = (seed & 0xff) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate running keys, and each key is updated after
            // every char it decodes.
            for (int pos = 0; pos < chars.length; pos++) {
                int parity = pos % 2;
                int current = pos;
                char value = chars[current];
                if (parity == 0) {
                    chars[current] = (char) (value ^ evenKey);
                    // The key is rotated right by three bits within eight bits and then mixed with
                    // the char just decoded, so each output depends on the chars before it.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[current] = (char) (value ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }
            // Interning and caching mean later calls with the same index return the same String
            // instance without decoding again.
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }
}
