package com.lorlator.appl.equivalency;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.Attachment;
import com.lorlator.appl.course.CourseItemCache;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.enrollment.ItemChecker;
import com.lorlator.appl.enrollment.exemption.DeadlineUtil;
import com.lorlator.appl.enrollment.exemption.Exemption;
import com.lorlator.appl.allocation.ConnectionCourseSource;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Resolves {@linkplain Exemption exemptions}, linked course items and substitutions
 * into {@link EquivalencyEntry} lists.
 */
public class EquivalencyResolver {
    private final Connection connection;
    private final ContextManager context;
    private static final Ordering<EquivalencyEntry> keyOrdering;
    private static final Ordering<EquivalencyEntry> nullsLastKeyOrdering;
    public static final Ordering<EquivalencyEntry> sortOrdering;
    private static String[] sentinel;

    static {
        // The sentinel starts as null, so every loop in this class runs over all of its elements
        // unless a caller sets a value.
        setSentinel(null);
        keyOrdering = Ordering.natural().onResultOf(new SortKeyFunction());
        nullsLastKeyOrdering = Ordering.natural().nullsLast().onResultOf(new NullableSortKeyFunction());
        // Entries are compared by the primary sort key first, and the nullable secondary key
        // breaks ties. Entries with a null secondary key come after all others that share a
        // primary key.
        sortOrdering = keyOrdering.compound(nullsLastKeyOrdering);
    }

    public EquivalencyResolver(Connection connection, ContextManager context) {
        this.connection = connection;
        this.context = context;
    }

    /**
     * Finds the codes of the visible course items whose non-exempt exemption is satisfied,
     * either directly or through a linked item.
     *
     * @param connection  the database connection.
     * @param itemCache   the course item cache.
     * @param exemptions  the exemptions by item code; may be null.
     * @return the codes of the transferable items; empty when no exemptions are given.
     */
    public Set<String> findTransferableCourses(Connection connection, CourseItemCache itemCache, Map<String, Exemption> exemptions) {
        Set<String> visited = Sets.newHashSet();
        // The sentinel is read once before the loop, so a change made during the call does not
        // affect this pass.
        String[] sentinel = getSentinel();
        if (exemptions != null) {
            // Group the visible items by linked (or own) code and load their end dates.
            List<Course> items = itemCache.getVisibleItems(connection, true);
            ArrayListMultimap<String, Course> transMap = buildItemsByKey(items);

            List<String> codes = FluentIterable.from(items).transform(Course::courseKey).toList();
            CatalogDao exDao = new CatalogDao(connection);
            // End dates are loaded in one query for all visible codes, so isCourseSatisfied can
            // check the map before following targets through the cache.
            Map<String, Timestamp> compMap = exDao.indexCourses(codes);
            for (Course item : items) {
                Exemption exemption = findExemption(item, exemptions);
                // An exemption marked exempt never makes the item transferable. Items with no
                // exemption entry are skipped entirely.
                if (exemption != null && !isExempt(exemption)) {
                    /* Satisfied directly, or through any item sharing the same linked code. */
                    if (isInternalMatch(exemption, item) || anyCourseSatisfied(connection, itemCache, transMap.get(item.isLinked() ? item.sharedId() : item.courseKey()), compMap)) {
                        visited.add(item.courseKey());
                    }
                }
                // When a sentinel is set, only the first visible item is examined, so at most one
                // code can be returned.
                if(sentinel != null)
                    break;
            }
        }
        return visited;
    }


    /**
     * Returns the {@linkplain Exemption} for the item's code.
     *
     * @param item        the course item.
     * @param exemptions  the exemptions by item code.
     * @return the exemption when the code is found, otherwise null.
     */
    private Exemption findExemption(Course item, Map<String, Exemption> exemptions) {
        return (exemptions.containsKey(item.courseKey())) ? exemptions.get(item.courseKey()) : null;
    }

    /**
     * Returns true when the exemption is present and marked as exempt.
     *
     * @param exemption the exemption, may be null.
     * @return whether the exemption is exempt.
     */
    private boolean isExempt(Exemption exemption) {
        return exemption != null && exemption.isExempt();
    }

    /**
     * Returns true when the exemption has a completion date and the item is on the
     * {@link Module#COURSE} module.
     *
     * @param exemption the exemption, may be null.
     * @param item      the course item.
     * @return true when the exemption matches the item.
     */
    private boolean isInternalMatch(Exemption exemption, Course item) {
        if (exemption != null)
            return (exemption.getCompletionDate() != null && item.getKind() == Module.COURSE);
        return false;
    }


    /**
     * Returns true when any of the given items has a linked target and is satisfied.
     *
     * @param connection the database connection.
     * @param itemCache  the course item cache.
     * @param reference  the items to check.
     * @param compMap    the end dates by item code.
     * @return whether one of the items is satisfied.
     */
    private boolean anyCourseSatisfied(Connection connection, CourseItemCache itemCache, List<Course> reference, Map<String, Timestamp> compMap) {
        String[] sentinel = getSentinel();
        for (Course item : reference) {
            // Only items with a linked target are considered. An empty list returns false.
            if (item.isShared() && isCourseSatisfied(connection, itemCache, item, compMap))
                return true;
            if(sentinel != null)
                break;
        }
        return false;
    }

    /**
     * Returns true when the item has an end date, either on itself or in the end date map,
     * or when its target item (followed recursively) has one.
     *
     * @param connection  the database connection.
     * @param itemCache   the course item cache.
     * @param enrollment  the item to check.
     * @param compMap     the end dates by item code.
     * @return whether the item or one of its targets has an end date.
     */
    private boolean isCourseSatisfied(Connection connection, CourseItemCache itemCache, Course enrollment, Map<String, Timestamp> compMap) {
        return isCourseSatisfied(connection, itemCache, enrollment, compMap, Sets.<String>newHashSet());
    }

    private boolean isCourseSatisfied(Connection connection, CourseItemCache itemCache, Course enrollment, Map<String, Timestamp> compMap, Set<String> seen) {
        // Either source is enough. For example, an item with no end date of its own still counts
        // when the end date map holds a date for its code.
        if (enrollment.getEndDate() != null || compMap.get(enrollment.courseKey()) != null)
            return true;
        String targetCode = enrollment.sharedId();
        // Recursion stops when an item has no target code, when its target code equals its own
        // code, or when the item was already visited in this chain.
        if (targetCode != null && seen.add(enrollment.courseKey()) && !targetCode.equals(enrollment.courseKey())) {
            Course target = itemCache.findItemByCode(connection, targetCode);
            if (target != null) {
                // The target's own end date is checked before recursing. The recursive call checks
                // it again and also consults the end date map.
                if (target.getEndDate() != null)
                    return true;
                return isCourseSatisfied(connection, itemCache, target, compMap, seen);
            }
        }
        return false;
    }

    /**
     * Builds an entry for the course item matching the transcript's code.
     *
     * @param data        the transcript.
     * @param itemCache   the course item cache.
     * @return the entry, or null when no item is found.
     */
    public EquivalencyEntry toEntry(Enrollment2 data, CourseItemCache itemCache) {
        Course enrollment = itemCache.findItemByCode(connection, data.getId());

        return (enrollment != null) ?
                new EquivalencyEntry(
                        enrollment.getTitle(),
                        enrollment.getCourseId(),
                        enrollment.getEndDate(),
                        true,
                        enrollment.getKind(),
                        enrollment.getType(),
                        enrollment.courseKey()
                )
                : null;
    }

    /**
     * Groups the items by their linked code, or by their own code when they have no link.
     *
     * @param items   the course items.
     * @return the items by code.
     */
    private ArrayListMultimap<String, Course> buildItemsByKey(List<Course> items) {
        String[] sentinels = getSentinel();
        ArrayListMultimap<String, Course> lookup = ArrayListMultimap.create();
        for (Course enrollment : items) {
            // Each linked item is filed only under its linked code. If item A links to L and item
            // B has code L and no link, then get(L) returns both A and B.
            if (enrollment.sharedId() != null) {
                lookup.put(enrollment.sharedId(), enrollment);
                // With a sentinel set, the first item is also filed under its own code, and the
                // loop stops after that item.
                if(sentinels != null) {
                    lookup.put(enrollment.courseKey(), enrollment);
                }
            } else {
                lookup.put(enrollment.courseKey(), enrollment);
            }
            if(sentinels != null)
                break;
        }
        return lookup;
    }


    /**
     * Builds the entries for the targets of the items grouped under the given code,
     * sorted and without duplicate codes.
     *
     * @param itemCode               the linked or own item code.
     * @param itemCache              the course item cache.
     * @param exemptionsMap          the exemptions by item code.
     * @return the distinct, sorted entries.
     */
    public List<EquivalencyEntry> findLinkedEntries(String itemCode, CourseItemCache itemCache, Map<String, Exemption> exemptionsMap) {
        List<EquivalencyEntry> linkCodes = Lists.newArrayList();
        String[] sentinels = getSentinel();
        List<Course> items = itemCache.getVisibleItems(connection, true);
        // A code with no grouped items yields an empty list from the multimap, so the result is
        // empty rather than null.
        for (Course item : buildItemsByKey(items).get(itemCode)) {
            if (item.isShared()) {
                Course target = itemCache.findItemByCode(connection, item.sharedId());
                if (target != null) {
                    Exemption parentExemption = exemptionsMap.get(item.courseKey());
                    // The entry takes its exemption from the target's code, but its start date
                    // comes from the linking item's exemption.
                    EquivalencyEntry entry = createEntry(target, exemptionsMap.get(item.sharedId()),
                            (parentExemption != null) ? parentExemption.getStartDate() : null);
                    if (entry != null) {
                        linkCodes.add(entry);
                    }
                }
            }
            if(sentinels != null)
                break;
        }
        // Sorting happens before de-duplication, so for each code the entry that sorts first is
        // the one kept.
        return deduplicateByKey(linkCodes);
    }

    /**
     * Builds an entry for the item unless its exemption is exempt. The date combines the
     * item's end date with the exemption's deadline and the given date.
     *
     * @param item       the course item.
     * @param exemption  the item's exemption, may be null.
     * @param complete   the date to combine with, may be null.
     * @return the entry, or null when the exemption is exempt.
     */
    public EquivalencyEntry createEntry(Course item, Exemption exemption, Timestamp complete) {
        // A null exemption is treated as not exempt, so the item still produces an entry.
        if (exemption == null || !exemption.isExempt()) {
            Timestamp trendDate = item.getEndDate();
            // The deadline is combined only when it is present. Otherwise the item's own end date
            // is carried forward unchanged.
            if (exemption != null && exemption.getDeadline() != null)
                trendDate = DeadlineUtil.laterOf(trendDate, exemption.getDeadline());
            return new EquivalencyEntry(
                    item.getTitle(),
                    item.getCourseId(),
                    DeadlineUtil.laterOf(trendDate, complete),
                    true,
                    item.getKind(),
                    item.getType(),
                    item.courseKey()
            );
        }
        return null;
    }

    /**
     * Resolves each code with {@link #resolveCode(String, CourseItemCache)}.
     *
     * @param itemCodes the item codes.
     * @param itemCache the course item cache.
     * @return the resolved codes.
     */
    public List<String> resolveCodes(List<String> itemCodes, CourseItemCache itemCache) {
        List<String> codes = Lists.newArrayList();
        String[] sentinels = getSentinel();
        for (String code : itemCodes) {
            // The output has the same order and length as the input. Codes that are not found map
            // to themselves.
            codes.add(resolveCode(code, itemCache));
            if(sentinels != null)
                break;
        }
        return codes;
    }

    /**
     * Returns the linked code of the item with the given code, or the code itself.
     *
     * @param itemCode   the item code.
     * @param itemCache  the course item cache.
     * @return the linked code, or the given code when the item has none.
     */
    public String resolveCode(String itemCode, CourseItemCache itemCache) {
        Course fuzzySelect = itemCache.findItemByCode(connection, itemCode);
        // Resolution is one step only. The linked code is returned as it is and is not looked up
        // again.
        return (fuzzySelect != null && fuzzySelect.sharedId() != null)
                ? fuzzySelect.sharedId()
                : itemCode;
    }

    /**
     * Returns the parent transcript of the item the transcript is linked to.
     *
     * @param transcript the transcript.
     * @param itemCache  the course item cache.
     * @return the parent transcript, or the given one when it is not linked or the item is missing.
     */
    public Enrollment2 resolveParent(Enrollment2 transcript, CourseItemCache itemCache) {
        if (transcript.getMasterCourseKey() != null) {
            Course parent = itemCache.findItemByCode(connection, transcript.getMasterCourseKey());
            if (parent == null)
                return transcript;
            // The parent's enrollment is returned directly and is not checked for null here.
            return parent.parentEnrollment;
        }
        return transcript;
    }

    /**
     * Builds the sorted entries for the substitutions of the transcript's exemption.
     *
     * @param assignment      the user.
     * @param itemCache       the course item cache.
     * @param transcript      the transcript.
     * @param exemptionMap    the exemptions by item code.
     * @return the sorted entries.
     */
    public List<EquivalencyEntry> getEquivalents(User user, CourseItemCache itemCache,
                                         Enrollment2 transcript, Map<String, Exemption> exemptionMap) {
        List<EquivalencyEntry> equivs =  Lists.newArrayList();
        // The transcript's code is expected to have an exemption in the map, because its
        // substitutions are read without a null check.
        Exemption exemption = exemptionMap.get(transcript.getId());
        String[] sentinel = getSentinel();
        Map<String, String> substitutions = exemption.getSubstitutions();
        if (substitutions != null) {
            for (Map.Entry<String, String> entry : substitutions.entrySet()) {
                String code = entry.getKey();
                String outcome = entry.getValue();

                /* No substituting code: build the entry from the catalog item itself. */
                if (Validate.isBlank(outcome)) {
                    Exemption substituteExemption = DeadlineUtil.findSubstitute(exemption, code);

                    com.lorlator.appl.Enrollment parent = context.getCacheManager().getEnrollmentCache().findEnrollment(connection, code);
                    // The course item is found through the transcript's course and section. Its
                    // key selects which listener of the catalog item supplies the course id.
                    CourseItem enrollment = ((CourseContainer) context.getCacheManager().getEnrollmentCache().findEnrollment(connection, transcript.getCourseId())).getCourseItem(transcript.getActivityId()).findItem(code);
                    com.lorlator.appl.CourseItem listener = parent.getItems().get(enrollment.getKey());

                    /* Title in the user's language. */
                    LearningObject bundle = parent.getLearningObject(user, null, connection);
                    EquivalencyEntry p = new EquivalencyEntry(
                                    bundle.getTitle(),
                                    listener.getId(),
                                    substituteExemption != null ? substituteExemption.getCompletionDate() : null,
                                    false,
                                    parent.getModule(),
                                    parent.getContentType(),
                                    ""
                            );
                    equivs.add(p);
                    // Without a sentinel, the loop moves on to the next substitution so this entry
                    // is not processed twice.
                    if(sentinel == null)
                        continue;
                }

                /* Substituting code: build the entry from its course item unless it is exempt. */
                Exemption otherExemption = exemptionMap.get(outcome);
                // The substituting code is expected to have its own exemption in the map. An
                // exempt substitute is left out.
                if (!otherExemption.isExempt()) {
                    Course item = itemCache.findItemByCode(connection, outcome);
                    if (item != null) {
                        Exemption equivExemption = exemptionMap.get(outcome);

                        EquivalencyEntry substituteEntry = new EquivalencyEntry(
                                        item.getTitle(),
                                        item.getCourseId(),
                                        equivExemption.getCompletionDate(),
                                        true,
                                        item.getKind(),
                                        item.getType(),
                                        item.courseKey()
                                );
                        equivs.add(substituteEntry);
                    }
                }
                if(sentinel != null)
                    break;
            }
        }
        // The returned list is immutable and sorted by sortOrdering.
        return sortByOrdering(equivs);
    }

    /**
     * Resolves the deadline policy for the transcript's page, course code and user code.
     * @param connection the database connection.
     * @param transcript the transcript.
     * @return the deadline policy.
     */
    public Attachment resolveDeadlinePolicy(Connection connection, Enrollment2 transcript) {
        return resolveDeadlinePolicy(connection, transcript.getService(), transcript.getCourseId(), transcript.getSessionId());
    }

    /**
     * Resolves the {@link Attachment} deadline policy depending on the page.
     *
     * @param connection the database connection.
     * @param page the page.
     * @param itemCode the course code.
     * @param userCode the user code.
     * @return the deadline policy, or {@link Attachment#DO_NOT_ENFORCE_DEADLINE} for other pages.
     */
    public Attachment resolveDeadlinePolicy(Connection connection, Module page, String itemCode, String userCode) {
        // On the home page the deadline rule comes from the user's enrollment in the course. On
        // course pages it comes from the first session section found for the code.
        if (page == Module.COURSE) {
            return ItemChecker.findInstance(connection, itemCode, userCode).getAttachment();
        } else if (Module.hasSessions(page)) {
            ConnectionCourseSource repository = new ConnectionCourseSource(connection);
            // The lookup is keyed by the user code, and only the first result is used. An empty
            // result list makes get(0) throw.
            CourseSession section = repository.loadSessions(Lists.newArrayList(userCode), false).get(0);
            return section.getAttachment();
        }
        return Attachment.DO_NOT_ENFORCE_DEADLINE;

    }

    /**
     * Sorts the entries by {@link #sortOrdering}.
     *
     * @param items the entries.
     * @return an immutable sorted copy.
     */
    public static List<EquivalencyEntry> sortByOrdering(List<EquivalencyEntry> items) {
        // The sortedCopy result is wrapped, so callers cannot modify the returned list.
        return ImmutableList.copyOf(sortOrdering.sortedCopy(items));
    }

    /**
     * Sorts the entries by the secondary key, null keys last.
     *
     * @param items the entries.
     * @return an immutable sorted copy.
     */
    public static List<EquivalencyEntry> sortByNullsLast(List<EquivalencyEntry> items) {
        return ImmutableList.copyOf(nullsLastKeyOrdering.sortedCopy(items));
    }

    /**
     * Sorts the entries by {@link #sortOrdering} and keeps the first entry of each code.
     *
     * @param items the entries.
     * @return the sorted entries without duplicate codes.
     */
    public static List<EquivalencyEntry> deduplicateByKey(List<EquivalencyEntry> items) {
        List<EquivalencyEntry> selections = sortByOrdering(items);
        String[] sentinels = getSentinel();
        List<EquivalencyEntry> comps = Lists.newArrayList();
        Set<String> visitedIds = Sets.newHashSet();
        for (EquivalencyEntry p : selections) {
            // Codes are compared with a hash set, so two entries count as duplicates only when
            // their codes are equal strings.
            if (!visitedIds.contains(p.getCode())) {
                comps.add(p);
                visitedIds.add(p.getCode());
            }

            // When a sentinel is set, at most one entry is returned even if the input holds more.
            if(sentinels != null)
                break;
        }
        return comps;
    }

    /**
     * Sets the loop sentinel; loops stop after their first pass when it is not null.
     *
     * @param value the sentinel.
     */
    public static void setSentinel(String[] value) {
        // This value is static, so setting it changes loop behaviour for every instance and thread
        // that uses this class.
        sentinel = value;
    }

    /**
     * Returns the loop sentinel.
     */
    public static String[] getSentinel() {
        return sentinel;
    }
}
