/*
 * Loads the transcript rows for one course id, fills them in from the catalog cache and several
 * DAOs, and arranges them into a filtered, sorted tree. loadItems queries the transcript table,
 * copying record fields into Enrollment rows through queryItems and populateItem. It then adds
 * details, catalog and progress data, course info and AICC data, in that order. loadTranscript
 * first maps each active, visible homePage item to its child nodes. It then passes every row
 * through OrganizationView or SetFilter, and collectVisible drops hidden, disallowed or
 * out-of-range nodes before sorting. The useFilter flag, fixed at construction, switches status
 * filtering on in every step.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.ae.LinkRenderer;
import com.lorlator.appl.course.CourseDetails;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.CourseRecord;
import com.lorlator.appl.enrollment.CourseSession;
import com.lorlator.appl.navigation.CourseSection;
import com.lorlator.appl.navigation.CourseSessionRepository;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.navigation.ScoreQueries;
import com.lorlator.ac.TreeNode;
import com.lorlator.aicc.runtime.data.loader.AiccCourse;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.CourseDao;
import com.lorlator.dao.appl.course.CourseInfoLoader;
import com.lorlator.dao.appl.course.TermCourseDao;
import com.lorlator.dao.order.LearningObjectTranslation;
import com.lorlator.dao.transcript.DetailDao;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.tx.instructor.TermCourseKey;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.DateRange;
import com.lorlator.util.ListMapper;
import com.lorlator.util.Validate;
import com.lorlator.view.util.AccessMask;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class TranscriptLoader {

    /**
     * When true, tree building keeps only children whose status passes courseFilter() or that have
     * kept descendants, and rows are mapped through OrganizationView instead of SetFilter.
     */
    private final boolean useFilter;
    /**
     * Selects the transcript table and the scores to load, and is passed to LinkRenderer.
     */
    private final String courseId;
    /**
     * Supplies the catalog cache and the enrollment-detail flag; not to be confused with the
     * Connection parameters that are also named context.
     */
    private final ContextManager context;

    public TranscriptLoader(ContextManager context, boolean useFilter, String courseId) {
        this.context = context;
        this.useFilter = useFilter;
        this.courseId = courseId;
    }

    /**
     * Depth-first test that stops at the first match: a node qualifies if it is not hidden, passes
     * the mask (a null mask passes everything), and its period overlaps over or either range is
     * unbounded. Failing that, any qualifying descendant makes the whole node qualify.
     */
    private final boolean hasAccess(final DateRange<Timestamp> over, final AccessMask accessMask, final TreeNode<Enrollment> item) {
        if (!CourseStatus.isHidden(item.value.status)) {
            if (accessMask == null || accessMask.allows(item.value)) {
                if (over.isUnbounded() || item.value.period.isUnbounded() || item.value.overlaps(over))
                    return true;
            }
        }
        for (final TreeNode<Enrollment> child : item.children) {
            if (hasAccess(over, accessMask, child))
                return true;
        }
        return false;
    }

    /**
     * Every active, visible item becomes a root node, not only top-level ones. Items without an
     * entry in rows (non-homePage items) get no children, and the rest get their stored children
     * mapped through OrganizationRequest.
     */
    private final List<TreeNode<Enrollment>> collectVisible(List<Enrollment> items, Map<Enrollment, List<TreeNode<Enrollment>>> rows, DateRange<Timestamp> over, AccessMask accessMask) {
        Enrollment[] filtered = availableItems(items);

        List<TreeNode<Enrollment>> nodes = new ArrayList<TreeNode<Enrollment>>();
        for (Enrollment item : filtered) {
            List<TreeNode<Enrollment>> children = rows.get(item);
            if (children == null) {
                children = Collections.emptyList();
            } else {
                children = ListMapper.map(children, new OrganizationRequest(this));
            }
            nodes.add(new TreeNode<Enrollment>(item, children));
        }

        Iterator<TreeNode<Enrollment>> iterator = nodes.iterator();
        while (iterator.hasNext()) {
            TreeNode<Enrollment> node = iterator.next();
            Enrollment item = node.value;

            // These are the same three tests hasAccess applies, here checked against the node
            // alone.
            if (CourseStatus.isHidden(item.status) ||
                    accessMask != null && !accessMask.allows(item) ||
                    !over.isUnbounded() && !item.period.isUnbounded() && !item.overlaps(over)) {

                // A failing homePage node survives only with useFilter on and some part of its
                // subtree matching EntryPredicate; with useFilter off it is removed like any other
                // node.
                if (item.type == NavPage.homePage) {
                    if (!useFilter || !node.anyMatch(new EntryPredicate(this, over, accessMask, null))) {
                        iterator.remove();
                    }
                } else {
                    iterator.remove();
                }
            }
        }

        // Sorting runs after removal, so only surviving nodes are ordered.
        Collections.sort(nodes, new OrganizationIndex(this));

        return nodes;
    }

    /**
     * Collects direct, visible children whose parentCode equals item's code, skipping the item
     * itself. Non-homePage children become leaves when their status passes the filter. homePage
     * children recurse and are kept when their own status passes or they have a kept descendant.
     * Example: with useFilter on, a homePage folder whose status fails but which holds one passing
     * leaf is kept, with that leaf as its only child.
     */
    public static final List<TreeNode<Enrollment>> buildChildren(List<Enrollment> items, Enrollment item, boolean useFilter) {
        List<TreeNode<Enrollment>> children = new ArrayList<TreeNode<Enrollment>>();

        for (Enrollment child : items) {
            if (!child.code.equals(item.code) && child.parentCode != null && child.parentCode.equals(item.code) && child.visible) {
                if (child.type != NavPage.homePage) {
                    if (!useFilter || (courseFilter().apply(child.status))) {
                        children.add(new TreeNode<Enrollment>(child, Collections.<TreeNode<Enrollment>>emptyList()));
                    }
                } else {
                    List<TreeNode<Enrollment>> collection = buildChildren(items, child, useFilter);
                    if (!useFilter || (courseFilter().apply(child.status) || (collection != null && !collection.isEmpty()))) {
                        children.add(new TreeNode<Enrollment>(child, collection));
                    }
                }
            }
        }
        // The shared empty list is immutable, so callers must not add to an empty result.
        return children.isEmpty() ? Collections.<TreeNode<Enrollment>>emptyList() : children;
    }

    /**
     * Each active, visible homePage item gets an entry. With useFilter on, an item whose status
     * fails and that has no kept children maps to an empty list.
     */
    public static final Map<Enrollment, List<TreeNode<Enrollment>>> buildChildMap(List<Enrollment> items, boolean useFilter) {
        Map<Enrollment, List<TreeNode<Enrollment>>> rows = new HashMap<Enrollment, List<TreeNode<Enrollment>>>();

        for (Enrollment item : items) {
            if (item.isActive() && item.type == NavPage.homePage && item.visible) {
                List<TreeNode<Enrollment>> children = buildChildren(items, item, useFilter);
                if (!useFilter || (courseFilter().apply(item.status) || (children != null && !children.isEmpty()))) {
                    rows.put(item, children);
                } else {
                    rows.put(item, Collections.<TreeNode<Enrollment>>emptyList());
                }
            }
        }

        return rows;
    }

    /**
     * Keeps active and visible items in their original order.
     */
    private static final Enrollment[] availableItems(List<Enrollment> items) {
        List<Enrollment> filtered = new ArrayList<Enrollment>();

        for (Enrollment item : items) {
            if (item.isActive() && item.visible) {
                filtered.add(item);
            }
        }
        return filtered.toArray(new Enrollment[filtered.size()]);
    }

    /**
     * No access mask, and false is passed as the flag that reaches loadItems.
     */
    public final List<TreeNode<Enrollment>> loadTranscript(Connection context, DateRange<Timestamp> over, boolean optIncoming) {
        return loadTranscript(context, over, optIncoming, null, false);
    }

    public List<TreeNode<Enrollment>> loadTranscript(Connection context, boolean showComplete, AccessMask accessMask) {
        return loadTranscript(context, showComplete, accessMask, false);
    }

    /**
     * An unbounded range turns off date filtering in collectVisible.
     */
    public List<TreeNode<Enrollment>> loadTranscript(Connection context, boolean showComplete, AccessMask accessMask, boolean includePastEnrollment) {
        return loadTranscript(context, DateRange.unbounded(), showComplete, accessMask, includePastEnrollment);
    }

    /**
     * includePastEnrollment is handed to loadItems as optCopyImages, where it chooses whether
     * translated titles replace catalog titles.
     */
    private List<TreeNode<Enrollment>> loadTranscript(Connection context, DateRange<Timestamp> over, boolean optIncoming, AccessMask accessMask, boolean includePastEnrollment) {
        List<Enrollment> items = loadItems(context, includePastEnrollment);
        return loadTranscript(context, over, optIncoming, accessMask, items);
    }

    public List<TreeNode<Enrollment>> loadTranscript(Connection connection, DateRange<Timestamp> over, boolean showComplete, Function<List<Enrollment>, List<Enrollment>> joinTable) {
        return loadTranscript(connection, over, showComplete, null, joinTable);
    }

    /**
     * joinTable's return value is ignored, so it takes effect only by changing the list or its
     * elements in place.
     */
    private List<TreeNode<Enrollment>> loadTranscript(Connection context, DateRange<Timestamp> over, boolean optIncoming, AccessMask accessMask, Function<List<Enrollment>, List<Enrollment>> joinTable) {
        final List<Enrollment> items = loadItems(context);
        if (joinTable != null) {
            joinTable.apply(items);
        }
        return loadTranscript(context, over, optIncoming, accessMask, items);
    }


    public List<TreeNode<Enrollment>> loadTranscript(Connection context, DateRange<Timestamp> over, boolean optIncoming, AccessMask accessMask, List<Enrollment> items) {
        // The child map is built from the rows before they are mapped, so its values hold the
        // unmapped rows.
        Map<Enrollment, List<TreeNode<Enrollment>>> rows = buildChildMap(items, this.useFilter);
        
        final Set<String> loadLinks = LinkRenderer.renderTextLinks(this.context, context, courseId);

        if (useFilter) {
            // Only this branch passes the child map on, to OrganizationView.
            items = ListMapper.map(items, com.lorlator.util.Function2.wrap(new OrganizationView(this, rows, optIncoming, loadLinks)));
        } else {
            items = ListMapper.map(items, com.lorlator.util.Function2.wrap(new SetFilter(this, optIncoming, loadLinks)));
        }
        return collectVisible(items, rows, over, accessMask);
    }

    private void saveCourseData(List<Enrollment> items, Connection context) {
        // Skipped when the detail feature is off or there are no rows. Maps.uniqueIndex throws
        // IllegalArgumentException if two rows share a code.
        if (this.context.isEnrollmentDetailEnabled() && !items.isEmpty()) {
            final Map<String, Enrollment> itemMap = Maps.uniqueIndex(items, Enrollment.BY_CODE);
            new EnrollmentDao(context, null).loadDetails(itemMap);
        }
    }

    private boolean isAllowed(String itemName) {
        // Returns false rather than failing when the context or its cache is missing.
        return this.context != null && this.context.getCatalogCache() != null && this.context.getCatalogCache().isCached(itemName);
    }

    /**
     * The title comes from the catalog item, and is replaced by the translation for the row's code
     * when optCopyImages is set and one exists. The description is always overwritten with the
     * catalog's.
     */
    private void applyUnit(Enrollment row, CatalogItem item, boolean optCopyImages) {
        row.setTitle(item.getTitle());
        if (optCopyImages) {
            final LearningObjectTranslation translation = item.getTranslation(row.getCode());
            if (translation != null) {
                row.setTitle(translation.getTitle());
            }
        }
        row.setDescription(item.getDescription());
    }

    /**
     * Copies schedule, location, venue and instructors from the section matching the row's course
     * id. The row is left unchanged for other item types or when no section matches.
     */
    private void applyCourseData(Enrollment row, CatalogItem item) {
        if (item instanceof CourseDetails) {
            final CourseSection section = ((CourseDetails) item).getSection(row.getCourseId());
            if (section != null) {
                row.setSchedule(section.getSchedule());
                row.setLocation(section.getLocation());
                row.setVenue(section.getVenue());
                row.setInstructors(section.getInstructors());
            }
        }
    }

    /**
     * Runs after applyCourseData, so for an item that is both types the session values win.
     */
    private void applyHandlerData(Enrollment row, CatalogItem item) {
        if (item instanceof CourseRecord) {
            final CourseSession session = ((CourseRecord) item).getSession(row.getCourseId());
            if (session != null) {
                row.setSchedule(session.getSchedule());
                row.setLocation(session.getLocation());
                row.setVenue(session.getVenue());
                row.setInstructors(session.getInstructors());
            }
        }
    }

    /**
     * One bulk cache lookup splits rows into cached and uncached learning ids. Cached rows are
     * filled in directly. Every uncached row is queued for CourseDao; non-homePage rows are also
     * queued by course id for sessions, and homePage rows by (learning id, course id) for term
     * data. Each DAO is then called at most once.
     */
    private void saveProgress(List<Enrollment> rows, Connection context, boolean optCopyImages) {
        // Indexes rows by code so parent codes resolve; duplicate codes throw.
        final Map<String, Enrollment> xefer = Maps.uniqueIndex(rows, Enrollment.BY_CODE);

        final Multimap<String, Enrollment> items = HashMultimap.create();
        final Multimap<String, Enrollment> links = HashMultimap.create();
        final Multimap<String, Enrollment> visits = HashMultimap.create();
        final Multimap<TermCourseKey, Enrollment> scores = HashMultimap.create();
        final Set<String> names = rows.stream().map(Enrollment::getLearningId).collect(Collectors.toSet());
        final Map<String, CatalogItem> xrefs = this.context.getCatalogCache().getItems(names);

        for (final Enrollment row : rows) {
            final String itemName = row.getLearningId();
            final String courseId = row.getCourseId();

            if (xrefs.containsKey(itemName)) {
                final CatalogItem item = xrefs.get(itemName);
                applyUnit(row, item, optCopyImages);
                applyCourseData(row, item);
                applyHandlerData(row, item);
            } else {
                items.put(itemName, row);
                if (row.getType() != NavPage.homePage) {
                    visits.put(courseId, row);
                } else {
                    scores.put(new TermCourseKey(itemName, courseId), row);
                }
            }

            final String parentCode = row.getParentCode();
            if (parentCode != null) {
                final Enrollment parent = xefer.get(parentCode);
                // A parent code that matches no row in this list leaves the parent-closed flag
                // untouched.
                if (parent != null) {
                    final String parentName = parent.getLearningId();
                    if (xrefs.containsKey(parentName)) {
                        row.setParentClosed(BooleanStrings.toFlag(xrefs.get(parentName).isClosed()));
                    } else {
                        // Keyed by the parent's learning id, so every child of one uncached parent
                        // is resolved in the same loadParentClosed call.
                        links.put(parentName, row);
                    }
                }
            }
        }

        if (!items.isEmpty()) {
            new CourseDao(context).loadCourseData(items);
        }
        if (!links.isEmpty()) {
            new CourseDao(context).loadParentClosed(links);
        }
        if (!visits.isEmpty()) {
            new CourseSessionRepository(context).loadSessions(visits);
        }
        if (!scores.isEmpty()) {
            new TermCourseDao(context).loadTermData(scores);
        }

    }

    /**
     * Groups rows by code, not learning id, keeping only types that report course info, and makes
     * one loader call.
     */
    private void saveGroups(List<Enrollment> rows, Connection context) {
        Multimap<String, Enrollment> courses = HashMultimap.create();
        for (final Enrollment row : rows) {
            final String itemName = row.getCode();
            if (row.getType().hasCourseInfo()) {
                courses.put(itemName, row);
            }
        }

        if (!courses.isEmpty()) {
            new CourseInfoLoader(context).load(courses);
        }
    }

    /**
     * Rows with a null or empty AICC id are left out, and the handler runs once for all the rest.
     */
    private void saveAiccData(List<Enrollment> rows, Connection context) {
        Multimap<String, Enrollment> courses = HashMultimap.create();
        for (final Enrollment row : rows) {
            final String itemName = row.getAiccId();
            if (!StringUtils.isEmpty(itemName)) {
                courses.put(itemName, row);
            }
        }

        if (!courses.isEmpty()) {
            final AiccCourse handler = new AiccCourse();
            handler.loadAiccData(courses, context);
        }
    }

    /**
     * Uses the one record as both identity and progress data, with no parent, so the row is
     * top-level. No score lookup is given, so no score is set. Only AICC data is loaded
     * afterwards; the catalog, detail and course-info steps are not run.
     */
    public Enrollment createItem(Connection context, Enrollment2 row) {
        final Enrollment item = new Enrollment(row.getEnrollmentId());
        populateItem(item, row, row, null, null);

        final Multimap<String, Enrollment> xfers = HashMultimap.create();
        if (!Validate.isBlank(item.getAiccId())) {
            xfers.put(item.getAiccId(), item);
            final AiccCourse handler = new AiccCourse();
            handler.loadAiccData(xfers, context);
        }

        return item;
    }

    public List<Enrollment> loadItems(Connection context) {
        return loadItems(context, false);
    }

    /**
     * saveProgress runs after populateItem, so catalog titles and descriptions replace the ones
     * copied from the records.
     */
    public List<Enrollment> loadItems(Connection connection, boolean optCopyImages) {
        final List<Enrollment> items = queryItems(connection);

        saveCourseData(items, connection);
        saveProgress(items, connection, optCopyImages);
        saveGroups(items, connection);
        saveAiccData(items, connection);

        return items;
    }

    private List<Enrollment> queryItems(Connection context) {
        List<Enrollment> rows = Lists.newArrayList();

        // Entries are visited in the order of the table's entry map.
        final TranscriptTable table = new DetailDao(this.context, context).loadTable(courseId);
        final Function<String, Float> scoreLookup = buildScoreLookup(context);

        for (final TranscriptEntry entry : table.getEntries().values()) {
            final Enrollment2 item = entry.getRecord();

            TranscriptEntry parent = null;
            // A blank parent code leaves parent null, which makes the row top-level.
            if (StringUtils.isNotBlank(item.getParentCode())) {
                parent = table.getEntry(item.getParentCode());
            }

            // entries without a leaf record are skipped
            final TranscriptEntry leaf = table.getLeaf(entry);
            if (leaf != null) {
                final Enrollment2 data = leaf.getRecord();

                final Enrollment row = new Enrollment(item.getEnrollmentId());
                populateItem(row, item, data, parent, scoreLookup);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * item supplies identity and structure fields (name, type, parent, sequence), while data, the
     * leaf record, supplies attempt fields such as period, status, grade and credits. For
     * queryItems the two can be different records; createItem passes the same record twice.
     */
    private void populateItem(Enrollment row, Enrollment2 item, Enrollment2 data, TranscriptEntry parent, Function<String, Float> scoreLookup) {
        final String itemName = item.getItemId();

        row.setItemId(itemName);
        row.setName(item.getName());
        row.setPeriod(new DateRange<Timestamp>(data.getStartTime(), data.getEndTime()));
        row.setStatus(data.getStatus());
        row.setGrade(data.getGrade());
        row.setCompletionDate(data.getCompletionDate());
        row.setType(item.getType());
        row.setCategory(item.getCategory());
        row.setLevel(item.getLevel());
        row.setParentCode(item.getParentCode());

        row.setAttempts(data.getAttempts());
        // With no lookup no score is set. homePage items take theirs from the lookup by item id,
        // and others take their own record's score.
        if (scoreLookup != null) {
            if (item.getType() == NavPage.homePage) {
                row.setScore(scoreLookup.apply(itemName));
            } else {
                row.setScore(Float.valueOf(item.getScore()));
            }
        }
        row.setVersion(item.getVersion());

        row.setSequence(Integer.valueOf(item.getSequence()));
        row.setCredits(data.getCredits());
        row.setProvider(item.getProvider());
        row.setDescription(item.getDescription());

        // Example: a parent code "A" that has no entry in the table gives parent null, so the row
        // is still top-level.
        row.setTopLevel(item.getParentCode() == null || parent == null);

        row.setLanguage(item.getLanguage());
        // A row with any deletion date is inactive and is later left out of every tree.
        row.setActive(item.getDeletionDate() == null);
        row.setComments(data.getComments());
        row.setEndTime(data.getEndTime());
        row.setStartTime(data.getStartTime());
        row.setLastAccess(data.getLastAccess());

    }

    /**
     * Both score maps are queried once per queryItems call and shared by all rows through
     * ScoreLookup.
     */
    private final Function<String, Float> buildScoreLookup(Connection connection) {
        final Map<String, Float> itemScores = ScoreQueries.loadItemScores(context, connection, courseId);
        final Map<String, Float> aicScores = ScoreQueries.loadAiccScores(context, connection, courseId);

        return new ScoreLookup(this, itemScores, aicScores);
    }

    private static final Float getNullableFloat(final ResultSet results, final int columnIndex) throws SQLException {
        // getFloat returns 0 for SQL NULL, so wasNull is what tells a real 0 apart from a missing
        // value.
        final float value = results.getFloat(columnIndex);
        try {
            if (results.wasNull()) {
                return null;
            }
        } catch (SQLException e) {
            throw e;
        }
        return value;
    }

    /**
     * With useFilter false the predicate rejects every status.
     */
    public static final Predicate<CourseStatus> courseFilter(boolean useFilter) {
        return useFilter ? courseFilter() : Predicates.alwaysFalse();
    }

    /**
     * Builds a new predicate on each call, matching the statuses from
     * CourseStatus.filterStatuses().
     */
    private static final Predicate<CourseStatus> courseFilter() {
        return Predicates.in(Arrays.asList(CourseStatus.concat(new CourseStatus[][]{CourseStatus.filterStatuses()})));
    }

}
