/*
 * Collects the keys of course items in a progress map that can still be acted on, and builds Row2
 * display rows for items and their linked equivalents. Items are grouped by main key, or by their
 * own key when they have none, so variants of one course share a bucket. collectEnrollableKeys and
 * rowsForCourse rebuild that index from the cache's unfiltered list on each call. Linked items are
 * followed through CourseTranscriptCache until a completion date or catalog date is found. Rows
 * are sorted by presence, then by timestamp, and distinctRows keeps one row per group.
 */
package com.lorlator.appl.equivalence;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.lorlator.appl.Attachment;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.ConnectionCourseSource;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.course.CourseTranscriptCache;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.enrollment.ItemChecker;
import com.lorlator.appl.progress.ProgressBuilder;
import com.lorlator.appl.progress.ProgressEntry;
import com.lorlator.appl.language.LanguageBundleResolver;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EnrollmentResolver {

  /**
   * Used by transcriptToRow, rowsForCourse, resolveCode, resolveTarget and rowsForSubstitutes;
   * collectEnrollableKeys and the deadline methods use the connection passed to them instead.
   */
  private final Connection connection;

  /**
   * Supplies the enrollment cache that rowsForSubstitutes reads.
   */
  private final ContextManager context;

  public EnrollmentResolver(Connection connection, ContextManager context) {
    this.connection = connection;
    this.context = context;
  }

  /**
   * Keeps an item's key when its progress entry exists and is not completed, and either the entry
   * has an earliest date and the item's module is COURSE, or some linked item in its key group is
   * satisfied; a null map gives an empty set. Example: item A with main key M, incomplete and with
   * no earliest date, is kept only if a linked item in group M has a completion date, a catalog
   * date, or a link chain reaching one.
   */
  public Set<String> collectEnrollableKeys(Connection connection, CourseTranscriptCache cache, Map<String, ProgressEntry> map) {
    Set<String> set = Sets.newHashSet();
    if (map != null) {
      List<Course2> course2Items = cache.listEntriesUnfiltered(connection, true);
      ArrayListMultimap<String, Course2> course2KeyedItems = indexByKey(course2Items);
      List<String> keys = FluentIterable.from(course2Items).transform(Course2.GET_KEY).toList();
      // Catalog dates for all keys are fetched once here, so isSatisfied only does map lookups for
      // them.
      Map<String, Timestamp> catalogDates = new CatalogDao(connection).indexCourses(keys);
      for (Course2 course : course2Items) {
        ProgressEntry entry = findEnrollment(course, map);
        // A null entry yields false here, and the null check on the next line then excludes it.
        boolean isCompleted = isExempt(entry);
        if (entry != null && !isCompleted) {
          boolean isPresent = isDeadlineBound(entry, course);
          if (!isPresent) {
            // Mirrors the grouping used by indexByKey, so this lookup returns the item's own
            // group.
            String originalItemId = course.hasMainKey() ? course.getMainKey() : course.getKey();
            List<Course2> course2ItemCandidates = course2KeyedItems.get(originalItemId);
            if (hasSatisfiedChain(connection, cache, course2ItemCandidates, catalogDates)) {
              set.add(course.getKey());
            }
          } else {
            set.add(course.getKey());
          }
        }
      }
    }
    return set;
  }

  /**
   * Returns null for keys absent from the map.
   */
  private ProgressEntry findEnrollment(Course2 course, Map<String, ProgressEntry> map) {
    if (map.containsKey(course.getKey())) {
      return map.get(course.getKey());
    } else {
      return null;
    }
  }

  private boolean isExempt(ProgressEntry progressEntry) {
    if (progressEntry != null) {
      return progressEntry.isCompleted();
    } else {
      return false;
    }
  }

  private boolean isDeadlineBound(ProgressEntry progressEntry, Course2 course) {
    if (progressEntry != null) {
      Timestamp earliestDate = progressEntry.getEarliestDate();
      boolean eDatePopulated = earliestDate != null;
      if (eDatePopulated) {
        return course.getModule() == Module.COURSE;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Returns true at the first linked item that is satisfied; unlinked items are skipped, and an
   * empty list gives false.
   */
  private boolean hasSatisfiedChain(Connection connection, CourseTranscriptCache cache, List<Course2> list, Map<String, Timestamp> map) {
    for (Course2 course : list) {
      boolean prereq = course.isLinked();
      if (prereq && isSatisfied(connection, cache, course, map)) {
        return true;
      }
    }
    return false;
  }

  // Follows the linked keys until an item with a completion date is found.
  private boolean isSatisfied(Connection connection, CourseTranscriptCache cache, Course2 course, Map<String, Timestamp> map) {
    // An item is satisfied at once by its own completion date or by a catalog date for its key;
    // otherwise its linked key is followed, giving false when the link points back to the item's
    // id or is not in the cache.
    if (course.getCompletionDate() == null && map.get(course.getKey()) == null) {
      String discoveredKey = course.getLinkedKey();
      if (!discoveredKey.equals(course.id)) {
        Course2 discovered = cache.getEntryByKey(connection, discoveredKey);
        if (discovered != null) {
          Timestamp tst = discovered.getCompletionDate();
          if (tst != null) {
            return true;
          } else {
            // The recursive call also checks the linked item's catalog date and follows its own
            // link.
            return isSatisfied(connection, cache, discovered, map);
          }
        }
      }
      return false;
    } else {
      return true;
    }
  }

  /**
   * Returns null when the cache has no item for the transcript's key; otherwise the row is marked
   * present.
   */
  public Row2 transcriptToRow(Transcript transcript, CourseTranscriptCache cache) {
    Course2 course = cache.getEntryByKey(connection, transcript.getKey());
    if (course != null) {
      return new Row2(course.getLearningObject().getTitle(), course.getItemId(), course.getCompletionDate(), true, course.getModule(), course.getContentType(), course.getKey());
    } else {
      return null;
    }
  }

  /**
   * Each key keeps its items in list order. Example: X and Y with main key M and Z with none give
   * M to [X, Y] and Z to [Z].
   */
  private ArrayListMultimap<String, Course2> indexByKey(List<Course2> list) {
    ArrayListMultimap<String, Course2> course2KeyedItems = ArrayListMultimap.create();
    for (Course2 course : list) {
      if (course.getMainKey() != null) {
        course2KeyedItems.put(course.getMainKey(), course);
      } else {
        course2KeyedItems.put(course.getKey(), course);
      }
    }
    return course2KeyedItems;
  }

  /**
   * For each linked item in the given group, builds a row for the item its link points to; an
   * unknown key gives an empty result, and rows are reduced to one per group.
   */
  public List<Row2> rowsForCourse(String key, CourseTranscriptCache cache, Map<String, ProgressEntry> map) {
    List<Row2> rows = Lists.newArrayList();
    List<Course2> course2Items = cache.listEntriesUnfiltered(connection, true);
    ArrayListMultimap<String, Course2> course2KeyedItems = indexByKey(course2Items);
    List<Course2> course2Candidates = course2KeyedItems.get(key);
    for (Course2 course : course2Candidates) {
      if (course.isLinked()) {
        Course2 mainItem = cache.getEntryByKey(connection, course.getLinkedKey());
        if (mainItem != null) {
          ProgressEntry secondary = map.get(course.getKey());
          Timestamp timestamp = null;
          if (secondary != null) {
            timestamp = secondary.getDate();
          }
          // The target's entry decides whether makeRow drops the row, while the linked item's own
          // entry date is passed in to compete as the row's timestamp.
          Row2 row = makeRow(mainItem, map.get(course.getLinkedKey()), timestamp);
          if (row != null) {
            rows.add(row);
          }
        }
      }
    }
    return distinctRows(rows);
  }

  /**
   * Builds a row for the given item, or returns null when the given enrollment is already completed.
   */
  public Row2 makeRow(Course2 course, ProgressEntry secondary, Timestamp timestamp) {
    boolean isSecondaryCompleted = secondary != null && secondary.isCompleted();
    if (!isSecondaryCompleted) {
      // The date starts as the item's completion date, is combined with the entry's last date,
      // then with the given timestamp, each through ProgressBuilder.earliestOf.
      Timestamp tst = course.getCompletionDate();
      if (secondary != null && secondary.getLastDate() != null) {
        tst = ProgressBuilder.earliestOf(tst, secondary.getLastDate());
      }
      return new Row2(course.getLearningObject().getTitle(), course.getItemId(), ProgressBuilder.earliestOf(tst, timestamp), true, course.getModule(), course.getContentType(), course.getKey());
    } else {
      return null;
    }
  }

  /**
   * Keeps the input's order and length; duplicate keys are not merged.
   */
  public List<String> resolveAll(List<String> keys, CourseTranscriptCache cache) {
    List<String> resolvedKeys = Lists.newArrayList();
    for (String key : keys) {
      String mainKey = resolveCode(key, cache);
      resolvedKeys.add(mainKey);
    }
    return resolvedKeys;
  }

  /**
   * Unknown keys and items without a main key both return the input key unchanged.
   */
  public String resolveCode(String key, CourseTranscriptCache cache) {
    Course2 course = cache.getEntryByKey(connection, key);
    if (course != null) {
      boolean mainKeyPopulated = course.getMainKey() != null;
      if (mainKeyPopulated) {
        return course.getMainKey();
      } else {
        return key;
      }
    } else {
      return key;
    }
  }

  /**
   * Falls back to the given transcript when it has no main key or the main key is not cached.
   */
  public Transcript resolveTarget(Transcript transcript, CourseTranscriptCache cache) {
    if (transcript.getMainKey() != null) {
      Course2 entry = cache.getEntryByKey(connection, transcript.getMainKey());
      if (entry != null) {
        return entry.transcript;
      } else {
        return transcript;
      }
    } else {
      return transcript;
    }
  }

  /**
   * Each attribute of the transcript's progress entry maps a third-party key to a main key, and
   * the map must hold an entry for the transcript's key because it is used unchecked. A blank main
   * key yields a row built from the third-party enrollment; otherwise a row for the main item is
   * added unless its entry is completed.
   */
  public List<Row2> rowsForSubstitutes(User user, CourseTranscriptCache cache, Transcript transcript, Map<String, ProgressEntry> map) {
    List<Row2> rows = Lists.newArrayList();
    ProgressEntry entry = map.get(transcript.getKey());
    Map<String, String> entries = entry.getAttributes();
    if (entries != null) {
      for (Iterator<String> iterator = entries.keySet().iterator(); iterator.hasNext();) {
        String thirdPartyKey = iterator.next();
        String mainKey = entries.get(thirdPartyKey);
        boolean mainKeyEmpty = Validate.isBlank(mainKey);
        if (mainKeyEmpty) {
          ProgressEntry thirdPartyEntry = ProgressBuilder.entryFor(entry, thirdPartyKey);
          Enrollment mainModule = this.context.getCacheManager().getEnrollmentCache().findEnrollment(connection, thirdPartyKey);
          // The enrollment found for the transcript's course id must be a CourseContainer for this
          // cast to succeed.
          CourseContainer component = (CourseContainer) this.context.getCacheManager().getEnrollmentCache().findEnrollment(connection, transcript.getCourseId());
          com.lorlator.appl.enrollment.CourseItem courseItem = component.getCourseItem(transcript.getCourseItemId());
          // The third-party item is found inside the transcript's course item, and its key selects
          // the matching item in the third-party enrollment.
          com.lorlator.appl.enrollment.CourseItem targetItem = courseItem.findItem(thirdPartyKey);
          CourseItem targetItemReal = mainModule.getItems().get(targetItem.getKey());
          LearningObject targetLearningObject = mainModule.getLearningObject(user, null, connection);
          // These rows are marked not present, which places them ahead of present rows under
          // order, and they all carry the same empty group.
          rows.add(new Row2(targetLearningObject.getTitle(), targetItemReal.getId(), thirdPartyEntry != null ? thirdPartyEntry.getEarliestDate() : null, false, mainModule.getModule(), mainModule.getContentType(), ""));
          continue;
        }
        if (map.get(mainKey) == null || !map.get(mainKey).isCompleted()) {
          Course2 course = cache.getEntryByKey(connection, mainKey);
          if (course != null) {
            ProgressEntry mainEntry = map.get(mainKey);
            rows.add(new Row2(course.getLearningObject().getTitle(), course.getItemId(), mainEntry != null ? mainEntry.getEarliestDate() : null, true, course.getModule(), course.getContentType(), course.getKey()));
          }
        }
      }
    }
    return sortedRows(rows);
  }

  public Attachment deadlineFor(Connection connection, Transcript transcript) {
    return deadlineForMode(connection, Enrollment.find(connection, transcript.getModuleId()).getModule(), transcript.getCourseId(), transcript.getInstanceId());
  }

  /**
   * COURSE takes the attachment of the instance found by ruleId; modules with sessions take the
   * first session loaded for ruleId, so that load must return at least one; any other module
   * returns DO_NOT_ENFORCE_DEADLINE.
   */
  public Attachment deadlineForMode(Connection con, Module module, String mainId, String ruleId) {
    if (module == Module.COURSE) {
      return ItemChecker.findInstance(con, mainId, ruleId).getAttachment();
    } else if (Module.hasSessions(module)) {
      List<String> ids = Lists.newArrayList();
      ids.add(ruleId);
      ConnectionCourseSource source = new ConnectionCourseSource(con);
      List<CourseSession> sessions = source.loadSessions(ids, false);
      CourseSession session = sessions.get(0);
      return session.getAttachment();
    } else {
      return Attachment.DO_NOT_ENFORCE_DEADLINE;
    }
  }

  /**
   * This field and timestampOrder must stay declared above order, because static fields initialize
   * in text order and getOrder reads both.
   */
  private static final Ordering<Row2> presenceOrder = getPresenceOrder();

  private static final Ordering<Row2> timestampOrder = getTimestampOrder();

  /**
   * Sorts by presence first, then by timestamp, earliest first.
   * <br/>
   * <br/>
   * We follow "nulls-last" order, which is that nulls are placed after values, while values are in natural order.
   */
  public static final Ordering<Row2> order = getOrder();

  private static Ordering<Row2> getPresenceOrder() {
    // Natural Boolean order puts false before true, so rows that are not present sort first.
    return Ordering.natural().onResultOf(new PresenceFunction());
  }

  private static Ordering<Row2> getTimestampOrder() {
    // Example: among rows of equal presence with timestamps null, t2 and t1, where t1 is before
    // t2, the order is t1, t2, then null.
    return Ordering.natural().nullsLast().onResultOf(new TimestampFunction());
  }

  private static Ordering<Row2> getOrder() {
    return presenceOrder.compound(timestampOrder);
  }

  /**
   * Returns an immutable sorted copy and leaves the input list as it was.
   */
  public static List<Row2> sortedRows(List<Row2> rows) {
    List<Row2> neoRows = order.sortedCopy(rows);
    return ImmutableList.copyOf(neoRows);
  }

  /**
   * Ignores presence and orders by timestamp alone.
   */
  public static List<Row2> sortedRowsByTime(List<Row2> rows) {
    List<Row2> neoRows = timestampOrder.sortedCopy(rows);
    return ImmutableList.copyOf(neoRows);
  }

  /**
   * Sorting first makes the kept row in each group the first under order. Example: rows in group G
   * with timestamps t2 and t1, both present, keep only the t1 row.
   */
  public static List<Row2> distinctRows(List<Row2> rows) {
    List<Row2> neoRows = sortedRows(rows);
    List<Row2> pickedRows = Lists.newArrayList();
    Set<String> passedGroups = Sets.newHashSet();
    for (Row2 neoRow : neoRows) {
      if (!passedGroups.contains(neoRow.getGroup())) {
        pickedRows.add(neoRow);
        passedGroups.add(neoRow.getGroup());
      }
    }
    return pickedRows;
  }

  /**
   * Static, so one value is shared by every instance; the static block sets it to 35.
   */
  private static int flag;

  public static void setFlag(int value) {
    flag = value;
  }

  public static int getFlag() {
    return flag;
  }

  static {
    setFlag(35);
  }

  /**
   * Returns 1 only when flag is 0, so with the initial value it returns 0.
   */
  public static int flagComplement() {
    return getFlag() == 0 ? 1 : 0;
  }
}
