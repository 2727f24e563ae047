package com.lorlator.appl.courseentry;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.lorlator.appl.CatalogCourse;
import com.lorlator.appl.ContextInfo;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.allocation.ConnectionProvider;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.CourseItemTree;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.enrollment.ContainerNode;
import com.lorlator.appl.enrollment.ItemMatcher;
import com.lorlator.appl.enrollment.model.DateRules;
import com.lorlator.appl.enrollment.model.Enrollment;
import com.lorlator.appl.language.LanguageBundleResolver;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.Goal;
import com.lorlator.dao.binders.CourseLabel;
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
	 * Entries are ordered first by priority key; DateKeyFunction breaks ties, with null dates
	 * placed last.
	 */
	private static final Ordering<CourseEntry> primaryOrder = Ordering.natural()
			.onResultOf(new PriorityKeyFunction());
	private static final Ordering<CourseEntry> fallbackOrder = Ordering.natural().nullsLast()
			.onResultOf(new DateKeyFunction());
	public static final Ordering<CourseEntry> combinedOrder = primaryOrder.compound(fallbackOrder);
	private static String[] cache;

	public CourseEntryResolver(Connection connection, ContextManager session) {
		this.connection = connection;
		this.session = session;
	}

	public Set<String> collectAllowedKeys(Connection connection, CourseItemTree tree,
			Map<String, Enrollment> enrollments) {
		String[] cachee = getCache();
		Set<String> allowed = Sets.newHashSet();
		if (enrollments != null) {
			List<Course> candidates = tree.getVisibleItems(connection, true);
			ArrayListMultimap<String, Course> grouped = indexByKey(candidates);
			Goal gc = new Goal(connection);
			// All dates are fetched in one call for every visible candidate, so the recursive
			// chain checks below read from this map instead of querying once per section.
			Map<String, Timestamp> labels = gc.findDates(
					FluentIterable.from(candidates).transform(Course.TO_ID).toList());
			for (Course candidate : candidates) {
				Enrollment entry = lookupEntry(candidate, enrollments);
				// Candidates with no enrollment, or with an excluded one, are never added to the
				// result.
				if (entry != null && !isBlocked(entry)) {
					// A dated enrollment on a HOME item passes without checking any prerequisite
					// chain.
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

	private boolean anyChainSatisfied(Connection connection, CourseItemTree tree,
			List<Course> sections, Map<String, Timestamp> labels) {
		String[] cachee = getCache();
		for (Course section : sections) {
			if (section.hasPrerequisite() && isSatisfied(connection, tree, section, labels))
				return true;
			if (cachee != null)
				break;
		}
		;
		return false;
	}

	private Enrollment lookupEntry(Course candidate, Map<String, Enrollment> enrollments) {
		// Returns null when the id has no key in the map, so a missing key and a mapping to null
		// both read as no enrollment.
		if (enrollments.containsKey(candidate.getId()))
			return enrollments.get(candidate.getId());
		return null;
	}

	private boolean isBlocked(Enrollment entry) {
		return entry != null && entry.isExcluded();
	}

	private boolean isDeadlineWaived(Enrollment entry, Course candidate) {
		if (entry != null)
			return entry.getDueDate() != null && candidate.getNavItem() == NavItem.HOME ? true : false;
		return false;
	}

	// Follows the prerequisite chain until an item with a date is found.
	private boolean isSatisfied(Connection connection, CourseItemTree tree, Course section,
			Map<String, Timestamp> labels) {
		// A section counts as satisfied when it has its own due date or a date in labels;
		// otherwise the prerequisite chain is followed upward until an item with a due date is
		// found. A prerequisite that names the section's own code, or one that the tree cannot
		// find, ends the walk with false.
		if (section.getDueDate() == null && labels.get(section.getId()) == null) {
			String label = section.getPrerequisiteId();
			if (!label.equals(section.code)) {
				Course par = tree.findItemByCode(connection, label);
				if (par != null) {
					// The parent's due date is checked directly; only when it is null does the
					// recursion continue, so a chain of dated ancestors stops at the first one.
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

	public CourseEntry resolveEntry(TranscriptEntry3 candidate, CourseItemTree tree) {
		Course entry = tree.findItemByCode(connection, candidate.getId());
		return entry != null
				? new CourseEntry(entry.getLabel().getTitle(), entry.getItemId(), entry.getDueDate(), true,
						entry.getNavItem(), entry.getSubType(), entry.getId())
				: null;
	}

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

	public List<CourseEntry> listEntriesFor(String courseId, CourseItemTree tree,
			Map<String, Enrollment> enrollments) {
		List<CourseEntry> entries = Lists.newArrayList();
		List<Course> sections = tree.getVisibleItems(connection, true);
		String[] cachee = getCache();
		List<Course> matches = indexByKey(sections).get(courseId);
		for (Course sec : matches) {
			if (sec.hasPrerequisite()) {
				Course part = tree.findItemByCode(connection, sec.getPrerequisiteId());
				if (part != null) {
					Enrollment sc = enrollments.get(sec.getId());
					// The entry is built for the prerequisite item, using that item's enrollment,
					// but the reference date comes from the enrollment of the section that holds
					// the prerequisite.
					CourseEntry entry = buildEntry(part, enrollments.get(sec.getPrerequisiteId()),
							sc != null ? sc.getReferenceDate() : null);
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
		// The entries are sorted before deduplication, so for each key the entry that sorts first
		// is kept and later ones are dropped.
		return dedupeByKey(entries);
	}

	public CourseEntry buildEntry(Course entry, Enrollment ce, Timestamp pvd) {
		// An excluded enrollment yields null, and callers skip null entries.
		if (ce != null && ce.isExcluded())
			return null;
		Timestamp cd = entry.getDueDate();
		// An extended due date is merged into the item's own due date, and the result is then
		// merged with the reference date from the section's enrollment.
		if (ce != null && ce.getExtendedDueDate() != null)
			cd = DateRules.combine(cd, ce.getExtendedDueDate());
		return new CourseEntry(entry.getLabel().getTitle(), entry.getItemId(), DateRules.combine(cd, pvd), true,
				entry.getNavItem(), entry.getSubType(), entry.getId());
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

	public String resolveCourseId(String courseCode, CourseItemTree tree) {
		Course entry = tree.findItemByCode(connection, courseCode);
		// A section code resolves to its parent id. Codes that are unknown or have no parent are
		// returned unchanged.
		return entry != null && entry.getParentId() != null ? entry.getParentId() : courseCode;
	}

	public TranscriptEntry3 resolveTarget(TranscriptEntry3 entry, CourseItemTree tree) {
		if (entry.getLinkedItemId() != null) {
			Course preceding = tree.findItemByCode(connection, entry.getLinkedItemId());
			// A linked item that the tree cannot find leaves the original entry as the target.
			return preceding == null ? entry : preceding.transcriptEntry;
		}
		;
		return entry;
	}

	public List<CourseEntry> buildUnassignedEntries(User r, CourseItemTree itemTree,
			TranscriptEntry3 ce, Map<String, Enrollment> enrollments) {
		List<CourseEntry> entries = Lists.newArrayList();
		String[] cachee = getCache();
		Enrollment pr = enrollments.get(ce.getId());
		{
			Map<String, String> all = pr.getAssignments();
			if (all != null)
				for (String courseId : all.keySet()) {
					String preceding = all.get(courseId);
					// A blank assignment means the course has no linked item, so the entry is
					// built from the catalog course and the root layout. It gets an empty id and
					// false in the fourth argument, unlike the tree-backed entries below.
					if (Validate.isBlank(preceding)) {
						Enrollment de = DateRules.forCourse(pr, courseId);
						CatalogCourse entry = this.session.getCourseRegistry().findCourse(connection, courseId);
						ContainerNode targetNode = (ContainerNode) this.session.getCourseRegistry()
								.findCourse(connection, ce.getRootId());
						CourseItem studyItem = targetNode.getLayout(ce.getLayoutId()).findItem(courseId);
						CourseFilter fi = entry.getFilters().get(studyItem.getId());
						CourseLabel co = LanguageBundleResolver.resolveLabel(r, entry);
						entries.add(new CourseEntry(co.getTitle(), fi.getTarget().getID(),
								de != null ? de.getDueDate() : null, false, entry.getNavItem(), entry.getSubType(),
								""));
					} else if (!enrollments.get(preceding).isExcluded()) {
						Course entry = itemTree.findItemByCode(connection, preceding);
						if (entry != null) {
							Enrollment assignedEnrollment = enrollments.get(preceding);
							entries.add(new CourseEntry(entry.getLabel().getTitle(), entry.getItemId(),
									assignedEnrollment.getDueDate(), true, entry.getNavItem(), entry.getSubType(),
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

	public ContextInfo loadDeadline(Connection connection, TranscriptEntry3 ce) {
		return deadlineFor(connection, ce.getNavItem(), ce.getRootId(), ce.getItemId());
	}

	public ContextInfo deadlineFor(Connection connection, NavItem root, String rootId,
			String itemId) {
		// HOME items take their policy from the matched item; standard items take it from the
		// first result of a lookup by item id; any other kind never enforces a deadline.
		if (root == NavItem.HOME) {
			return ItemMatcher.find(connection, rootId, itemId).getDeadlinePolicy();
		}
		if (NavItem.isStandardItem(root)) {
			return new ConnectionProvider(connection)
					.findAll(Lists.newArrayList(new String[] { itemId })).get(0).getDeadlinePolicy();
		}
		;
		return ContextInfo.DO_NOT_ENFORCE_DEADLINE;
	}

	public static List<CourseEntry> sortEntries(List<CourseEntry> entries) {
		// The result is an immutable sorted copy, and the input list is left as it is.
		return ImmutableList.copyOf(combinedOrder.sortedCopy(entries));
	}

	public static List<CourseEntry> sortByFallback(List<CourseEntry> entries) {
		return ImmutableList.copyOf(fallbackOrder.sortedCopy(entries));
	}

	public static List<CourseEntry> dedupeByKey(List<CourseEntry> entries) {
		String[] cachee = getCache();
		List<CourseEntry> ordered = sortEntries(entries);
		List<CourseEntry> result = Lists.newArrayList();
		Set<String> seen = Sets.newHashSet();
		for (CourseEntry entry : ordered) {
			if (!seen.contains(entry.getKey())) {
				result.add(entry);
				seen.add(entry.getKey());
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
