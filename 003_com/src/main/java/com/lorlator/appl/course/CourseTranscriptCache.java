/*
 * Keeps one id's course entries, built from its transcript records, in memory. Loading is lazy:
 * the first public read fills the cache from the database, and later reads answer from that
 * snapshot. load runs a fixed pipeline. It reads the transcript index and reloads it if any shared
 * record needs a refresh. It then walks the tree to choose which transcripts to keep and which
 * count as related or non-visible, resolves language bundles, and builds and enriches CourseItem3
 * wrappers through batched DAO populate calls. Last, it reorders the items parent-before-children
 * and computes the pinned, visibility-filtered Course2 list. Finders call load first, filter items
 * by scope and visibility, and fall back to fallbackEntries or to TranscriptDao on a miss. The
 * loaded flag, items, transcriptsByKey and sortedEntries form the shared state every read path
 * depends on, and a TREE cache event is published after a load and on invalidate.
 */
package com.lorlator.appl.course;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.lorlator.aicc.data.item.update.AiccItemUpdater;
import com.lorlator.appl.CourseFinder;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.CourseScope;
import com.lorlator.appl.access.ItemAccess;
import com.lorlator.appl.allocation.ConnectionCourseSource;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.cache.CacheEvent;
import com.lorlator.appl.cache.Cached;
import com.lorlator.appl.catalog.summary.CatalogSummary;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.enrollment.CourseSection;
import com.lorlator.appl.curriculum.ModuleLink;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.language.LanguageBundleService;
import com.lorlator.appl.learningpath.TaskSource;
import com.lorlator.appl.mapping.model.ObjectMapping;
import com.lorlator.appl.transcript.TreeIndex;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.transcript.TranscriptOptions;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.audit.AuditLogger;
import com.lorlator.custom.audit.rules.CustomChecks;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.dao.appl.course.CourseAttemptDao;
import com.lorlator.dao.appl.course.CourseAssociationDao;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.appl.course.CourseLinkDao;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.dao.binders.LearningObjectType;
import com.lorlator.dao.label.LabelRowMappers;
import com.lorlator.dao.label.LearningObjectWriter;
import com.lorlator.dao.transcript.EntryQuery;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.hierarchy.Clock;
import com.lorlator.db.BooleanQuery2;
import com.lorlator.exception.AccessException;
import com.lorlator.lookup.LogCategory;
import com.lorlator.database.StringParam;
import com.lorlator.tree.TreeNode;
import com.lorlator.tx.instructor.EnrollmentKey;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.Elements;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LoggerFactory;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class CourseTranscriptCache implements Serializable {
    /**
     * Sentinel score that readNullableFloat treats exactly like SQL NULL, so a stored value of
     * -999 comes back as null rather than as a score.
     */
    private static final float NO_VALUE = -999F;
    private static final long serialVersionUID = 1L;
    /**
     * Used as the publish topic for cache events, as the key for ObjectMapping.loadAll and the
     * access lookups, and as the third parameter of the container entry query.
     */
    private final String courseCode;
    /**
     * Set at the start of load, before assembleItems runs, because applyPrerequisite reads it
     * through getFirstRecord while the items are being built.
     */
    private TranscriptIndex transcript;
    @Cached
    private CourseInfo options;
    /**
     * Mapping lists keyed by enrollment id. load fills them eagerly, invalidate clears them, and
     * getLanguageBundles2 reloads them lazily when they are null.
     */
    private Map<String, List<ObjectMapping>> bundlesByKey;
    @Cached
    private Supplier<TaskSource> learningPathSupplier = null;
    /**
     * Built once by getCatalog; the context and connection passed on that first call decide its
     * contents for the life of this instance.
     */
    private CatalogSummary catalog;
    /**
     * Null before load. After load it is the list reordered by linkChildItems, or an empty list
     * when no transcripts were kept.
     */
    private List<CourseItem3> items = null;

    /**
     * Searched only after the loaded entries come up empty, by findEntry, lookupEntryByKey and
     * findEntryByCodes.
     */
    private final List<Course2> fallbackEntries = new ArrayList<Course2>();
    /**
     * Memo for getOrCreateEntryWithType, keyed by the plain concatenation of course code and
     * activity id; for example course "C1" and activity "A2" are stored under "C1A2".
     */
    private final Map<String, Course2> entriesByKey = new HashMap<String, Course2>();

    @Cached
    private List<Course2> sortedEntries = null;

    /**
     * Epoch milliseconds written at the end of a successful load; it stays 0 while nothing has
     * been loaded.
     */
    private long loadTime = 0;

    /**
     * Passed to loadIndex as the owner of the transcript index, and returned unchanged by both
     * getUserId and getId.
     */
    private final String courseId;
    @Cached
    private ContextManager context;
    /**
     * Gates load so its pipeline runs at most once per successful pass; getTranscriptCache returns
     * null until this is true. It is set only after every earlier step has finished, so a step
     * that throws leaves it false and the next read retries the whole pipeline.
     */
    private boolean loaded = false;
    /**
     * Cleared to null by processEnrollment whenever at least one record was signed.
     */
    private List<ModuleLink> learningPaths;
    /**
     * Immutable snapshot of the kept transcripts, keyed by record key, and readable only through
     * getTranscriptCache once loaded is true.
     */
    private ImmutableMap<String, Transcript> transcriptsByKey;

    /**
     * Masked texts produced by the static initializer, one slot per decrypt index.
     */
    private static final String[] ENCODED_STRINGS;
    /**
     * Lazily filled cache of decoded texts, parallel to ENCODED_STRINGS; a slot stays null until
     * decrypt first asks for it.
     */
    private static final String[] DECODED_STRINGS;

    static {
        // Splits masked data into chunks and unmasks each chunk into values in order. The first
        // chunk's length comes from the starting chunkLength, and every later length is the
        // character that follows the previous chunk. At most eight chunks fit in values across
        // both passes.
        String[] values = new String[8];
        int count = 0;
        String data = "";
        int length = data.length();
        // A char literal widened to int gives the length of the first chunk of the first pass.
        int chunkLength = '\u0086';
        int position = -1;
        int xorKey = 44;
        boolean secondPart = false;
        while (true) {
            // position starts at -1 and is pre-incremented, so the first chunk begins at index 0.
            // After a chunk, position points at the next length character, and the next increment
            // steps past it to the chunk body.
            position++;
            String chunk = data.substring(position, position + chunkLength);
            values[count++] = unmask(chunk, xorKey);
            position += chunkLength;
            if (position < length) {
                chunkLength = data.charAt(position);
                continue;
            }
            // When the first data string is used up, the loop switches once to a second data
            // string with its own starting length and key. secondPart makes the second exhaustion
            // end the loop instead of starting a third pass.
            if (secondPart) {
                break;
            }
            data = "";
            length = data.length();
            chunkLength = ',';
            position = -1;
            xorKey = 202;
            secondPart = true;
        }
        ENCODED_STRINGS = values;
        // Decoded slots start empty; decrypt fills each one on first use.
        DECODED_STRINGS = new String[8];
    }

    /**
     * Only stores its arguments; no database work happens until a read calls load. options must be
     * non-null before that first load, since collecting transcripts and sorting items both read
     * it.
     */
    public CourseTranscriptCache(ContextManager context, String id, String courseCode, CourseInfo options) {
        this.context = context;
        this.courseId = id;
        this.courseCode = courseCode;
        this.options = options;
    }

    /**
     * A result of 0 means the cache has not loaded yet.
     */
    public final long getLoadTime() {
        return loadTime;
    }

    public final String getCourseCode() {
        return courseCode;
    }

    /** The id of the user whose transcript this is. */
    public final String getUserId() {
        return courseId;
    }

    /** The id the transcript is kept under: its user's. */
    public final String getId() {
        return courseId;
    }

    /**
     * The order of steps matters. transcript must be set before assembleItems, because
     * applyPrerequisite reads it. items must exist before linkChildItems reorders them, and that
     * reorder must precede refreshEntries so sortedEntries follows parent order. loaded is set
     * only after refreshEntries, so during that first refresh getTranscriptCache still returns
     * null and the visibility filter runs without a transcript cache.
     */
    private void load(Connection connection) {
        if (!loaded) {
            EntryQuery personTranscriptMapping = new EntryQuery(context, connection);
            transcript = personTranscriptMapping.loadIndex(this.courseId);
            // The index may be replaced by a freshly loaded one when any shared record without a
            // shared key reports that it needs a refresh.
            transcript = refreshTranscript(connection, personTranscriptMapping, transcript);

            Map<String, Transcript> transcriptEntries = Maps.newHashMap();
            Set<String> otherKeys = Sets.newHashSet();
            Set<String> sharedKeys = Sets.newHashSet();
            // Fills three outputs at once: kept transcripts by key, related keys in otherKeys, and
            // keys routed to sharedKeys that later mark entries non-visible.
            collectTranscriptEntries(transcriptEntries, otherKeys, sharedKeys, transcript);

            transcriptsByKey = ImmutableMap.copyOf(transcriptEntries);


            // Bundles are resolved only for the transcripts that survived collection, not for the
            // whole index.
            Map<String, LearningObject> languageBundles = fetchLanguageBundles(connection, transcriptsByKey.values());

            items = assembleItems(connection, transcriptsByKey, otherKeys, sharedKeys, languageBundles, transcript);
            // Loaded here on every load, replacing any value getLanguageBundles2 had loaded lazily
            // earlier.
            bundlesByKey = ObjectMapping.loadAll(connection, courseCode);

            linkChildItems(connection);

            refreshEntries();
            this.loadTime = System.currentTimeMillis();
            this.loaded = true;


            // Published only after loaded is true, so a listener that reads this cache sees the
            // finished state.
            context.services().publish(courseCode, CacheEvent.TREE, this);
        }
    }

    /**
     * Only entries with status SHARED and a blank shared key are checked. Because |= does not
     * short-circuit, needsRefresh is called for every such record even after one has returned
     * true. Any true causes exactly one reload of the whole index; for example, three qualifying
     * records answering false, true, false trigger a single loadIndex call.
     */
    private TranscriptIndex refreshTranscript(Connection connection, EntryQuery personTranscriptMapping, TranscriptIndex transcripts) {
        boolean reloadRequired = false;
        TranscriptDao transcriptDao = new TranscriptDao(connection, this.context.services());
        for (TranscriptRecord transcriptEntry : transcripts.getAllRecords()) {
            Transcript transcript = transcriptEntry.getEntry();
            if (transcript != null && transcript.getStatus() == CourseStatus.SHARED && StringUtils.isBlank(transcript.getSharedKey())) {
                reloadRequired |= transcriptDao.needsRefresh(transcript.getKey(), context.getTimeZone());
            }
        }
        if (reloadRequired) {
            transcripts = personTranscriptMapping.loadIndex(this.courseId);
        }
        return transcripts;
    }

    /**
     * For each top-level group, includeNonVisibleItems is decided once and applied to that group's
     * whole subtree. Afterwards every key gathered in otherKeys is put into the map from the
     * index. That way related transcripts reach the map even when their subtree routed them to
     * sharedKeys, and any earlier value under the same key is overwritten.
     */
    private void collectTranscriptEntries(Map<String, Transcript> transcriptEntries,
                                          Set<String> otherKeys,
                                          Set<String> sharedKeys,
                                          TranscriptIndex transcripts) {
        TreeIndex<Transcript> transcriptTree = transcripts.getDetailList();
        for (TreeNode<Transcript> transcriptItemGroup : transcriptTree.getItems()) {
            // True only when the options allow linked items and the top-level group's own status
            // counts as enrolled; deeper nodes inherit this value rather than testing their own
            // status.
            boolean includeNonVisibleItems = this.options.isLinkedAllowed() && CourseStatus.isEnrolled(transcriptItemGroup.value.getStatus());
            collectEntry(transcriptEntries, otherKeys, sharedKeys, transcriptTree, transcriptItemGroup, transcripts, includeNonVisibleItems);
        }
        for (String key : otherKeys) {
            transcriptEntries.put(key, transcripts.getDetail(key));
        }
    }

    /**
     * Depth-first recursion. A kept transcript goes into sharedKeys instead of the map when
     * includeNonVisibleItems is set, and into transcriptEntries otherwise. Children are always
     * visited, whether or not their parent was kept.
     */
    private void collectEntry(Map<String, Transcript> transcriptEntries,
                              Set<String> otherKeys,
                              Set<String> sharedKeys,
                              TreeIndex<Transcript> transcriptTree,
                              TreeNode<Transcript> transcriptItemGroup,
                              TranscriptIndex transcripts,
                              boolean includeNonVisibleItems) {
        Transcript transcript = transcriptItemGroup.value;
        if (shouldIncludeTranscript(transcript, transcripts, includeNonVisibleItems, otherKeys)) {
            if (includeNonVisibleItems) {
                sharedKeys.add(transcript.getKey());
            } else {
                transcriptEntries.put(transcript.getKey(), transcript);
            }
        }
        for (TreeNode<Transcript> child : transcriptItemGroup.children) {
            collectEntry(transcriptEntries, otherKeys, sharedKeys, transcriptTree, child, transcripts, includeNonVisibleItems);
        }
    }

    /**
     * Resolves the transcript whose rules decide inclusion. A SHARED transcript with a non-blank
     * shared key is judged by its target, and a target absent from the index excludes it outright.
     * Containers are judged by shouldIncludeLinked, everything else by shouldIncludeShared.
     */
    private boolean shouldIncludeTranscript(Transcript transcript, TranscriptIndex transcripts, boolean includeNonVisibleItems, Set<String> otherKeys) {
        Transcript shared = transcript;
        if (transcript.getStatus() == CourseStatus.SHARED && StringUtils.isNotBlank(transcript.getSharedKey())) {
            shared = transcripts.getDetail(transcript.getSharedKey());
            if (shared == null) {
                return false;
            }
        }

        if (transcript.getKind() == Module.CONTAINER) {
            return shouldIncludeLinked(shared, transcript, includeNonVisibleItems, otherKeys);
        }
        return shouldIncludeShared(shared, transcript, includeNonVisibleItems, otherKeys);
    }

    /**
     * A container with pinned scope is always kept, and records related keys only when its shared
     * target is not pinned and non-visible items are included. An unpinned container is kept only
     * when non-visible items are included, and then its own key and its target's key are both
     * recorded. When the target is the transcript itself, the set holds the key once.
     */
    private boolean shouldIncludeLinked(Transcript sharedTranscript, Transcript transcript, boolean includeNonVisibleItems, Set<String> otherKeys) {
        if (transcript.getScope().isPinned()) {
            if (sharedTranscript != null && !sharedTranscript.getScope().isPinned() && includeNonVisibleItems) {
                otherKeys.add(sharedTranscript.getKey());
                otherKeys.add(transcript.getKey());
            }
            return true;
        }

        if (includeNonVisibleItems) {
            if (sharedTranscript != null) {
                otherKeys.add(sharedTranscript.getKey());
            }

            otherKeys.add(transcript.getKey());
            return true;
        }

        return false;
    }

    /**
     * Checks run in a fixed order and the first match decides. A null target is excluded, an
     * enrolled target is kept, a placeholder target is excluded, and a pinned target is kept.
     * Anything else is kept only when non-visible items are included, and then both keys are
     * marked related. Because the enrolled test comes first, it wins over the placeholder test.
     */
    private boolean shouldIncludeShared(Transcript sharedTranscript,
                                        Transcript transcript,
                                        boolean includeNonVisibleItems,
                                        Set<String> otherKeys) {
        if (sharedTranscript == null) {
            return false;
        }
        if (CourseStatus.isEnrolled(sharedTranscript.getStatus())) {
            return true;
        }
        if (CourseStatus.isPlaceholder(sharedTranscript.getStatus())) {
            return false;
        }
        if (sharedTranscript.getScope().isPinned()) {
            return true;
        }
        if (!includeNonVisibleItems) {
            return false;
        }
        otherKeys.add(sharedTranscript.getKey());
        otherKeys.add(transcript.getKey());
        return true;
    }


    /**
     * Looks up every course id in one services call. For a transcript whose course is found, the
     * bundle whose code equals the transcript's bundle id is taken from that enrollment. For the
     * rest, bundle ids are gathered and loaded in one LanguageBundleService call. A found
     * enrollment with no matching bundle adds nothing and is not looked up in the database. With
     * no context or services, every bundle id takes the database path. Results are keyed by bundle
     * code, so a repeated code keeps the last one put.
     */
    private Map<String, LearningObject> fetchLanguageBundles(Connection connection, Collection<Transcript> transcripts) {
        final Map<String, LearningObject> result = Maps.newHashMap();
        final Set<String> bundleIds = Sets.newHashSet();

        Map<String, Enrollment> enrollmentsByCourseId;
        if (context != null && context.services() != null) {
            Set<String> courseIds = transcripts.stream()
                    .map(CourseTranscriptCache::getTranscriptKey)
                    .collect(Collectors.toSet());
            enrollmentsByCourseId = context.services().lookupByCodes(courseIds);
        } else {
            enrollmentsByCourseId = ImmutableMap.of();
        }

        for (Transcript transcript : transcripts) {
            String courseId = transcript.getCourseId();
            String bundleId = transcript.getLanguageBundleId();
            if (enrollmentsByCourseId.containsKey(courseId)) {
                Enrollment specification = enrollmentsByCourseId.get(courseId);
                List<LearningObject> languageBundles = specification.getLanguageBundles();
                for (LearningObject languageBundle : languageBundles) {
                    // Every bundle in the enrollment's list must have a non-null code for this
                    // comparison.
                    if (languageBundle.getCode().equals(transcript.getLanguageBundleId())) {
                        result.put(languageBundle.getCode(), languageBundle);
                        break;
                    }
                }
            } else {
                bundleIds.add(bundleId);
            }
        }
        if (!bundleIds.isEmpty()) {
            LanguageBundleService languagePackDao = new LanguageBundleService(connection, null, null, null, null, null);
            for (LearningObject languageBundle : languagePackDao.loadBundles(bundleIds)) {
                result.put(languageBundle.getCode(), languageBundle);
            }
        }
        return result;
    }

    /**
     * Copies transcript fields into a new Course2 for each kept transcript and wraps it in a
     * CourseItem3. businessKey is true when the key itself is an access key, or when a SHARED
     * entry's target is one; for example key K2, SHARED to K1, with access keys {K1} gives true.
     * The origin key defaults to the entry's own key when empty, and the first completion date
     * starts as the completion date. Only keys that reached the map through otherKeys can also be
     * in sharedKeys, so only those can be marked non-visible here.
     */
    private List<CourseItem3> buildItems(Map<String, Transcript> transcriptEntries, Set<String> businessKeys, Set<String> otherKeys, Set<String> sharedKeys, Map<String, LearningObject> languageBundles) {
        List<CourseItem3> items = Lists.newArrayList();
        for (Transcript transcript : transcriptEntries.values()) {
            String key = transcript.getKey();
            boolean businessKey =
                    businessKeys.contains(key) || (transcript.getStatus() == CourseStatus.SHARED && businessKeys.contains(transcript.getSharedKey()));
            Course2 entry = new Course2();
            entry.setKey(key);
            entry.setModule(transcript.getKind());
            entry.setCourseId(transcript.getCourseId());
            entry.setActivityId(transcript.getActivityId());
            entry.setStatus(transcript.getStatus());
            entry.setStartDate(transcript.getStartDate());
            entry.setEndDate(transcript.getEndDate());
            entry.setCompletionDate(transcript.getCompletionDate());
            entry.setExpiryDate(transcript.getExpiryDate());
            entry.setLastAccess(transcript.getLastAccess());
            entry.setSharedKey(transcript.getSharedKey());
            entry.setOriginKey(StringUtils.defaultIfEmpty(transcript.getOriginKey(), key));
            entry.setContentId(transcript.getContentId());
            entry.setScore(transcript.getScore());
            entry.setAttemptCount(Integer.valueOf(transcript.getAttemptCount()));
            entry.setGrade(transcript.getGrade());
            entry.setBusinessKey(businessKey);
            entry.setComments(transcript.getComments());
            entry.setTranscript(transcript);
            entry.setRegistrationId(transcript.getRegistrationId());
            entry.setLanguageBundleId(transcript.getLanguageBundleId());
            entry.setFirstCompletionDate(transcript.getCompletionDate());
            entry.setNonVisible(sharedKeys.contains(key));
            entry.setRelated(otherKeys.contains(key));
            entry.setLanguageBundle(languageBundles.get(transcript.getLanguageBundleId()));
            entry.setSource(transcript.getSource());
            applyPrerequisite(transcript, entry);
            items.add(new CourseItem3(entry, businessKey, null));
        }
        return items;
    }

    /**
     * Only an entry whose origin key differs from its own key gets a prerequisite. The first
     * record for the origin key is read from the loaded index. Without an equivalency, an error is
     * logged and the defaults stay: rank 0 and prerequisite null. Otherwise the section matching
     * this entry's course and activity ids supplies the enabled flag and rank, and no match also
     * leaves the defaults.
     */
    private void applyPrerequisite(Transcript transcript, Course2 entry) {
        int rank = 0;
        Boolean prerequisite = null;
        if (transcript.getOriginKey() != null && !transcript.getKey().equals(transcript.getOriginKey())) {
            TranscriptRecord otherTranscript = this.transcript.getFirstRecord(transcript.getOriginKey());
            if (otherTranscript.getEquivalency() == null) {
                LoggerFactory.getLogger().error(String.format(decrypt(20925, -14656), transcript.getKey(), transcript.getOriginKey()));
            } else {
                CourseSection otherSession = otherTranscript.getEquivalency().getEntries().get(transcript.getCourseId(), transcript.getActivityId());
                if (otherSession != null) {
                    prerequisite = otherSession.isEnabled();
                    rank = otherSession.getRank();
                }
            }
        }

        entry.setRank(rank);
        entry.setPrerequisite(prerequisite);
    }

    /**
     * Only container entries can be dropped. A course the services already hold is checked in
     * memory for a RETIRED session. Other courses are batched by course id, and markRetired adds
     * retired keys into the same set. The returned list is a new list that keeps the input order.
     */
    private List<CourseItem3> filterRetiredItems(List<CourseItem3> items, Connection connection) {
        Set<String> retired = Sets.newHashSet();
        Multimap<String, Course2> pendingLookup = HashMultimap.create();
        for (CourseItem3 item : items) {
            Course2 entry = CourseItem3.entryOf(item);
            String courseId = entry.getCourseId();
            String session = entry.getSessionId();
            if (entry.getModule() == Module.CONTAINER) {
                if (context != null && context.services() != null && context.services().containsCourse(courseId)) {
                    Optional<com.lorlator.appl.allocation.CourseSession> candidate =
                            Optional.fromNullable(((CourseContainer) context.services().getCourseOrNull(courseId)).findSession(session));
                    if (candidate.isPresent() && candidate.get().getStatus() == EnrollmentStatus.RETIRED) {
                        retired.add(entry.getKey());
                    }
                } else {
                    pendingLookup.put(courseId, entry);
                }
            }
        }
        if (!pendingLookup.isEmpty()) {
            CourseAssociationDao courseDao = new CourseAssociationDao(connection);
            courseDao.markRetired(pendingLookup, retired);
        }
        List<CourseItem3> validItems = Lists.newArrayList();
        for (CourseItem3 item : items) {
            if (!retired.contains(CourseItem3.entryOf(item).getKey())) {
                validItems.add(item);
            }
        }
        return validItems;
    }

    /**
     * In flat mode each entry's launch path is set to its content path and no lookup is made.
     * Otherwise entries with a non-empty resource id are grouped by it and filled in one
     * AiccItemUpdater call, so entries sharing a resource id are filled together.
     */
    private void persistAicc(List<CourseItem3> items, Connection connection) {
        if (this.options.isFlat()) {
            for (CourseItem3 item : items) {
                Course2 entry = CourseItem3.entryOf(item);
                entry.setLaunchPath(entry.getContentPath());
            }
            return;
        }
        Multimap<String, Course2> lookup = HashMultimap.create();
        for (CourseItem3 item : items) {
            Course2 entry = CourseItem3.entryOf(item);
            String resourceId = entry.getResourceId();
            if (!StringUtils.isEmpty(resourceId)) {
                lookup.put(resourceId, entry);
            }
        }
        if (!lookup.isEmpty()) {
            AiccItemUpdater helper = new AiccItemUpdater();
            helper.populate(lookup, connection);
        }
    }

    /**
     * Only self-contained modules are grouped, keyed by language bundle id, and filled in one
     * CourseAttemptDao call; nothing is called when none qualify.
     */
    private void persistDisplayItems(List<CourseItem3> items, Connection connection) {
        Multimap<String, Course2> displayLookup = HashMultimap.create();
        for (CourseItem3 item : items) {
            Course2 entry = CourseItem3.entryOf(item);
            String resourceId = entry.getLanguageBundleId();
            if (entry.getModule().isSelfContained()) {
                displayLookup.put(resourceId, entry);
            }
        }
        if (!displayLookup.isEmpty()) {
            CourseAttemptDao helper = new CourseAttemptDao(connection);
            helper.populate(displayLookup);
        }
    }

    /**
     * An entry whose course id the services know gets every field from that enrollment and skips
     * all batched lookups. The rest are grouped: every one by course id and by bundle id,
     * containers also for link codes and by course-plus-session key, and others by session id.
     * Each non-empty group then gets one DAO call.
     */
    private void persistItems(List<CourseItem3> items, Connection connection) {
        Multimap<String, Course2> lookup = HashMultimap.create();
        Multimap<String, Course2> descriptorLookup = HashMultimap.create();
        Multimap<String, Course2> typeLookup = HashMultimap.create();
        Multimap<String, Course2> authorizedCodes = HashMultimap.create();
        Multimap<EnrollmentKey, Course2> enrollmentLookup = HashMultimap.create();

        Map<String, Enrollment> enrollments;
        if (context != null && context.services() != null) {
            Set<String> courseIds = items.stream()
                    .map(CourseTranscriptCache::getItemKey)
                    .collect(Collectors.toSet());
            enrollments = context.services().lookupByCodes(courseIds);
        } else {
            enrollments = ImmutableMap.of();
        }
        for (CourseItem3 item : items) {
            Course2 entry = CourseItem3.entryOf(item);
            String courseId = entry.getCourseId();
            String descriptor = entry.getLanguageBundleId();
            String session = entry.getSessionId();

            if (enrollments.containsKey(courseId)) {
                Enrollment specification = enrollments.get(courseId);
                applyBundleFields(entry, specification);
                applyLanguageBundle(entry, specification);
                applyContentFields(entry, specification);
                applyTrackingFields(entry, specification);
                // applyCompletionFields runs after applyTrackingFields, so when both apply to the
                // same enrollment, its session details (empty window, zero seats) replace the
                // tracked ones.
                applyCompletionFields(entry, specification);
                applyHandlerFields(entry, specification);
                continue;
            }
            lookup.put(courseId, entry);
            descriptorLookup.put(descriptor, entry);
            if (entry.getModule() == Module.CONTAINER) {
                authorizedCodes.put(courseId, entry);
                enrollmentLookup.put(new EnrollmentKey(courseId, session), entry);
            } else {
                typeLookup.put(session, entry);
            }
        }
        if (!lookup.isEmpty()) {
            // CourseIdMapper and CourseDao both receive the same course-id multimap, in this
            // order.
            CourseIdMapper idMapper = new CourseIdMapper(connection);
            idMapper.populate(lookup);

            CourseDao courseDao = new CourseDao(connection);
            courseDao.populate(lookup);
        }
        if (!descriptorLookup.isEmpty()) {
            LearningObjectWriter descriptorDao = new LearningObjectWriter(connection, LearningObjectType.COURSE);
            descriptorDao.populate(descriptorLookup);
        }
        if (!typeLookup.isEmpty()) {
            ConnectionCourseSource helper = new ConnectionCourseSource(connection);
            helper.populate(typeLookup);
        }
        if (!authorizedCodes.isEmpty()) {
            CourseLinkDao codeDao = new CourseLinkDao(connection);
            codeDao.populate(authorizedCodes);
        }
        if (!enrollmentLookup.isEmpty()) {
            CourseAssociationDao enrollmentDao = new CourseAssociationDao(connection);
            enrollmentDao.populateEnrollments(enrollmentLookup);
        }
    }

    private void applyLanguageBundle(Course2 entry, Enrollment enrollment) {
        for (LearningObject candidate : enrollment.getLanguageBundles()) {
            if (candidate.getCode().equals(entry.getLanguageBundleId())) {
                entry.setLocalizedTitle(candidate.getTitle());
                break;
            }
        }
    }

    /**
     * Builds a CourseScope from the enrollment's scope id and name, and passes it with the
     * catalog, path, code, section and state values in a single setter call.
     */
    public static void applyBundleFields(Course2 entry, Enrollment enrollment) {
        CourseScope unit = new CourseScope(enrollment.getScopeId(), enrollment.getScopeName());
        entry.setCourseDetails(enrollment.getCatalogId(), unit, enrollment.getPathKey(), enrollment.getCode(), enrollment.getSectionCode(), enrollment.getStateCode());
    }

    /**
     * Only a CompositeEnrollment carries location, term, seat counts and room; other enrollments
     * leave these fields untouched.
     */
    private void applyContentFields(Course2 entry, Enrollment enrollment) {
        if (enrollment instanceof CompositeEnrollment) {
            CompositeEnrollment composite = (CompositeEnrollment) enrollment;
            entry.setContentDetails(composite.getLocation(), composite.getTerm(), composite.getMaxSeats(), composite.getAvailableSeats(), composite.getRoom());
        }
    }

    /**
     * Only a CourseContainer supplies handler key, title and state.
     */
    private void applyHandlerFields(Course2 entry, Enrollment enrollment) {
        if (enrollment instanceof CourseContainer) {
            CourseContainer composite = (CourseContainer) enrollment;
            entry.setHandlerDetails(composite.getHandlerKey(), composite.getHandlerTitle(), composite.getHandlerState());
        }
    }

    /**
     * The session is found by the entry's own session id. When it exists, the user id, a window
     * from its start and end times, remaining seats and the full flag are copied. A missing
     * session leaves the entry unchanged.
     */
    public static void applyTrackingFields(Course2 entry, Enrollment enrollment) {
        if (enrollment instanceof CompositeEnrollment) {
            CompositeEnrollment composite = (CompositeEnrollment) enrollment;
            com.lorlator.appl.allocation.CourseSession session = composite.findSession(entry.getSessionId());
            if (session != null) {
                ScheduleWindow window = new ScheduleWindow(session.getStartTime(), session.getEndTime());
                entry.setSessionDetails(session.getUserId(), window, session.getRemainingSeats(), session.isFull());
            }
        }
    }

    /**
     * Keeps only the session's user id and full flag; the window is built from two nulls and the
     * seat count is fixed at 0.
     */
    public static void applyCompletionFields(Course2 entry, Enrollment enrollment) {
        if (enrollment instanceof CourseContainer) {
            CourseContainer composite = (CourseContainer) enrollment;
            com.lorlator.appl.allocation.CourseSession session = composite.findSession(entry.getSessionId());
            if (session != null) {
                ScheduleWindow window = new ScheduleWindow(null, null);
                int seats = 0;
                entry.setSessionDetails(session.getUserId(), window, seats, session.isFull());
            }
        }

    }

    /**
     * A null or empty map returns a new empty list without touching the database. Otherwise the
     * order is fixed: resolve access keys, build items, drop retired containers, run the three
     * enrichment steps, then sort. Retired items are dropped before enrichment, so no lookups are
     * spent on them. The sorted order fixes the root order that linkChildItems keeps later. Pinned
     * entries are then registered, filtered against a copy of the given map rather than the loaded
     * cache.
     */
    public final List<CourseItem3> assembleItems(Connection connection, Map<String, Transcript> transcriptEntries, Set<String> otherKeys, Set<String> sharedKeys, Map<String, LearningObject> languageBundles, TranscriptIndex transcripts) {
        if (transcriptEntries == null || transcriptEntries.size() == 0) {
            return Lists.newArrayList();
        }

        Set<String> businessKeys = ItemAccess.resolveAccess(context, connection, courseCode, transcripts);
        List<CourseItem3> items = buildItems(transcriptEntries, businessKeys, otherKeys, sharedKeys, languageBundles);
        items = filterRetiredItems(items, connection);
        persistItems(items, connection);
        persistDisplayItems(items, connection);
        persistAicc(items, connection);

        boolean aiccOption = this.options.isFlat();
        Collections.sort(items, this.comparatorFor(aiccOption));

        Course2.registerAll(filterEntries(items, ItemScope.PINNED_ONLY, ImmutableMap.copyOf(transcriptEntries), false));
        return items;
    }

    /**
     * Called with the flat option, so flat mode sorts with the descending comparator and every
     * other mode with the default one.
     */
    protected Comparator<CourseItem3> comparatorFor(boolean descending) {
        if (descending) {
            return new CourseItemDescendingComparator(this);
        }
        return new CourseItemDefaultComparator(this);
    }


    /**
     * Passes forUser true to the visibility filter; listEntriesUnfiltered differs only by passing
     * false.
     */
    public final List<Course2> listEntries(Connection connection, boolean includeFallback) {
        return findEntries(connection, includeFallback, ItemScope.PINNED_ONLY, true);
    }

    public final List<Course2> listEntriesUnfiltered(Connection connection, boolean includeFallback) {
        return findEntries(connection, includeFallback, ItemScope.PINNED_ONLY, false);
    }

    /**
     * Loads first. With includeFallback set, every loaded item goes to the visibility filter.
     * Otherwise the items are first narrowed by CourseTranscriptCacheFilter. The current
     * transcript cache is used either way.
     */
    private final List<Course2> findEntries(Connection connection, boolean includeFallback, Set<ItemScope> filters, boolean forUser) {
        List<CourseItem3> list;
        load(connection);

        if (includeFallback) {
            return filterEntries(this.items, filters, getTranscriptCache(), forUser);
        }
        list = CollectionUtil.filter(this.items, new CourseTranscriptCacheFilter(this));
        return filterEntries(list, filters, getTranscriptCache(), forUser);
    }

    /**
     * The filter and transform run lazily, and toList materializes them into a Guava
     * ImmutableList, so callers cannot modify the result in place.
     */
    private List<Course2> filterEntries(List<CourseItem3> items, Set<ItemScope> filters, ImmutableMap<String, Transcript> transcriptCache, boolean forUser) {
        return FluentIterable.from(items)
                .filter(new EntryVisibilityFilter(this, forUser, transcriptCache, filters))
                .transform(new EntryList(this))
                .toList();
    }


    /**
     * Returns false whenever includeDisplay is false. A linked entry is visible; an unlinked one
     * only when marked always displayed.
     */
    private boolean isVisible(CourseItem3 item, boolean includeDisplay) {
        if (!includeDisplay) {
            return false;
        }
        if (!CourseItem3.entryOf(item).isLinked()) {
            return CourseItem3.entryOf(item).isAlwaysDisplayed();
        }
        return true;
    }

    /**
     * For a SHARED entry whose target is in the cache, the target's scope is tested; otherwise the
     * entry's own transcript is. For example, a SHARED entry whose target's scope is in filters
     * passes even if its own scope is not. An entry with no transcript is always included. Before
     * load finishes the cache is null, so only own scopes count.
     */
    private boolean isIncluded(CourseItem3 item, ImmutableMap<String, Transcript> transcriptCache, Set<ItemScope> filters) {
        Transcript shared = CourseItem3.entryOf(item).transcript;
        if (CourseStatus.SHARED == CourseItem3.entryOf(item).getStatus() && transcriptCache != null && transcriptCache.containsKey(CourseItem3.entryOf(item).getSharedKey())) {
            shared = transcriptCache.get(CourseItem3.entryOf(item).getSharedKey());
        }

        boolean result = true;
        if (shared != null) {
            result = filters.contains(shared.getScope());
        }


        return result;
    }

    /**
     * The bundle argument is ignored.
     */
    public Course2 getEntry(Connection connection, String recordkey, @Deprecated ResourceBundle bundle) {
        return getEntryByKey(connection, recordkey);
    }

    public Course2 getEntryByKey(Connection connection, String key) {
        return findEntry(connection, key, ItemScope.PINNED_ONLY);
    }

    /**
     * A null key returns null without loading. Otherwise the filtered list is rebuilt on each call
     * and scanned for an equal record key, then fallbackEntries is scanned the same way. The first
     * match wins.
     */
    public Course2 findEntry(Connection connection, String key, Set<ItemScope> filters) {
        if (key == null) {
            return null;
        }

        List<Course2> list = findEntries(connection, true, filters, true);
        for (Course2 e : list) {
            if (key.equals(e.recordKey)) {
                return e;
            }
        }
        for (Course2 e : fallbackEntries) {
            if (key.equals(e.recordKey)) {
                return e;
            }
        }
        return null;
    }

    public Course2 lookupEntry(Connection connection, String itemId, @Deprecated ResourceBundle bundle) {
        return lookupEntryByKey(connection, itemId);
    }

    /**
     * Matches by item id through matchEntryByName, first among the unfiltered loaded entries and
     * then among fallbackEntries.
     */
    public Course2 lookupEntryByKey(Connection connection, String itemKey) {
        Course2 match = matchEntryByName(itemKey, this.listEntriesUnfiltered(connection, true));
        if (match != null) {
            return match;
        }
        match = matchEntryByName(itemKey, this.fallbackEntries);
        if (match != null) {
            return match;
        }
        return null;
    }

    /**
     * The bundle argument is ignored. Matching follows matchEntry's rules over the unfiltered
     * loaded entries, then over fallbackEntries.
     */
    public final Course2 findEntryByCodes(Connection connection, String itemId, String session, String type, @Deprecated ResourceBundle bundle) {

        Course2 match = matchEntry(itemId, session, type, this.listEntriesUnfiltered(connection, true));
        if (match != null) {
            return match;
        }
        match = matchEntry(itemId, session, type, this.fallbackEntries);
        if (match != null) {
            return match;
        }
        return null;
    }

    /**
     * A blank course id never matches. Among entries with that item id: a null class id needs the
     * entry's class id and both enrollment ids to be null. An equal class id needs a non-null,
     * equal enrollment id. A different class id matches when the entry's session id equals
     * enrollmentId; for example class S1 against an entry with class S2 and session E5 matches
     * when enrollmentId is E5. The first match in list order wins.
     */
    private static final Course2 matchEntry(String courseId, String classId, String enrollmentId, List<Course2> entries) {
        if (StringUtils.isBlank(courseId)) {
            return null;
        }

        for (Course2 e : entries) {
            if (courseId.equals(e.itemId)) {
                if (classId == null) {
                    if (e.classId == null && enrollmentId == null && e.getEnrollmentId() == null) {
                        return e;
                    }
                } else if (classId.equals(e.classId)) {
                    if (enrollmentId != null && enrollmentId.equals(e.getEnrollmentId())) {
                        return e;
                    }
                } else if (e.getSessionId() != null && e.getSessionId().equals(enrollmentId)) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * An entry without a class id matches only when its enrollment id is null. An entry with a
     * class id needs a non-null enrollment id, then matches when it is primary or its status is
     * not SHARED. An entry with a class id but no enrollment id never matches, and the first match
     * in list order wins.
     */
    private final Course2 matchEntryByName(String itemId, List<Course2> entries) {
        if (itemId == null) {
            return null;
        }
        for (Course2 e : entries) {
            if (itemId.equals(e.itemId)) {
                if (e.classId == null) {
                    if (e.getEnrollmentId() == null) {
                        return e;
                    }
                } else if (e.getEnrollmentId() != null) {
                    if (e.isPrimary()) {
                        return e;
                    } else if (!e.getStatus().equals(CourseStatus.SHARED)) {
                        return e;
                    }
                }
            }
        }
        return null;
    }

    public final void refreshEntries() {
        // The copy path is taken in every mode except flat.
        boolean includeFallback = !options.isFlat();
        updateSortedEntries(includeFallback);
    }

    /**
     * The list is cleared before the empty check, so a null or empty items leaves sortedEntries
     * null rather than stale.
     */
    private final void updateSortedEntries(boolean includeFallback) {
        this.sortedEntries = null;
        if (this.items == null || this.items.isEmpty()) {
            return;
        }

        if (includeFallback) {
            // Copies through CollectionUtil.toList. The other branch keeps the ImmutableList
            // returned by filterEntries.
            this.sortedEntries = CollectionUtil.toList(fetchPinnedEntries());
        } else {
            this.sortedEntries = fetchPinnedEntries();
        }
    }

    /**
     * Uses PINNED_ONLY, forUser false and whatever transcript cache exists at that moment, which
     * is null while loaded is still false.
     */
    private final List<Course2> fetchPinnedEntries() {
        return filterEntries(this.items, ItemScope.PINNED_ONLY, getTranscriptCache(), false);
    }

    // Orders the items so that each item is followed by its children.
    private final void linkChildItems(Connection connection) {
        if (items == null) {
            return;
        }
        
        // Groups items by their Optional parent key; items without a parent fall under the absent
        // key.
        ImmutableListMultimap<Optional<String>, CourseItem3> byParent = Multimaps.index(items, item -> CourseItem3.entryOf(item).getParentKey());

        ImmutableListMultimap<String, CourseItem3> byKey = Multimaps.index(items, new RecordKeyFunction(this));

        List<CourseItem3> sortedItems = new ArrayList<>();

        // Roots are items with no parent key, and items whose parent key is not among the loaded
        // record keys, so orphans are kept as roots. Roots are visited in their current sorted
        // order, and each is expanded with its descendants.
        for (CourseItem3 item : items) {
            if (CourseItem3.entryOf(item).getParentKey().isPresent() && byKey.containsKey(CourseItem3.entryOf(item).getParentKey().get())) {
                continue;
            }

            appendChildren(sortedItems, item, byParent);
        }

        // Replaces items with the reordered list; items reachable from no root are not carried
        // over.
        items = sortedItems;
    }

    /**
     * Writes a depth-first preorder: the parent first, then each child ordered by ItemOrdering,
     * each followed by its own subtree. For example, with root R whose children sort as B then A,
     * and B having child D, the output is R, B, D, A.
     */
    private static void appendChildren(List<CourseItem3> sorted, CourseItem3 parent, ImmutableListMultimap<Optional<String>, CourseItem3> parentToChildren) {
        sorted.add(parent);
        for (CourseItem3 child : new ItemOrdering().immutableSortedCopy(parentToChildren.get(Optional.of(CourseItem3.entryOf(parent).recordKey)))) {
            appendChildren(sorted, child, parentToChildren);
        }
    }

    public final List<Course2> getEntries(Connection connection, @Deprecated ResourceBundle bundle) {
        return getLoadedEntries(connection);
    }

    /**
     * Loads first, then returns sortedEntries itself, which is null when no items were loaded.
     */
    public final List<Course2> getLoadedEntries(Connection connection) {
        load(connection);
        return sortedEntries;
    }

    public final Course2 getOrCreateEntry(ContextManager context, Connection connection, User person, String courseCode, String actId, Module contentType, AuditLogger changeMap) {
        return getOrCreateEntryWithType(context, connection, person, courseCode, actId, contentType, changeMap, "");
    }

    /**
     * Gets the entry specified by the actId and courseCode, creating an
     * enrollment if needed.
     *
     * @return the entry that corresponds to the actId/courseCode
     */
    public final Course2 getOrCreateEntryWithType(ContextManager context, Connection connection, User person, String courseCode, String actId, Module contentType, AuditLogger changeMap, String classId) {
        // A memo hit returns at once without any database access.
        String key = courseCode + actId;
        Course2 entry = entriesByKey.get(key);
        if (entry != null) {
            return entry;
        }

        // An empty classId means the record key must be found or created. A non-empty one is used
        // directly as the type id. classId must not be null, since equals is called on it.
        String typeId = classId;
        if (typeId.equals("")) {
            TranscriptDao tex = new TranscriptDao(connection, context.services());
            // The status is passed as the enum's ordinal, so the stored value depends on the
            // declaration order of CourseStatus.
            typeId =
                    tex.findKey(person.getId(),
                            courseCode,
                            actId,
                            contentType,
                            CourseStatus.ADMINISTRATIVE_ENTRY.ordinal());

            // When no record exists, one is created. A failed save returns null, and that null
            // then reaches queryEntry as the type id.
            if (typeId == null) {
                typeId = createEnrollment(context, connection, person, courseCode, actId, contentType, changeMap);
            }
        }

        entry = queryEntry(connection, courseCode, actId, contentType, typeId);

        // No entry raises an AccessException whose message joins decoded fragments with the course
        // code and activity id. Only found entries are memoized, so a failed lookup is retried on
        // the next call.
        if (entry == null) {
            throw new AccessException(decrypt(20921, -26946) + courseCode + decrypt(20924, -9347) + actId);
        } else {
            entriesByKey.put(key, entry);
            return entry;
        }

    }

    /**
     * Turns autocommit off when it is on and does not turn it back on, so the connection stays in
     * manual commit mode afterwards. A module mismatch throws IllegalArgumentException before
     * anything is written. A successful save commits and returns the new record id, and a failed
     * save rolls back and returns null. SQLException is rethrown wrapped in RuntimeException.
     */
    public final String createEnrollment(ContextManager context, Connection connection, User person, String courseCode, String actId, Module contentType, AuditLogger changeMap) {
        try {
            if (connection.getAutoCommit()) {
                connection.setAutoCommit(false);
            }
            Enrollment spec = context.services().findCourseById(connection, courseCode);
            if (spec.getModule() != contentType) {
                throw new IllegalArgumentException();
            }

            CourseRecordEntry en =
                    new CourseRecordEntry(person,
                            spec,
                            actId,
                            spec.createRecord(person, actId, connection),
                            context.getUserContext(),
                            person.getId());
            if (context.getAssignmentWriter().save(connection, en)) {
                connection.commit();
                return en.getRecordId();
            }

            connection.rollback();
            return null;
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The courseCode parameter shadows the field; this.courseCode is the cache's own code. Access
     * keys are resolved for the cache's code. Containers are queried by the given course code,
     * activity id and the cache's code; other modules by course code, activity id and type id.
     * Each uses its own row mapper, which receives the access keys.
     */
    public final Course2 queryEntry(Connection connection, String courseCode, String actId, Module contentType, String typeId) {
        Set<String> that = ItemAccess.resolveAccess(context, connection, this.courseCode);
        if (contentType == Module.CONTAINER) {
            return new BooleanQuery2(null, containerEntryQuery(), new StringParam(courseCode), new StringParam(actId), new StringParam(this.courseCode))
                    .fetchValue(decrypt(20923, 1961), connection, new ContainerEntryMapper(this, that, typeId, contentType, courseCode, actId));
        }

        return new BooleanQuery2(null, sessionEntryQuery(), new StringParam(courseCode), new StringParam(actId), new StringParam(typeId))
                .fetchValue(decrypt(20927, -5925), connection, new SessionEntryMapper(this, that, typeId, contentType, courseCode, actId));
    }

    /**
     * Returns decoded query text, bound to three string parameters in queryEntry.
     */
    private final static String sessionEntryQuery() {
        StringBuilder builder = new StringBuilder();
        builder.append(decrypt(20920, 3154));
        return builder.toString();
    }

    /**
     * Decoded query text for container entries, bound to course code, activity id and the cache's
     * own code.
     */
    private final static String containerEntryQuery() {
        return decrypt(20922, 27797);
    }

    /**
     * @return true if this cache's entries are currently in memory.
     */
    public final boolean isLoaded() {
        return loaded;
    }

    @Override
    public final String toString() {
        // Prefixes a decoded label to the course code.
        return decrypt(20926, 3660) + courseCode + "";
    }

    /**
     * A null entry is ignored. Otherwise the entry gets the current time as its loaded time, and
     * the sorted list is rebuilt on the copy path regardless of the flat option.
     */
    public final void resetEntry(Course2 entry) {
        if (entry == null) {
            return;
        }

        entry.setLoadedTime(Clock.now());
        updateSortedEntries(true);
    }

    /**
     * Applies the given localizer to the loaded entries and returns the
     * pinned entries in order.
     */
    public final List<Course2> localizeEntries(Connection connection, CourseFinder localizer, @Deprecated ResourceBundle defaults, boolean recalculateId) {
        // The items check also guarantees sortedEntries is non-null, because updateSortedEntries
        // assigns it in both branches whenever items is non-empty. Each entry receives the
        // localization found for its item id and is refreshed only when recalculateId is set. The
        // result is a freshly filtered pinned list sorted by EntryOrdering, not sortedEntries
        // itself.
        load(connection);
        if (this.items != null && !this.items.isEmpty()) {
            for (Course2 item : this.sortedEntries) {
                item.setLocalization(localizer.find(connection, item.itemId));
                if (recalculateId) {
                    item.refresh(connection);
                }
            }
        }

        return new EntryOrdering(this).sortedCopy(fetchPinnedEntries());
    }

    /**
     * A null loaded list gives an empty list. Otherwise entries are filtered by
     * ConnectionPoolState using the score, pinned and instructor flags.
     */
    public final List<Course2> filterEntriesForView(ResourceBundle languageBundle, boolean pinnedOnly, Connection connection, boolean instructor, boolean viewScores) {
        List<Course2> list = this.getLoadedEntries(connection);
        if (list == null) {
            return Collections.emptyList();
        }

        return CollectionUtil.filter(list, new ConnectionPoolState(this, viewScores, pinnedOnly, instructor, connection));
    }


    /**
     * Loads first; the bundle argument is ignored. The result is true only when at least one item
     * survived loading.
     */
    public final boolean hasEntries(Connection connection, @Deprecated ResourceBundle bundle) {
        load(connection);
        if (this.items != null && !this.items.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * wasNull must be checked straight after getFloat, because getFloat returns 0 for SQL NULL. A
     * stored 0 therefore comes back as 0, a NULL as null, and the sentinel -999 also as null.
     */
    private static final Float readNullableFloat(ResultSet rs, int index) throws SQLException {
        float score = rs.getFloat(index);
        if (rs.wasNull() || score == NO_VALUE) {
            return null;
        }

        return score;
    }

    /**
     * A null cache returns null. Entries are narrowed lazily to the activity. For each SHARED one,
     * its target is fetched through the filtered lookup and flagged as a shared owner; this side
     * effect happens before the ResultFactory filter is applied. The first entry that passes both
     * filters is returned, or null when none does.
     */
    public static final Course2 findPrimaryEntry(Connection connection, CourseTranscriptCache cache, @Deprecated ResourceBundle defaults, String activityId) {
        if (cache == null) {
            return null;
        }
        Iterable<Course2> entries = Iterables.filter(cache.listEntriesUnfiltered(connection, true), new ActivityFilter(activityId));
        for (Course2 entry : entries) {
            if (entry.getStatus() == CourseStatus.SHARED) {
                Course2 sharedEntry = cache.getEntryByKey(connection, entry.getSharedKey());
                if (sharedEntry != null) {
                    sharedEntry.setSharedOwner(true);
                }
            }
        }
        Predicate<Course2> predicate = new ResultFactory();
        entries = Iterables.filter(entries, predicate);
        if (Iterables.isEmpty(entries)) {
            return null;
        }
        return Elements.first(entries);
    }

    /**
     * Only entries whose status is SELECT_SESSION_NEEDED are compared, and each compared entry's
     * item id must be non-null.
     */
    public Course2 findSelectSessionEntry(Connection connection, @Deprecated ResourceBundle bundle, String entryId) {
        List<Course2> entries = this.listEntriesUnfiltered(connection, true);
        for (Course2 e : entries) {
            if (CourseStatus.SELECT_SESSION_NEEDED != e.getStatus()) {
                continue;
            }
            if (e.itemId.equals(entryId)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Envelope records found by resolveEnrollments are signed in one signAll call, and the
     * learning paths are then cleared. When no record qualifies, nothing is signed and the
     * learning paths stay as they are. The referenced record itself is never added to the signing
     * list.
     */
    public void processEnrollment(ContextManager context, Connection connection, AuditLogger changeMap, String transcriptRef, SignatureContext signature, TranscriptOptions testType) {
        List<Course2> entries = this.listEntriesUnfiltered(connection, true);

        List<String> recordsToProcess = resolveEnrollments(connection, changeMap, transcriptRef, signature, entries);
        if (recordsToProcess.size() > 0) {
            TranscriptDao transcriptDao = new TranscriptDao(connection, context.services());
            transcriptDao.signAll(recordsToProcess, context.getUserContext(), signature, context.getTimeZone(), testType);
            this.setLearningPaths(null);
        }
    }

    /**
     * Walks up envelope chains. An entry matches by shared key or record key. It is skipped when
     * it has no envelope or its envelope is the reference itself. A NOT_STARTED envelope is moved
     * to IN_PROCESS, audited, and then used as the new reference. Because the status changes
     * before recursion, a revisited envelope no longer qualifies, which ends cycles. Example: A
     * wrapped by B, B wrapped by C, both NOT_STARTED, returns [B, C].
     */
    private List<String> resolveEnrollments(Connection connection, AuditLogger changeMap, String transcriptRef, SignatureContext signature, List<Course2> entries) {
        List<String> additionalRecords = new ArrayList<String>();
        for (Course2 entry : entries) {
            boolean sharedMatch = !Validate.isBlank(entry.getSharedKey()) && entry.getSharedKey().equals(transcriptRef);
            if (!sharedMatch && !entry.recordKey.equals(transcriptRef)) {
                continue;
            }
            if (Validate.isBlank(entry.getEnvelopeKey()) || transcriptRef.equals(entry.getEnvelopeKey())) {
                continue;
            }
            Course2 envelopeEntry = this.getEntryByKey(connection, entry.getEnvelopeKey());
            if (envelopeEntry != null && envelopeEntry.getStatus() == CourseStatus.NOT_STARTED) {
                envelopeEntry.setStatus(CourseStatus.IN_PROCESS);
                additionalRecords.add(entry.getEnvelopeKey());
                changeMap.record(connection, LogCategory.TRANSCRIPT, envelopeEntry.recordKey);

                if (CustomChecks.isAllowed(connection, changeMap.getLog(), null)) {
                    changeMap.record(connection, LogCategory.SUBSCRIPTION, envelopeEntry.recordKey);
                }
                additionalRecords.addAll(resolveEnrollments(connection, changeMap, envelopeEntry.recordKey, signature, entries));
            }
        }
        return additionalRecords;
    }

    /**
     * Reloads all mappings when they were cleared. An enrollment id with no mappings yields
     * whatever the map returns for an absent key.
     */
    public List<ObjectMapping> getLanguageBundles2(Connection connection, String enrollmentId) {
        if (this.bundlesByKey == null) {
            this.bundlesByKey = ObjectMapping.loadAll(connection, courseCode);
        }
        return this.bundlesByKey.get(enrollmentId);
    }

    /**
     * Clears only the bundle mappings; loaded items, transcripts and sortedEntries stay. The same
     * TREE event as load is published.
     */
    public void invalidate() {
        bundlesByKey = null;
        context.services().publish(courseCode, CacheEvent.TREE, this);
    }

    private ImmutableMap<String, Transcript> getTranscriptCache() {
        // Returns null until load has finished, which callers treat as "not cached".
        return loaded ? transcriptsByKey : null;
    }

    /**
     * A cache hit avoids the database; a miss, or no cache yet, falls back to TranscriptDao.
     */
    public Optional<Transcript> findTranscript(Connection connection, String recordId) {
        final Map<String, Transcript> defaultCache = getTranscriptCache();
        if (defaultCache != null) {
            Transcript cachedTranscript = defaultCache.get(recordId);
            if (cachedTranscript != null) {
                return Optional.of(cachedTranscript);
            }
        }

        TranscriptDao transcriptDao = new TranscriptDao(connection);
        return transcriptDao.findOptional(recordId);
    }

    /**
     * A non-Set input is copied into a TreeSet, so duplicates collapse; for example [a, b, a]
     * becomes {a, b}. Keys present in the cache are taken from it, and only the rest are fetched,
     * in one findAll call. Without a cache every key is fetched.
     */
    public ImmutableMap<String, Transcript> loadTranscriptsByKey(Connection connection, Collection<String> recordkeys) {
        if (recordkeys.isEmpty()) {
            return ImmutableMap.of();
        }
        if (! (recordkeys instanceof Set)) {
            recordkeys = new TreeSet<String>(recordkeys);
        }
        final ImmutableMap.Builder<String, Transcript> builder = ImmutableMap.builder();

        String [] missing = null;
        Map<String, Transcript> cache = getTranscriptCache();
        if (cache == null) {
            missing = recordkeys.toArray(new String[recordkeys.size()]);
        } else {
            builder.putAll(Maps.filterKeys(cache, Predicates.in(recordkeys)));

            missing = FluentIterable.from(recordkeys)
                    .filter(Predicates.not(Predicates.in(cache.keySet()))).toArray(String.class);
        }

        if (missing.length > 0) {
            TranscriptDao transcriptDao = new TranscriptDao(connection);
            for (Transcript missingEntry : transcriptDao.findAll(missing)) {
                builder.put(missingEntry.getKey(), missingEntry);
            }
        }
        return builder.build();
    }

    /**
     * Unlike loadTranscriptsByKey, this also pulls in each cached transcript's shared target. A
     * cached transcript whose target is not cached is skipped and stays in missingKeys, so it is
     * fetched from the database instead. For example, keys {a, b} with a cached and shared to an
     * uncached c leads to a and b both being fetched. Without a cache, every key goes to
     * findByKeys directly.
     */
    public ImmutableMap<String, Transcript> loadTranscriptsWithCache(Connection connection, Collection<String> recordkeys) {
        if (recordkeys.isEmpty()) {
            return ImmutableMap.of();
        }
        ImmutableMap<String, Transcript> cache = getTranscriptCache();

        if (cache == null) {
            TranscriptDao transcriptDao = new TranscriptDao(connection);
            return transcriptDao.findByKeys(recordkeys);
        }
        Collection<String> missingKeys = new TreeSet<String>(recordkeys);
        final Map<String, Transcript> transcriptsByKey = new HashMap<String, Transcript>();
        for (Transcript transcript : Maps.filterKeys(cache, Predicates.in(missingKeys)).values()) {
            final String key = transcript.getSharedKey();
            if (null != key) {
                Transcript sharedTranscript = cache.get(key);
                if (null == sharedTranscript) {
                    continue;
                }
                transcriptsByKey.put(sharedTranscript.getKey(), sharedTranscript);
            }
            transcriptsByKey.put(transcript.getKey(), transcript);
            missingKeys.remove(transcript.getKey());
        }

        TranscriptDao queries = new TranscriptDao(connection);
        // Database results are added last, so for a key present in both sets, the fetched
        // transcript overwrites the cached one.
        transcriptsByKey.putAll(queries.findByKeys(missingKeys));
        return ImmutableMap.copyOf(transcriptsByKey);
    }

    public List<ModuleLink> getLearningPaths() {
        return learningPaths;
    }

    public void setLearningPaths(List<ModuleLink> learningPaths) {
        this.learningPaths = learningPaths;
    }

    private LearningObject mapLanguageBundle(ResultSet bundleTable) throws SQLException {
        return LabelRowMappers.COURSE_LABEL.mapRow(bundleTable);
    }

    public void setLearningPath(final TaskSource path) {
        // Wraps the path in a constant supplier, so getLearningPath returns this same instance
        // until it is replaced.
        learningPathSupplier = Suppliers.ofInstance(path);
    }

    public void setLearningPathSupplier(Supplier<TaskSource> supplier) {
        learningPathSupplier = supplier;
    }

    /**
     * Also publishes a LEARNING_PATH event for this course code, using the given context rather
     * than the stored one.
     */
    public void setLearningPathAndNotify(TaskSource path, ContextManager context) {
        learningPathSupplier = Suppliers.ofInstance(path);
        context.services().publish(courseCode, CacheEvent.LEARNING_PATH, path);
    }

    public TaskSource getLearningPath() {
        if (learningPathSupplier == null) {
            return null;
        }
        return learningPathSupplier.get();
    }

    /**
     * Built on first call; later calls ignore their context and connection arguments.
     */
    public CatalogSummary getCatalog(ContextManager context, Connection connection) {
        if (catalog == null) {
            catalog = new CatalogSummary(context, connection, courseCode);
        }
        return catalog;
    }

    public CourseInfo getOptions() {
        return options;
    }

    public void setContext(ContextManager context) {
        this.context = context;
    }

    public ContextManager getContext() {
        return this.context;
    }

    public void setOptions(CourseInfo options) {
        this.options = options;
    }

    public List<Course2> getSortedEntries() {
        return sortedEntries;
    }

    public void setSortedEntries(List<Course2> sortedEntries) {
        this.sortedEntries = sortedEntries;
    }

    public List<CourseItem3> getItems() {
        return items;
    }

    private static String getItemKey(CourseItem3 item) {
        return CourseItem3.entryOf(item).getCourseId();
    }

    private static String getTranscriptKey(Transcript transcript) {
        return transcript.getCourseId();
    }

    /**
     * Static bridge that lets helper classes reach the private visibility test.
     */
    static boolean isItemVisible(CourseTranscriptCache cache, CourseItem3 item, boolean includeDisplay) {
        return cache.isVisible(item, includeDisplay);
    }

    /**
     * Static bridge to the private scope test used by EntryVisibilityFilter.
     */
    static boolean isItemIncluded(CourseTranscriptCache cache, CourseItem3 item, ImmutableMap<String, Transcript> transcriptCache, Set<ItemScope> filters) {
        return cache.isIncluded(item, transcriptCache, filters);
    }

    /**
     * Static bridge to readNullableFloat for row mappers outside this class.
     */
    static Float readScore(ResultSet rs, int index) throws SQLException {
        return readNullableFloat(rs, index);
    }

    /**
     * Static bridge that maps a bundle row through COURSE_LABEL.
     */
    static LearningObject mapBundleRow(CourseTranscriptCache cache, ResultSet rs) throws SQLException {
        return cache.mapLanguageBundle(rs);
    }

    // Strings are kept masked and decoded on first use.
    private static String decrypt(int id, int seed) {
        // The id is XORed with a fixed constant, and the low 16 bits select a slot in
        // DECODED_STRINGS; an id outside the table's range would fail on the array access.
        int index = (id ^ 0x51bd) & 0xffff;
        if (DECODED_STRINGS[index] == null) {
            char[] chars = ENCODED_STRINGS[index].toCharArray();
            // The first character's low byte picks a base from seedFor. The seed's low byte and
            // second byte each minus that base, wrapped into 0–255, become the starting keys for
            // even and odd positions.
            int base = seedFor(chars[0] & 0xff);
            int evenKey = (seed & 0xff) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Each character is XORed with its position's key. That key is then rotated right by
            // three bits within a byte and mixed with the newly decoded character, so every output
            // depends on all earlier characters of the same parity.
            for (int position = 0; position < chars.length; position++) {
                if (position % 2 == 0) {
                    chars[position] = (char) (chars[position] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[position] = (char) (chars[position] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
                }
            }
            // Decoded text is interned and cached, so the work is done once per slot.
            DECODED_STRINGS[index] = new String(chars).intern();
        }
        return DECODED_STRINGS[index];
    }

    /**
     * XORs each character with xorKey combined with a salt that repeats every seven positions, so
     * the same character at positions 0 and 7 is masked the same way.
     */
    private static String unmask(String chunk, int xorKey) {
        char[] chars = chunk.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int salt;
            switch (position % 7) {
                case 0: salt = 73; break;
                case 1: salt = 155; break;
                case 2: salt = 224; break;
                case 3: salt = 180; break;
                case 4: salt = 155; break;
                case 5: salt = 189; break;
                default: salt = 247; break;
            }
            chars[position] = (char) (chars[position] ^ (xorKey ^ salt));
        }
        return new String(chars).intern();
    }

    /**
     * Fixed lookup from a byte value to a base; every input outside 0–254 takes the default
     * branch.
     */
    private static int seedFor(int value) {
        switch (value) {
            case 0: return 187;
            case 1: return 181;
            case 2: return 8;
            case 3: return 5;
            case 4: return 27;
            case 5: return 75;
            case 6: return 225;
            case 7: return 89;
            case 8: return 244;
            case 9: return 95;
            case 10: return 93;
            case 11: return 139;
            case 12: return 66;
            case 13: return 34;
            case 14: return 173;
            case 15: return 128;
            case 16: return 221;
            case 17: return 81;
            case 18: return 117;
            case 19: return 104;
            case 20: return 154;
            case 21: return 179;
            case 22: return 212;
            case 23: return 59;
            case 24: return 72;
            case 25: return 174;
            case 26: return 22;
            case 27: return 175;
            case 28: return 156;
            case 29: return 254;
            case 30: return 108;
            case 31: return 100;
            case 32: return 19;
            case 33: return 185;
            case 34: return 123;
            case 35: return 73;
            case 36: return 32;
            case 37: return 74;
            case 38: return 50;
            case 39: return 209;
            case 40: return 234;
            case 41: return 10;
            case 42: return 80;
            case 43: return 214;
            case 44: return 153;
            case 45: return 170;
            case 46: return 180;
            case 47: return 227;
            case 48: return 36;
            case 49: return 57;
            case 50: return 86;
            case 51: return 41;
            case 52: return 155;
            case 53: return 204;
            case 54: return 158;
            case 55: return 134;
            case 56: return 211;
            case 57: return 106;
            case 58: return 99;
            case 59: return 149;
            case 60: return 48;
            case 61: return 114;
            case 62: return 6;
            case 63: return 54;
            case 64: return 40;
            case 65: return 183;
            case 66: return 31;
            case 67: return 184;
            case 68: return 39;
            case 69: return 191;
            case 70: return 255;
            case 71: return 133;
            case 72: return 116;
            case 73: return 35;
            case 74: return 112;
            case 75: return 23;
            case 76: return 49;
            case 77: return 233;
            case 78: return 247;
            case 79: return 196;
            case 80: return 210;
            case 81: return 118;
            case 82: return 53;
            case 83: return 216;
            case 84: return 177;
            case 85: return 176;
            case 86: return 125;
            case 87: return 58;
            case 88: return 243;
            case 89: return 87;
            case 90: return 152;
            case 91: return 82;
            case 92: return 71;
            case 93: return 246;
            case 94: return 127;
            case 95: return 78;
            case 96: return 251;
            case 97: return 162;
            case 98: return 121;
            case 99: return 0;
            case 100: return 115;
            case 101: return 226;
            case 102: return 14;
            case 103: return 88;
            case 104: return 202;
            case 105: return 145;
            case 106: return 119;
            case 107: return 45;
            case 108: return 96;
            case 109: return 76;
            case 110: return 220;
            case 111: return 111;
            case 112: return 215;
            case 113: return 159;
            case 114: return 198;
            case 115: return 147;
            case 116: return 91;
            case 117: return 217;
            case 118: return 105;
            case 119: return 44;
            case 120: return 25;
            case 121: return 166;
            case 122: return 16;
            case 123: return 135;
            case 124: return 56;
            case 125: return 230;
            case 126: return 237;
            case 127: return 161;
            case 128: return 97;
            case 129: return 172;
            case 130: return 52;
            case 131: return 2;
            case 132: return 79;
            case 133: return 232;
            case 134: return 46;
            case 135: return 17;
            case 136: return 94;
            case 137: return 224;
            case 138: return 188;
            case 139: return 33;
            case 140: return 30;
            case 141: return 129;
            case 142: return 208;
            case 143: return 142;
            case 144: return 101;
            case 145: return 83;
            case 146: return 150;
            case 147: return 151;
            case 148: return 102;
            case 149: return 197;
            case 150: return 252;
            case 151: return 206;
            case 152: return 64;
            case 153: return 107;
            case 154: return 201;
            case 155: return 92;
            case 156: return 200;
            case 157: return 219;
            case 158: return 205;
            case 159: return 103;
            case 160: return 248;
            case 161: return 189;
            case 162: return 70;
            case 163: return 131;
            case 164: return 157;
            case 165: return 235;
            case 166: return 160;
            case 167: return 90;
            case 168: return 223;
            case 169: return 136;
            case 170: return 249;
            case 171: return 253;
            case 172: return 132;
            case 173: return 9;
            case 174: return 38;
            case 175: return 190;
            case 176: return 146;
            case 177: return 55;
            case 178: return 43;
            case 179: return 199;
            case 180: return 20;
            case 181: return 68;
            case 182: return 15;
            case 183: return 24;
            case 184: return 65;
            case 185: return 138;
            case 186: return 62;
            case 187: return 122;
            case 188: return 98;
            case 189: return 144;
            case 190: return 120;
            case 191: return 110;
            case 192: return 126;
            case 193: return 207;
            case 194: return 193;
            case 195: return 194;
            case 196: return 63;
            case 197: return 228;
            case 198: return 203;
            case 199: return 167;
            case 200: return 250;
            case 201: return 238;
            case 202: return 171;
            case 203: return 148;
            case 204: return 169;
            case 205: return 143;
            case 206: return 182;
            case 207: return 168;
            case 208: return 67;
            case 209: return 61;
            case 210: return 245;
            case 211: return 164;
            case 212: return 186;
            case 213: return 231;
            case 214: return 240;
            case 215: return 236;
            case 216: return 213;
            case 217: return 124;
            case 218: return 85;
            case 219: return 192;
            case 220: return 26;
            case 221: return 130;
            case 222: return 84;
            case 223: return 163;
            case 224: return 42;
            case 225: return 11;
            case 226: return 222;
            case 227: return 195;
            case 228: return 242;
            case 229: return 77;
            case 230: return 60;
            case 231: return 239;
            case 232: return 178;
            case 233: return 51;
            case 234: return 229;
            case 235: return 4;
            case 236: return 12;
            case 237: return 7;
            case 238: return 137;
            case 239: return 28;
            case 240: return 47;
            case 241: return 13;
            case 242: return 140;
            case 243: return 21;
            case 244: return 1;
            case 245: return 37;
            case 246: return 113;
            case 247: return 141;
            case 248: return 3;
            case 249: return 109;
            case 250: return 18;
            case 251: return 241;
            case 252: return 165;
            case 253: return 69;
            case 254: return 29;
            default: return 218;
        }
    }
}
