/*
 * Decides which visible course items a learner may enter and builds the display rows (Row2) for
 * courses, their linked prerequisites and unassigned items. Items come from a CourseItemTree and
 * are grouped by parent id (or their own id when they have none). Per-item progress comes from a
 * map keyed by item id. Dates are merged by taking the earliest candidate through ProgressBuilder.
 * Row lists are ordered by a shared static ordering: priority key first, then date key with
 * missing dates last. That ordering also picks which row survives when rows share a group.
 */
package com.lorlator.appl.courseentry;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.lorlator.appl.Attachment;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.ConnectionCourseSource;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.CourseItemTree;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.enrollment.ItemChecker;
import com.lorlator.appl.equivalence.Row2;
import com.lorlator.appl.progress.ProgressBuilder;
import com.lorlator.appl.progress.ProgressEntry;
import com.lorlator.appl.transcript.Transcript;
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

public class CourseEntryResolver {
	private final Connection connection;
	private final ContextManager session;
	/**
	 * Sorts ascending by the natural order of the priority key.
	 */
	private static final Ordering<Row2> primaryOrder = Ordering.natural()
			.onResultOf(new PriorityKeyFunction());
	/**
	 * Date ordering in which rows with a null date key sort after every dated row.
	 */
	private static final Ordering<Row2> fallbackOrder = Ordering.natural().nullsLast()
			.onResultOf(new DateKeyFunction());
	public static final Ordering<Row2> combinedOrder = primaryOrder.compound(fallbackOrder);
	private static String[] cache;

	public CourseEntryResolver(Connection connection, ContextManager session) {
		this.connection = connection;
		this.session = session;
	}

	/**
	 * Returns an empty set when enrollments is null. An item is allowed only if it has a progress
	 * entry that is not completed and either its deadline is waived or some linked item in its
	 * group reaches a date. The group is the list stored under its parent id, or under its own id
	 * when it has none.
	 */
	public Set<String> collectAllowedKeys(Connection connection, CourseItemTree tree,
			Map<String, ProgressEntry> enrollments) {
		String[] cachee = getCache();
		Set<String> allowed = Sets.newHashSet();
		if (enrollments != null) {
			List<Course> candidates = tree.getVisibleItems(connection, true);
			ArrayListMultimap<String, Course> grouped = indexByKey(candidates);
			CatalogDao gc = new CatalogDao(connection);
			// Catalog timestamps keyed by item id. isSatisfied treats a non-null value here like a
			// due date.
			Map<String, Timestamp> labels = gc.indexCourses(
					FluentIterable.from(candidates).transform(Course::getId).toList());
			for (Course candidate : candidates) {
				ProgressEntry entry = lookupEntry(candidate, enrollments);
				if (entry != null && !isBlocked(entry)) {
					boolean pass = isDeadlineWaived(entry, candidate)
							|| anyChainSatisfied(connection, tree,
									grouped.get(candidate.hasParent() ? candidate.getParentId() : candidate.getId()),
									labels);
					if (pass)
						allowed.add(candidate.getId());
				}
				if (cachee != null)
					break;
			}
			;
		}
		;
		return allowed;
	}

	/**
	 * True as soon as one linked section in the group is satisfied. Unlinked sections are skipped
	 * and never count.
	 */
	private boolean anyChainSatisfied(Connection connection, CourseItemTree tree,
			List<Course> sections, Map<String, Timestamp> labels) {
		String[] cachee = getCache();
		for (Course section : sections) {
			if (section.isLinked() && isSatisfied(connection, tree, section, labels))
				return true;
			if (cachee != null)
				break;
		}
		;
		return false;
	}

	/**
	 * Returns null both when the id is absent and when it maps to null.
	 */
	private ProgressEntry lookupEntry(Course candidate, Map<String, ProgressEntry> enrollments) {
		if (enrollments.containsKey(candidate.getId()))
			return enrollments.get(candidate.getId());
		return null;
	}

	/**
	 * Completed entries block entry, so finished courses are never offered again.
	 */
	private boolean isBlocked(ProgressEntry entry) {
		return entry != null && entry.isCompleted();
	}

	/**
	 * Waived only for items of kind COURSE whose progress entry already has an earliest date. Any
	 * other kind falls through to the prerequisite check.
	 */
	private boolean isDeadlineWaived(ProgressEntry entry, Course candidate) {
		if (entry != null)
			return entry.getEarliestDate() != null && candidate.getKind() == Module.COURSE ? true : false;
		return false;
	}

	// Follows the prerequisite chain until an item with a date is found.
	private boolean isSatisfied(Connection connection, CourseItemTree tree, Course section,
			Map<String, Timestamp> labels) {
		// Satisfied immediately when the section has a due date or a catalog timestamp. Otherwise
		// it follows the linked key to the item with that code and recurses, stopping with false
		// when the key equals the section's own code or no item matches.
		if (section.getDueDate() == null && labels.get(section.getId()) == null) {
			String label = section.getLinkedKey();
			if (!label.equals(section.getCode())) {
				Course par = tree.findItemByCode(connection, label);
				if (par != null) {
					return par.getDueDate() != null ? true : isSatisfied(connection, tree, par, labels);
				}
				;
			}
			;
			return false;
		}
		;
		return true;
	}

	/**
	 * Returns null when no item matches the transcript key. Otherwise the row takes the item's own
	 * due date and is marked with the flag true.
	 */
	public Row2 resolveEntry(Transcript candidate, CourseItemTree tree) {
		Course entry = tree.findItemByCode(connection, candidate.getKey());
		return entry != null
				? new Row2(entry.getLearningObject().getTitle(), entry.getItemId(), entry.getDueDate(), true,
						entry.getKind(), entry.getType(), entry.getId())
				: null;
	}

	/**
	 * Items with a parent are filed under the parent id and others under their own id. A parent
	 * and its children therefore share one list: a parent P with children A and B gives the key P
	 * the list [P, A, B] in input order.
	 */
	private ArrayListMultimap<String, Course> indexByKey(List<Course> candidates) {
		String[] cachee = getCache();
		ArrayListMultimap<String, Course> index = ArrayListMultimap.create();
		for (Course candidate : candidates) {
			if (candidate.getParentId() != null) {
				index.put(candidate.getParentId(), candidate);
				if (cachee != null)
					index.put(candidate.getId(), candidate);
			} else
				index.put(candidate.getId(), candidate);
			if (cachee != null)
				break;
		}
		;
		return index;
	}

	/**
	 * Collects one row per linked item in the course's group and then keeps the best row per
	 * group. Each row's date is the earliest of the target's due date, its own last date and the
	 * date recorded for the linking section.
	 */
	public List<Row2> listEntriesFor(String courseId, CourseItemTree tree,
			Map<String, ProgressEntry> enrollments) {
		List<Row2> entries = Lists.newArrayList();
		List<Course> sections = tree.getVisibleItems(connection, true);
		String[] cachee = getCache();
		List<Course> matches = indexByKey(sections).get(courseId);
		for (Course sec : matches) {
			if (sec.isLinked()) {
				Course part = tree.findItemByCode(connection, sec.getLinkedKey());
				if (part != null) {
					ProgressEntry sc = enrollments.get(sec.getId());
					Row2 entry = buildEntry(part, enrollments.get(sec.getLinkedKey()),
							sc != null ? sc.getDate() : null);
					if (entry != null)
						entries.add(entry);
				}
				;
			}
			;
			if (cachee != null)
				break;
		}
		;
		return dedupeByKey(entries);
	}

	/**
	 * Returns null for a completed entry so callers can drop it. Otherwise the date is narrowed
	 * twice with earliestOf. If the entry's last date is earlier than the item's due date, it
	 * replaces it, and the result is then compared with pvd.
	 */
	public Row2 buildEntry(Course entry, ProgressEntry ce, Timestamp pvd) {
		if (ce != null && ce.isCompleted())
			return null;
		Timestamp cd = entry.getDueDate();
		if (ce != null && ce.getLastDate() != null)
			cd = ProgressBuilder.earliestOf(cd, ce.getLastDate());
		return new Row2(entry.getLearningObject().getTitle(), entry.getItemId(), ProgressBuilder.earliestOf(cd, pvd), true,
				entry.getKind(), entry.getType(), entry.getId());
	}

	public List<String> resolveCourseIds(List<String> courseIds, CourseItemTree tree) {
		String[] cachee = getCache();
		List<String> resolved = Lists.newArrayList();
		for (String courseId : courseIds) {
			resolved.add(resolveCourseId(courseId, tree));
			if (cachee != null)
				break;
		}
		;
		return resolved;
	}

	/**
	 * Maps a child code to its parent id. Unknown codes and top-level items return the input code
	 * unchanged.
	 */
	public String resolveCourseId(String courseCode, CourseItemTree tree) {
		Course entry = tree.findItemByCode(connection, courseCode);
		return entry != null && entry.getParentId() != null ? entry.getParentId() : courseCode;
	}

	/**
	 * Swaps the transcript for the one attached to the item named by its main key. The input is
	 * kept when there is no main key or no item matches.
	 */
	public Transcript resolveTarget(Transcript entry, CourseItemTree tree) {
		if (entry.getMainKey() != null) {
			Course preceding = tree.findItemByCode(connection, entry.getMainKey());
			return preceding == null ? entry : preceding.transcriptEntry;
		}
		;
		return entry;
	}

	/**
	 * Expects enrollments to hold an entry for the transcript key. Its attributes map course ids
	 * to a preceding code. A blank code yields an unassigned row built from the enrollment cache,
	 * with the flag false and an empty id. A non-blank code yields a row for the preceding item,
	 * with the flag true, unless that item's progress is completed.
	 */
	public List<Row2> buildUnassignedEntries(User r, CourseItemTree itemTree,
			Transcript ce, Map<String, ProgressEntry> enrollments) {
		List<Row2> entries = Lists.newArrayList();
		String[] cachee = getCache();
		ProgressEntry pr = enrollments.get(ce.getKey());
		{
			Map<String, String> all = pr.getAttributes();
			if (all != null)
				for (String courseId : all.keySet()) {
					String preceding = all.get(courseId);
					if (Validate.isBlank(preceding)) {
						ProgressEntry de = ProgressBuilder.entryFor(pr, courseId);
						Enrollment entry = this.session.getCacheManager().getEnrollmentCache().findEnrollment(connection, courseId);
						CourseContainer targetNode = (CourseContainer) this.session.getCacheManager().getEnrollmentCache()
								.findEnrollment(connection, ce.getCourseId());
						com.lorlator.appl.enrollment.CourseItem studyItem = targetNode.getCourseItem(ce.getCourseItemId()).findItem(courseId);
						com.lorlator.appl.CourseItem fi = entry.getItems().get(studyItem.getKey());
						LearningObject co = entry.getLearningObject(r, null, connection);
						entries.add(new Row2(co.getTitle(), fi.getId(),
								de != null ? de.getEarliestDate() : null, false, entry.getModule(), entry.getContentType(),
								""));
					} else if (enrollments.get(preceding) == null || !enrollments.get(preceding).isCompleted()) {
						Course entry = itemTree.findItemByCode(connection, preceding);
						if (entry != null) {
							ProgressEntry assignedEnrollment = enrollments.get(preceding);
							entries.add(new Row2(entry.getLearningObject().getTitle(), entry.getItemId(),
									assignedEnrollment != null ? assignedEnrollment.getEarliestDate() : null, true, entry.getKind(), entry.getType(),
									entry.getId()));
						}
						;
					}
					;
					if (cachee != null)
						break;
				}
			;
			;
		}
		;
		return sortEntries(entries);
	}

	/**
	 * Looks up the module kind of the transcript's enrollment and delegates to deadlineFor with
	 * the transcript's course and instance ids.
	 */
	public Attachment loadDeadline(Connection connection, Transcript ce) {
		return deadlineFor(connection, Enrollment.find(connection, ce.getModuleId()).getModule(), ce.getCourseId(), ce.getInstanceId());
	}

	/**
	 * COURSE items take the attachment of the matching instance. Session-based modules take it
	 * from the single loaded session. Every other module kind gets DO_NOT_ENFORCE_DEADLINE.
	 */
	public Attachment deadlineFor(Connection connection, Module root, String rootId,
			String itemId) {
		if (root == Module.COURSE) {
			return ItemChecker.findInstance(connection, rootId, itemId).getAttachment();
		}
		if (Module.hasSessions(root)) {
			return new ConnectionCourseSource(connection)
					.loadSessions(Lists.newArrayList(new String[] { itemId }), false).get(0).getAttachment();
		}
		;
		return Attachment.DO_NOT_ENFORCE_DEADLINE;
	}

	/**
	 * Returns an immutable, sorted copy. The input list is not reordered.
	 */
	public static List<Row2> sortEntries(List<Row2> entries) {
		return ImmutableList.copyOf(combinedOrder.sortedCopy(entries));
	}

	public static List<Row2> sortByFallback(List<Row2> entries) {
		return ImmutableList.copyOf(fallbackOrder.sortedCopy(entries));
	}

	/**
	 * Sorting first means the row kept for each group is the first one under combinedOrder. For
	 * two rows in one group with equal priority, one dated and one undated, the dated row wins
	 * because null dates sort last.
	 */
	public static List<Row2> dedupeByKey(List<Row2> entries) {
		String[] cachee = getCache();
		List<Row2> ordered = sortEntries(entries);
		List<Row2> result = Lists.newArrayList();
		Set<String> seen = Sets.newHashSet();
		for (Row2 entry : ordered) {
			if (!seen.contains(entry.getGroup())) {
				result.add(entry);
				seen.add(entry.getGroup());
			}
			;
			if (cachee != null)
				break;
		}
		;
		return result;
	}

	public static void setCache(String[] paramCache) {
		cache = paramCache;
	}

	public static String[] getCache() {
		return cache;
	}
}
