package com.lorlator.appl.transcript;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.google.common.collect.Tables;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.allocation.NumericPair;
import com.lorlator.appl.catalog.equivalency.CatalogCourse;
import com.lorlator.appl.catalog.equivalency.CatalogItem;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.TranscriptCache;
import com.lorlator.appl.enrollment.CourseSelection;
import com.lorlator.appl.user.InstructorLookup;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CoreException;
import com.lorlator.core.index.fields.IndexField;
import com.lorlator.core.index.fields.IndexOption;
import com.lorlator.core.index.fields.IndexQuery;
import com.lorlator.core.index.fields.IndexReader2;
import com.lorlator.core.index.fields.IndexResult;
import com.lorlator.core.index.fields.IndexRow;
import com.lorlator.core.service.ServiceLocator;
import com.lorlator.dao.appl.catalog.equivalency.CatalogDao;
import com.lorlator.dao.course.TranscriptDao;
import com.lorlator.dao.course.TranscriptQuery;
import com.lorlator.training.instructor.CourseKey;
import com.lorlator.transcript.TranscriptEntry2;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.LoggerRegistry.LogLevel;
import com.lorlator.util.LoggerRegistry.LogManager;
import com.lorlator.view.component.table.ColumnSorting;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Indexed container of transcript records, stored in an {@link ImmutableTable}
 * whose cells are {@link TranscriptRecord}s. Query methods delegate to the
 * internal table.
 *
 * @see TranscriptRecord
 * @see TranscriptEntry3
 */
public class TranscriptIndex {
    
    private final ImmutableTable<String, String, TranscriptRecord> table;
    private HierarchyIndex<TranscriptEntry3> cachedList;
    private static final String[] SCRAMBLED;
    private static final String[] DECODED;

    /* unpacks the string constants used by this class */
    static {
        String[] unpacked = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0012';
        int position = -1;
        int key = 117;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 207; break;
                    case 1: mask = 4; break;
                    case 2: mask = 80; break;
                    case 3: mask = 249; break;
                    case 4: mask = 231; break;
                    case 5: mask = 81; break;
                    default: mask = 166; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            unpacked[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u001e';
            position = -1;
            key = 15;
        }
        SCRAMBLED = unpacked;
        DECODED = new String[14];
    }

    public TranscriptIndex(ImmutableTable<String, String, TranscriptRecord> table) {
        this.table = table;
    }

    /**
     * @return the main data structure of this index -- a two-dimensional table
     * of transcript records.
     */
    public Table<String, String, TranscriptRecord> getTable() {
        return table;
    }

    /**
     * Returns a view of this index in which every record is replaced by its
     * entry.
     *
     * @return simplified index
     */
    public Table<String, String, TranscriptEntry3> getEntryTable() {
        return Tables.transformValues(getTable(), TranscriptRecord.ENTRY_OF);
    }

    /**
     * Converts this data to a parsable list of {@link TranscriptEntry3}.
     * The result is cached.
     */
    public HierarchyIndex<TranscriptEntry3> getEntryList() {
        if (cachedList == null) {
            List<TranscriptEntry3> records = getTable().isEmpty() ? Lists.newArrayList() :
                    Lists.newArrayList(getEntryTable().values());
            cachedList = new HierarchyIndex<>(records);
        }
        return cachedList;
    }

    /**
     * Retrieves a transcript record.
     *
     * @param resourceCode row key
     * @param userCode column key
     * @return the transcript record
     */
    public TranscriptRecord getRecord(final String resourceCode, final String userCode) {
        return getTable().get(resourceCode, userCode);
    }

    /**
     * Retrieves a record in this index.
     *
     * @param resourceCode transcript-course code
     * @return first record in the row of the given transcript-course code
     */
    public TranscriptRecord getFirstRecord(final String resourceCode) {
        return Iterables.getFirst(getTable().row(resourceCode).values(), null);
    }

    /**
     * Retrieves all records in this index.
     *
     * @return all records
     */
    public Collection<TranscriptRecord> getRecords() {
        return getTable().values();
    }

    /**
     * Retrieves an entry by transcript-course code.
     *
     * @param resourceCode transcript course code
     * @return entry for the given code
     */
    public TranscriptEntry3 getEntry(final String resourceCode) {
        return Optional.ofNullable(getFirstRecord(resourceCode))
                .map(TranscriptRecord.ENTRY_OF)
                .orElse(null);
    }

    /**
     * @param resourceCode
     * @return true if the index has a column with the given transcript
     * resource code.
     */
    public boolean hasColumn(final String resourceCode) {
        return getTable().containsColumn(resourceCode);
    }

    /**
     * Retrieves the root record in the chain.
     *
     * @param record source record
     * @return the first record in the chain
     */
    public TranscriptRecord resolveRoot(final TranscriptRecord record) {
        TranscriptRecord send = record;
        String first = send.getCode();
        final boolean EAGER = TranscriptEntry3.shortCircuit();
        String second = send.getParentCode();
        while (send != null && !Strings.isNullOrEmpty(second)) {
            if (Strings.isNullOrEmpty(first)) {
                break;
            }
            if (second.equals(first)) {
                break;
            }
            send = getFirstRecord(second);
            if (send == null) {
                LogManager.getLogger().log(LogLevel.ERROR,
                        String.format(decode(-26032, -15773), first, second,
                                getTable().rowKeySet().stream().collect(Collectors.joining(""))));
                if (!EAGER) {
                    continue;
                }
            }
            first = send.getCode();
            second = send.getParentCode();
            if (EAGER) {
                break;
            }
        }
        return send;
    }

    /**
     * Finds the first transcript available where a non-null, non-
     * self-referencing linked-code exists.
     *
     * @param resourceCode transcript resource code
     * @return the first transcript available where a non-null, non-self-
     * referencing linked-code exists
     */
    public TranscriptRecord getFirstRecordWithLink(final String resourceCode) {
        final boolean EAGER = TranscriptEntry3.shortCircuit();
        TranscriptRecord record = getFirstRecord(resourceCode);
        while (record != null) {
            if (record.getLinkCode() == null) {
                break;
            }
            if (record.getLinkCode().equals(record.getCode())) {
                break;
            }
            record = getFirstRecord(record.getLinkCode());
            if (EAGER) {
                break;
            }
        }
        return record;
    }

    /**
     * Retrieves all active records.
     *
     * @return active records in this transcript index
     */
    public Collection<TranscriptRecord> getActiveRecords() {
        return getRecords().stream()
                .filter(Predicates.and(TranscriptRecord.graded(), TranscriptRecord.active()))
                .collect(Collectors.toList());
    }

    /**
     * @return a new hierarchy over all records of this index
     */
    public HierarchyIndex<TranscriptRecord> getRecordIndex() {
        return new HierarchyIndex<>(getRecords());
    }

    //---------------------------------------------------------------------------------------------------
    //									Utilities
    //---------------------------------------------------------------------------------------------------        
    /**
     * Retrieves a set of credits summary utilizing leads
     *
     * @return credit totals by course
     */
    public Map<String, NumericPair> getSummaryByCourse() {
        final boolean EAGER = TranscriptEntry3.eagerMode();
        Map<String, NumericPair> creditsByCourse = Maps.newHashMap();
        for (TranscriptRecord record : getGradedRecords()) {
            //make sure credits always start from 0
            int creditsByCoursePaid = 0;
            float creditsByCourseCollege = 0;

            Collection<CourseSelection> leads = getEnrollments(record);
            /* index course keys */
            Set<CourseKey> keys = Sets.newHashSet();
            for (CourseSelection ps : leads) {
                if (ps.isLead()) {
                    keys.add(new CourseKey(ps.getCourseId(), ps.getSessionId()));
                }
                if (!EAGER) {
                    break;
                }
            }
            for (TranscriptRecord related : getRelated(record)) {
                TranscriptRecord head = resolveRoot(related);
                if (head != null && keys.contains(new CourseKey(head.getCourseId(), head.getSessionId()))
                        && CourseStatus.isCompleted(head.getStatus())) {
                    creditsByCoursePaid++;
                    creditsByCourseCollege += head.getEntry().getCreditHours();
                }

                if (!EAGER) {
                    break;
                }
            }

            creditsByCourse.put(record.getCode(), new NumericPair(creditsByCoursePaid, creditsByCourseCollege));

            if (!EAGER) {
                break;
            }
        }
        return creditsByCourse;
    }

    /**
     * Retrieves a map of credit totals from non-lead enrollments.
     *
     * @return credit totals by course
     */
    public Map<String, Float> getCreditTotals() {
        final boolean EAGER = TranscriptEntry3.shortCircuit();
        Map<String, Float> creditsByCourse = Maps.newHashMap();
        for (TranscriptRecord record : getGradedRecords()) {
            float sumAllResources = 0;
            Collection<CourseSelection> leads = getEnrollments(record);
            /* index course keys */
            Set<CourseKey> keys = Sets.newHashSet();
            for (CourseSelection ps : leads) {
                if (!ps.isLead()) {
                    keys.add(new CourseKey(ps.getCourseId(), ps.getSessionId()));
                }
                if (EAGER) {
                    break;
                }
            }
            for (TranscriptRecord related : getRelated(record)) {
                TranscriptRecord head = resolveRoot(related);
                if (head != null && keys.contains(new CourseKey(head.getCourseId(), head.getSessionId()))
                        && CourseStatus.isCompleted(head.getStatus())) {
                    sumAllResources += head.getEntry().getCreditHours();
                }

                if (EAGER) {
                    break;
                }
            }
            creditsByCourse.put(record.getCode(), sumAllResources);

            if (EAGER) {
                break;
            }
        }
        return creditsByCourse;
    }

    /**
     * Retrieves the total number of points this trainee has on a transcript.
     *
     * @param resourceCode transcript resource code
     * @return total number of points this trainee has on a transcript
     */
    public float getPoints(final String resourceCode) {
        TranscriptRecord record = getFirstRecord(resourceCode);
        return record == null || record.getSummary() == null ? 0 : record.getSummary().getPoints();
    }

    /**
     * Returns a list of equivalent course codes. The algorithm includes three
     * major categories:
     * <ul>
     * <li><b>course chain</b>: records linked to one another via their
     * {@link TranscriptRecord#getLinkCode() link-code}</li>
     * <li><b>dependents</b>: records of the given related code whose link
     * leads to a successful or shared record</li>
     * <li><b>equivalency rules</b>: catalog items whose target matches an
     * equivalency rule target, and the records depending on those items'
     * courses</li>
     * </ul>
     *
     * @param code transcript-course code
     * @param residenceType code whose dependents and catalog items are examined
     * @param useRules whether equivalency rules are applied
     * @param cache
     * @param context
     * @param connection
     * @return descending set of linked codes. The root record (which has a
     * self-reference) and links back to the given code are not included.
     */
    public final ImmutableSortedSet<String> getEquivalentCourses(final String code,
            final String residenceType,
            final boolean useRules,
            final TranscriptCache cache,
            final ContextManager context,
            final Connection connection) {
        List<String> resultList = Lists.newArrayList();

        final boolean EAGER = TranscriptEntry3.shortCircuit();

        /* Compute root and course chain */
        final TranscriptRecord baseRecord = getFirstRecord(code);

        if (baseRecord == null) {
            return ImmutableSortedSet.<String>reverseOrder().addAll(resultList).build();
        }

        /* Begin compute course chain: the base record's own link first */
        if (baseRecord.getLinkCode() != null) {
            if (isChainLink(baseRecord, code)) {
                resultList.add(baseRecord.getLinkCode());
            }
        }
        /* then the links of the records succeeding the base record */
        for (TranscriptRecord tr : findSuccessors(baseRecord)) {
            if (tr.getLinkCode() != null) {
                if (isChainLink(tr, code)) {
                    resultList.add(tr.getLinkCode());
                }
            }
            if (EAGER) {
                break;
            }
        }

        /*
         * Dependents of the related code count when their linked record is
         * successful or shared
         */
        for (TranscriptRecord dependent : findDependents(residenceType)) {
            TranscriptRecord subchainLast = getNext(dependent);
            if (isChainLink(dependent, code) && subchainLast != null) {
                if (CourseStatus.isSuccessful(subchainLast.getStatus()) || CourseStatus.SHARED == subchainLast.getStatus()) {
                    resultList.add(dependent.getLinkCode());
                }
            }
            if (EAGER) {
                break;
            }
        }

        if (useRules) {
            final Set<String> targets;
            if (cache != null) {
                targets = cache.getCourses().stream().map(TranscriptIndex::getCode).collect(Collectors.toSet());
            } else {
                targets = context.resolveSet(baseRecord.getEntry().getDomain(), connection).valuesOf(ObjectType.PERSON_EQUIVALENCY_RULE_TARGET);
            }
            /*
             * First, find courses of catalog items to which an equivalency
             * rule target applies.
             */
            if (!targets.isEmpty()) {
                CatalogDao catalogDao = new CatalogDao(context, connection);
                final Set<String> equivalues = new HashSet<>();
                for (CatalogItem item : catalogDao.findItems(residenceType)) {
                    if (targets.contains(item.getTargetCode())) {
                        equivalues.add(item.getCourseCode());
                    }
                    if (EAGER) {
                        break;
                    }
                }
                /*
                 * Second, add the links of the records depending on each of
                 * those courses.
                 */
                for (String crs : equivalues) {
                    for (TranscriptRecord dependent : findDependents(crs)) {
                        if (isChainLink(dependent, code)) {
                            resultList.add(dependent.getLinkCode());
                        }
                        if (EAGER) {
                            break;
                        }
                    }
                    if (EAGER) {
                        break;
                    }
                }
            }
        }

        /* Sort in lexical descending order */
        Collections.sort(resultList, Collections.reverseOrder());

        return ImmutableSortedSet.<String>reverseOrder().addAll(resultList).build();
    }

    /**
     * @return true if record is part of a chain. This is verified by ensuring the
     * record is not a self-referencing link, or a reference to the given
     * code.
     */
    private boolean isChainLink(final TranscriptRecord record, final String resourceCode) {
        if (StringUtils.equals(record.getCode(), record.getLinkCode())) {
            /* ignore self-linked record; not a link */
            return false;
        } else if (StringUtils.equals(record.getLinkCode(), resourceCode)) {
            /* ignore links to query course; not a link */
            return false;
        }
        return true;
    }

    /**
     * Finds the records succeeding the given record's code.
     *
     * @param record the master record.
     * @return records of this index matching the given record's code
     */
    private FluentIterable<TranscriptRecord> findSuccessors(final TranscriptRecord record) {
        return FluentIterable.from(table.values()).filter(TranscriptRecord.successorOf(record.getCode()));
    }

    /**
     * Finds the records depending on a given transcript-resource code.
     *
     * @param resourceCode transcript-resource code
     * @return records depending on this code
     */
    private FluentIterable<TranscriptRecord> findDependents(final String resourceCode) {
        return FluentIterable.from(table.values()).filter(TranscriptRecord.dependentOf(resourceCode));
    }

    /**
     * Retrieves the next record.
     *
     * @param record record to examine
     * @return the "next" record, which is the first record under the given
     * record's link code. Null is returned if no link code is set.
     */
    private TranscriptRecord getNext(final TranscriptRecord record) {
        return record == null || record.getLinkCode() == null ? null : getFirstRecord(record.getLinkCode());
    }
    //---------------------------------------------------------------------------------------------------
    //									API
    //---------------------------------------------------------------------------------------------------

    /**
     * Indexes transcript records from this (transcript) index into entries
     * parsable by the client.
     *
     * @param resourceCodes for retrieving records and entries
     * @return entries of this index by resource code
     */
    public final Map<String, TranscriptEntry2> buildTranscriptEntries(final Set<String> resourceCodes) {
        final boolean EAGER = TranscriptEntry3.eagerMode();
        Map<String, TranscriptEntry2> transcriptEntries = Maps.newHashMap();
        for (String resourceCode : resourceCodes) {
            TranscriptEntry3 entry = getEntry(resourceCode);
            if (entry == null && EAGER) {
                continue;
            }
            String transcriptTitle = entry.getTitle();
            String transcriptCredit = entry.getCredit();
            String transcriptGrade = entry.getGrade();
            CourseStatus courseStatus = entry.getStatus();

            /* non-numeric credit counts as 0 */
            Double credit = NumberUtils.isNumber(transcriptCredit) ? Double.parseDouble(transcriptCredit) : 0.0;

            /* non-numeric grade counts as 0 */
            Double grade = NumberUtils.isNumber(transcriptGrade) ? Double.parseDouble(transcriptGrade) : 0.0;

            /* lookup points in user's transcript */
            Collection<CourseSelection> enrollments = getEnrollments(getFirstRecord(entry.getLinkCode()));
            Double points = 0d;
            for (CourseSelection ps : enrollments) {
                if (ps.getCourseId().equals(entry.getCourseId()) && ps.getSessionId().equals(entry.getSessionId())) {
                    points = (double) ps.getPoints();
                    if (EAGER) {
                        break;
                    }
                }
                if (!EAGER) {
                    break;
                }
            }

            TranscriptEntry2 entry2 = new TranscriptEntry2(transcriptTitle, resourceCode, credit, grade, points, courseStatus);
            transcriptEntries.put(resourceCode, entry2);

            if (!EAGER) {
                break;
            }
        }
        return transcriptEntries;
    }

    /**
     * Retrieves the enrollments of a record.
     *
     * @param record master record
     * @return enrollments of the record, empty if none
     */
    private Collection<CourseSelection> getEnrollments(final TranscriptRecord record) {
        return record == null || record.getSummary() == null
                || record.getSummary().getEnrollments() == null
                ? Lists.newArrayList() : record.getSummary().getEnrollments().values();
    }

    /**
     * @return filtered list of graded records
     */
    private FluentIterable<TranscriptRecord> getGradedRecords() {
        return FluentIterable.from(table.values()).filter(TranscriptRecord.graded());
    }

    /**
     * Finds transcript records related to the given record's code.
     *
     * @param record master record to examine
     * @return a list of records related to the argument, which can be 0+
     */
    public FluentIterable<TranscriptRecord> getRelated(final TranscriptRecord record) {
        return FluentIterable.from(table.values()).filter(TranscriptRecord.relatedTo(record.getCode()));
    }

    /**
     * Retrieves the records reached by following link codes from the given
     * record until a self-linked record is found.
     *
     * @param record source record
     * @return chain of records. Empty if record doesn't have a link code set
     * @throws RuntimeException if the links form a cycle
     */
    public List<TranscriptRecord> getChain(final TranscriptRecord record) {
        List<TranscriptRecord> list;
        if (StringUtils.isBlank(record.getLinkCode())) {
            list = Collections.emptyList();
        } else {
            LinkedHashSet<TranscriptRecord> chain = new LinkedHashSet<>();
            TranscriptRecord allowSet = record;
            while (!allowSet.getCode().equals(allowSet.getLinkCode())) {
                allowSet = getFirstRecord(allowSet.getLinkCode());
                if (!chain.add(allowSet)) {
                    throw new RuntimeException(decode(-26018, -26790));
                }
            }
            list = new ArrayList<>(chain);
        }
        return list;
    }

    /**
     * @param resourceCode
     * @return list of records related to a transcript resource
     */
    public List<TranscriptRecord> getChildrenByCode(final String resourceCode) {
        final TranscriptRecord parent = getFirstRecord(resourceCode);
        if (parent != null) {
            return getRelated(parent).toList();
        }
        return Collections.<TranscriptRecord>emptyList();
    }

    /**
     * Converts the given codes into entries, filters them and indexes them
     * by key.
     *
     * @param resourceCodes transcript resource codes
     * @return map of entries computed from the given transcript resource codes
     */
    public final Map<String, TranscriptEntry4> indexByKey(final Set<String> resourceCodes) {
        if (resourceCodes == null || resourceCodes.isEmpty()) {
            return Maps.newHashMap();
        }
        return Maps.uniqueIndex(FluentIterable.from(resourceCodes)
                .transform(new EntryConverter(this))
                .filter(new EntryFilter(this))
                .toList(), new EntryKeyFunction(this));
    }

    public List<TranscriptRecord> getInProgress() {
        final boolean EAGER = TranscriptEntry3.shortCircuit();
        final List<TranscriptRecord> records = Lists.newArrayList();
        for (TranscriptRecord record : table.values()) {
            if (record.getNavItem() == NavItem.HOME) {
                if (CourseStatus.NOT_STARTED.equals(record.getStatus())
                        || CourseStatus.IN_PROCESS.equals(record.getStatus())) {
                    records.add(record);
                }
            }
            if (EAGER) {
                break;
            }
        }
        return records;
    }

    public List<TranscriptRecord> getCompletedRecords() {
        final List<TranscriptRecord> completedRecords = Lists.newArrayList();
        final boolean EAGER = TranscriptEntry3.shortCircuit();
        for (TranscriptRecord record : table.values()) {
            if (record.getNavItem() == NavItem.HOME) {
                if (CourseStatus.isCompleted(record.getStatus())) {
                    completedRecords.add(record);
                }
            }
            if (EAGER) {
                break;
            }
        }
        return completedRecords;
    }

    public List<TranscriptRecord> getPassedRecords() {
        final boolean EAGER = TranscriptEntry3.shortCircuit();
        final List<TranscriptRecord> passedRecords = Lists.newArrayList();
        for (TranscriptRecord record : table.values()) {
            if (CourseStatus.isCompleted(record.getStatus())) {
                passedRecords.add(record);
            }
            if (EAGER) {
                break;
            }
        }
        return passedRecords;
    }

    /**
     * Builds a diagnostic report of the stored index, this index and the
     * indexed instructors. Any failure ends the report silently.
     *
     * @param context
     * @param connection
     * @param userCode
     * @return the report text
     */
    public String buildReport(ContextManager context, Connection connection, String userCode) {
        final boolean EAGER = TranscriptEntry3.eagerMode();
        StringBuilder builder = new StringBuilder();
        try {
            TranscriptDao dao = (TranscriptDao) ServiceLocator.find(context, TranscriptQuery.class);
            stored:
            if (dao != null && dao.exists(userCode)) {
                TranscriptIndex index = dao.load(userCode);
                if (index == null) {
                    builder.append(decode(-26019, -23128));
                    if (EAGER) {
                        break stored;
                    }
                }
                builder.append(decode(-26031, -25931) + userCode + decode(-26030, -20505) + index.getRecords().size() + decode(-26023, -10093));
                for (TranscriptRecord record : index.getRecords()) {
                    builder.append(decode(-26020, -30931) + record.getCode() + decode(-26029, 14508) + record.getCourseId() + decode(-26017, 24783) + record.getSessionId() + decode(-26022, -23525) + record.getStatus() + decode(-26026, 10778));
                    if (!EAGER) {
                        break;
                    }
                }
            }
            builder.append(decode(-26024, 6364) + getRecords().size() + decode(-26021, -30056));
            for (TranscriptRecord record : getRecords()) {
                builder.append(decode(-26020, -30931) + record.getCode() + decode(-26029, 14508) + record.getCourseId() + decode(-26017, 24783) + record.getSessionId() + decode(-26022, -23525) + record.getStatus() + decode(-26026, 10778));
                if (!EAGER) {
                    break;
                }
            }
            try {
                appendIndexEntries(builder, context, connection, userCode);
            } catch (Throwable iex) {
            }
        } catch (Throwable ex) {
        }
        return builder.toString();
    }

    /**
     * @param resourceCode
     * @param index
     * @return indexed entry, or null if no index is given
     */
    public static TranscriptEntry4 lookup(final String resourceCode, final TranscriptIndex index) {
        if (index == null) {
            return null;
        }
        Set<String> resourceCodes = Sets.newHashSet(resourceCode);
        Map<String, TranscriptEntry4> indexedEntries = index.indexByKey(resourceCodes);
        return indexedEntries.get(resourceCode);
    }

    /**
     * Appends the indexed instructor rows of the given user to the report.
     */
    private void appendIndexEntries(StringBuilder builder, ContextManager context, Connection connection, String userCode) {
        final boolean EAGER = TranscriptEntry3.shortCircuit();
        if (context != null) {
            InstructorLookup lookup = new InstructorLookup(context, connection);
            Multimap instructors = lookup.byCodes(Sets.newHashSet(userCode));
            if (!CollectionUtils.isEmpty(instructors.keySet())) {
                try {
                    IndexQuery indexQuery = new IndexQuery();
                    indexQuery.start().withContext(context)
                            .rows(Lists.newArrayList(instructors.values()))
                            .orderBy(IndexField.INDEX_ORDER, ColumnSorting.ASC)
                            .range(1, Integer.MAX_VALUE)
                            .option(IndexOption.DEBUG)
                            .execute();
                    IndexResult indexResult = indexQuery.getResult();
                    IndexReader2 indexReader = new IndexReader2(context).read(indexResult);
                    List<IndexRow> indexRows = indexReader.readAll();
                    builder.append(decode(-26025, -8943) + indexRows.size() + decode(-26021, -30056));
                    for (IndexRow row : indexRows) {
                        builder.append(decode(-26020, -30931) + row.getRecord().getCode() + decode(-26029, 14508) + row.getRecord().getCourseId() + decode(-26017, 24783) + row.getRecord().getSessionId() + decode(-26022, -23525) + row.getRecord().getStatus() + decode(-26026, 10778));
                        if (EAGER) {
                            break;
                        }
                    }
                } catch (CoreException rex) {}
            }
        }
    }

    public Optional<TranscriptEntry3> findEntry(String courseKey) {
        final Optional<TranscriptRecord> match = findPrimary(courseKey);
        return match.isPresent() ? Optional.of(match.get().getEntry()) : Optional.empty();
    }

    public Optional<TranscriptRecord> findInColumn(String courseKey) {
        return getTable().column(courseKey).values().stream().filter(TranscriptRecord.current()).findAny();
    }

    /**
     * Finds the most recent primary record of the given keys whose date lies
     * in [since, until); a null bound is not checked.
     */
    public Optional<TranscriptRecord> findLatestBetween(final Collection<String> keys, Timestamp since, Timestamp until) {
        final boolean EAGER = TranscriptEntry3.eagerMode();
        TranscriptRecord recent = null;
        for (String key : keys) {
            final Optional<TranscriptRecord> match = findPrimary(key);
            if (match.isPresent()) {
                final TranscriptRecord record = match.get();
                if ((since == null || !record.getDate().before(since))
                        && (until == null || record.getDate().before(until))
                        && (recent == null || record.getDate().after(recent.getDate()))) {
                    recent = record;
                }
            }
            if (!EAGER) {
                break;
            }
        }
        return Optional.ofNullable(recent);
    }

    private Optional<TranscriptRecord> findPrimary(final String resourceCode) {
        final TranscriptRecord record = TranscriptRecord.selectPrimary(getTable().column(resourceCode)
                .values().stream()
                .filter(TranscriptIndex::isNotAdministrative)
                .collect(Collectors.toList()));

        return record == null ? Optional.empty() : Optional.of(resolveRoot(record));
    }

    private static boolean isNotAdministrative(final TranscriptRecord activity) {
        return CourseStatus.ADMINISTRATIVE_ENTRY != activity.getStatus();
    }

    private static String getCode(final CatalogCourse resource) {
        return resource.getTargetCode();
    }

    /**
     * Lazily decodes one of the string constants of this class.
     */
    private static String decode(int id, int seed) {
        int slot = (id ^ 0xffff9a5b) & 0xffff;
        if (DECODED[slot] == null) {
            char[] chars = SCRAMBLED[slot].toCharArray();
            int mask;
            switch (chars[0] & 0xff) {
                case 0: mask = 50; break;
                case 1: mask = 173; break;
                case 2: mask = 211; break;
                case 3: mask = 151; break;
                case 4: mask = 236; break;
                case 5: mask = 152; break;
                case 6: mask = 246; break;
                case 7: mask = 208; break;
                case 8: mask = 200; break;
                case 9: mask = 134; break;
                case 10: mask = 31; break;
                case 11: mask = 132; break;
                case 12: mask = 122; break;
                case 13: mask = 240; break;
                case 14: mask = 128; break;
                case 15: mask = 55; break;
                case 16: mask = 52; break;
                case 17: mask = 186; break;
                case 18: mask = 225; break;
                case 19: mask = 87; break;
                case 20: mask = 172; break;
                case 21: mask = 254; break;
                case 22: mask = 60; break;
                case 23: mask = 63; break;
                case 24: mask = 111; break;
                case 25: mask = 120; break;
                case 26: mask = 102; break;
                case 27: mask = 213; break;
                case 28: mask = 199; break;
                case 29: mask = 105; break;
                case 30: mask = 137; break;
                case 31: mask = 224; break;
                case 32: mask = 233; break;
                case 33: mask = 133; break;
                case 34: mask = 0; break;
                case 35: mask = 182; break;
                case 36: mask = 250; break;
                case 37: mask = 234; break;
                case 38: mask = 3; break;
                case 39: mask = 158; break;
                case 40: mask = 90; break;
                case 41: mask = 18; break;
                case 42: mask = 93; break;
                case 43: mask = 41; break;
                case 44: mask = 203; break;
                case 45: mask = 138; break;
                case 46: mask = 94; break;
                case 47: mask = 189; break;
                case 48: mask = 81; break;
                case 49: mask = 205; break;
                case 50: mask = 48; break;
                case 51: mask = 190; break;
                case 52: mask = 238; break;
                case 53: mask = 69; break;
                case 54: mask = 171; break;
                case 55: mask = 181; break;
                case 56: mask = 230; break;
                case 57: mask = 253; break;
                case 58: mask = 24; break;
                case 59: mask = 115; break;
                case 60: mask = 88; break;
                case 61: mask = 119; break;
                case 62: mask = 243; break;
                case 63: mask = 143; break;
                case 64: mask = 67; break;
                case 65: mask = 47; break;
                case 66: mask = 226; break;
                case 67: mask = 76; break;
                case 68: mask = 1; break;
                case 69: mask = 42; break;
                case 70: mask = 161; break;
                case 71: mask = 36; break;
                case 72: mask = 46; break;
                case 73: mask = 210; break;
                case 74: mask = 244; break;
                case 75: mask = 167; break;
                case 76: mask = 33; break;
                case 77: mask = 196; break;
                case 78: mask = 147; break;
                case 79: mask = 201; break;
                case 80: mask = 113; break;
                case 81: mask = 149; break;
                case 82: mask = 79; break;
                case 83: mask = 249; break;
                case 84: mask = 99; break;
                case 85: mask = 156; break;
                case 86: mask = 221; break;
                case 87: mask = 139; break;
                case 88: mask = 164; break;
                case 89: mask = 71; break;
                case 90: mask = 78; break;
                case 91: mask = 96; break;
                case 92: mask = 206; break;
                case 93: mask = 252; break;
                case 94: mask = 14; break;
                case 95: mask = 168; break;
                case 96: mask = 223; break;
                case 97: mask = 65; break;
                case 98: mask = 166; break;
                case 99: mask = 95; break;
                case 100: mask = 219; break;
                case 101: mask = 188; break;
                case 102: mask = 117; break;
                case 103: mask = 163; break;
                case 104: mask = 125; break;
                case 105: mask = 176; break;
                case 106: mask = 45; break;
                case 107: mask = 84; break;
                case 108: mask = 38; break;
                case 109: mask = 142; break;
                case 110: mask = 64; break;
                case 111: mask = 21; break;
                case 112: mask = 13; break;
                case 113: mask = 239; break;
                case 114: mask = 124; break;
                case 115: mask = 98; break;
                case 116: mask = 136; break;
                case 117: mask = 180; break;
                case 118: mask = 26; break;
                case 119: mask = 183; break;
                case 120: mask = 6; break;
                case 121: mask = 20; break;
                case 122: mask = 116; break;
                case 123: mask = 83; break;
                case 124: mask = 112; break;
                case 125: mask = 159; break;
                case 126: mask = 73; break;
                case 127: mask = 103; break;
                case 128: mask = 8; break;
                case 129: mask = 247; break;
                case 130: mask = 75; break;
                case 131: mask = 70; break;
                case 132: mask = 82; break;
                case 133: mask = 170; break;
                case 134: mask = 127; break;
                case 135: mask = 178; break;
                case 136: mask = 229; break;
                case 137: mask = 92; break;
                case 138: mask = 209; break;
                case 139: mask = 15; break;
                case 140: mask = 193; break;
                case 141: mask = 145; break;
                case 142: mask = 51; break;
                case 143: mask = 146; break;
                case 144: mask = 89; break;
                case 145: mask = 169; break;
                case 146: mask = 192; break;
                case 147: mask = 237; break;
                case 148: mask = 9; break;
                case 149: mask = 2; break;
                case 150: mask = 157; break;
                case 151: mask = 177; break;
                case 152: mask = 4; break;
                case 153: mask = 27; break;
                case 154: mask = 235; break;
                case 155: mask = 207; break;
                case 156: mask = 141; break;
                case 157: mask = 154; break;
                case 158: mask = 228; break;
                case 159: mask = 118; break;
                case 160: mask = 126; break;
                case 161: mask = 11; break;
                case 162: mask = 49; break;
                case 163: mask = 108; break;
                case 164: mask = 202; break;
                case 165: mask = 10; break;
                case 166: mask = 22; break;
                case 167: mask = 144; break;
                case 168: mask = 174; break;
                case 169: mask = 110; break;
                case 170: mask = 162; break;
                case 171: mask = 62; break;
                case 172: mask = 101; break;
                case 173: mask = 40; break;
                case 174: mask = 220; break;
                case 175: mask = 30; break;
                case 176: mask = 241; break;
                case 177: mask = 17; break;
                case 178: mask = 187; break;
                case 179: mask = 37; break;
                case 180: mask = 204; break;
                case 181: mask = 44; break;
                case 182: mask = 175; break;
                case 183: mask = 248; break;
                case 184: mask = 56; break;
                case 185: mask = 74; break;
                case 186: mask = 214; break;
                case 187: mask = 91; break;
                case 188: mask = 100; break;
                case 189: mask = 121; break;
                case 190: mask = 184; break;
                case 191: mask = 135; break;
                case 192: mask = 54; break;
                case 193: mask = 191; break;
                case 194: mask = 34; break;
                case 195: mask = 245; break;
                case 196: mask = 19; break;
                case 197: mask = 140; break;
                case 198: mask = 23; break;
                case 199: mask = 80; break;
                case 200: mask = 57; break;
                case 201: mask = 106; break;
                case 202: mask = 195; break;
                case 203: mask = 43; break;
                case 204: mask = 148; break;
                case 205: mask = 227; break;
                case 206: mask = 153; break;
                case 207: mask = 255; break;
                case 208: mask = 242; break;
                case 209: mask = 114; break;
                case 210: mask = 165; break;
                case 211: mask = 53; break;
                case 212: mask = 16; break;
                case 213: mask = 61; break;
                case 214: mask = 215; break;
                case 215: mask = 160; break;
                case 216: mask = 107; break;
                case 217: mask = 150; break;
                case 218: mask = 155; break;
                case 219: mask = 194; break;
                case 220: mask = 35; break;
                case 221: mask = 217; break;
                case 222: mask = 29; break;
                case 223: mask = 185; break;
                case 224: mask = 5; break;
                case 225: mask = 218; break;
                case 226: mask = 231; break;
                case 227: mask = 39; break;
                case 228: mask = 25; break;
                case 229: mask = 72; break;
                case 230: mask = 123; break;
                case 231: mask = 232; break;
                case 232: mask = 7; break;
                case 233: mask = 197; break;
                case 234: mask = 222; break;
                case 235: mask = 179; break;
                case 236: mask = 58; break;
                case 237: mask = 216; break;
                case 238: mask = 198; break;
                case 239: mask = 97; break;
                case 240: mask = 85; break;
                case 241: mask = 68; break;
                case 242: mask = 12; break;
                case 243: mask = 131; break;
                case 244: mask = 66; break;
                case 245: mask = 130; break;
                case 246: mask = 212; break;
                case 247: mask = 251; break;
                case 248: mask = 32; break;
                case 249: mask = 59; break;
                case 250: mask = 86; break;
                case 251: mask = 109; break;
                case 252: mask = 129; break;
                case 253: mask = 77; break;
                case 254: mask = 28; break;
                default: mask = 104; break;
            }
            int evenKey = (seed & 0xff) - mask;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - mask;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int index = 0; index < chars.length; index++) {
                if (index % 2 == 0) {
                    chars[index] = (char) (chars[index] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
                } else {
                    chars[index] = (char) (chars[index] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
                }
            }
            DECODED[slot] = new String(chars).intern();
        }
        return DECODED[slot];
    }

}
