/*
 * Selects transcript enrollments and catalog listener items for certification decisions, and tells
 * whether a learning item is pending a retake. findEligible first ranks completed enrollments by
 * enrollment time and, failing that, orders active ones by effective date. Both searches run
 * through findBestMatch, which filters by a status function, sorts descending and returns the
 * first node whose learning id has the requested check type. mapEligibleByUnit walks a session's
 * requirements, replacing prompt-user listeners with their module's eligible items, and
 * findSingleEligible reduces that map to one item. The listener checks use isEligible,
 * isAccessible and the context's current time.
 */
package com.lorlator.custom.porsche.transcript;

import com.google.common.base.Function;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.lorlator.hierarchy.Clock;
import com.lorlator.appl.enrollment.SessionRequirement;
import com.lorlator.appl.enrollment.CourseSession;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.allocation.ConnectionCourseSource;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.appl.transcript.Enrollment;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.porsche.certificate.lookup.CertificateLookup;
import com.lorlator.dao.appl.catalog.CatalogDao3;
import com.lorlator.dao.appl.certification.CertificationDao;
import com.lorlator.dao.competency.LearningRecord;
import com.lorlator.core.ContextScope;
import com.lorlator.screen.Layout;
import com.lorlator.tree.TreeNode;
import com.lorlator.competency.model.CompetencyItem;
import com.lorlator.util.Validate;

import io.jsonwebtoken.lang.Collections;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Picks the enrollments and catalog items a learner is eligible for,
 * and decides whether a retake is pending.
 */
public class CertificationSelector extends TranscriptHelper {
	/**
	 * The superclass receives the id of the layout's certification catalog, so the layout must
	 * have one.
	 */
	public CertificationSelector(Connection conn, Layout layout) {
		super(conn, getCatalogId(layout));
	}

	public static String getCatalogId(Layout layout) {
		return layout.getCertificationCatalog().getId();
	}

	/** Returns the first certification record id, or empty if none exist. */
	public static Optional<Integer> findFirstRecordId(Connection conn) {
		// Only the first id in the DAO's result order counts; orElse(null) with ofNullable turns
		// an empty id list into an empty Optional.
		return Optional.ofNullable(new CertificationDao(conn)
			.findIds(CertificateLookup.criteria())
			.stream().findFirst().orElse(null));
	}

	/** Finds the best eligible enrollment by rank, falling back to a date-ordered match. */
	public Optional<TreeNode<Enrollment>> findEligible(List<TreeNode<Enrollment>> nodes,
			CheckType checkType) {
		Optional<TreeNode<Enrollment>> latest = findLatestEligible(nodes, checkType);
		if (latest.isPresent()) {
			return latest;
		}

		// The fallback scans every active node in date order, because stopAtFirst is false.
		return findEligibleAt(nodes, checkType, false);
	}

	/** Finds the highest ranked eligible enrollment. */
	public Optional<TreeNode<Enrollment>> findLatestEligible(List<TreeNode<Enrollment>> nodes,
			CheckType checkType) {
		// Only completed enrollments take part, ordered by enrolledAt with the latest first.
		return findBestMatch(nodes, checkType, CertificationSelector::compareByRank, CertificationSelector::evaluateRecert, false);
	}

	/** Finds the latest eligible enrollment by date. */
	public Optional<TreeNode<Enrollment>> findEligibleAt(List<TreeNode<Enrollment>> nodes,
			CheckType checkType, boolean stopAtFirst) {
		return findBestMatch(nodes, checkType, CertificationSelector::compareByDate, CertificationSelector::evaluateFlag, stopAtFirst);
	}

	/** Shared matcher behind the "best eligible" selections: filters by status,
	 *  orders per the comparator, and returns the first node matching the check type. */
	final Optional<TreeNode<Enrollment>> findBestMatch(List<TreeNode<Enrollment>> nodes,
			CheckType checkType, Comparator<TreeNode<Enrollment>> comparator,
			Function<CourseStatus, Boolean> statusCheck, boolean stopAtFirst) {
		// Nodes whose status fails the check are dropped before sorting, so the comparator only
		// ever orders candidates.
		List<TreeNode<Enrollment>> sorted = sortDescending(nodes.stream().filter(node -> {
			return appliesTo(statusCheck, node);
		}).collect(Collectors.toList()), comparator);

		if (Collections.isEmpty(sorted)) {
			return Optional.empty();
		}

		for (TreeNode node : sorted) {
			if (hasCheckType(((Enrollment) node.itemIdParam).getLearningId(), checkType)) {
				return Optional.of(node);
			}
			// With stopAtFirst, only the top-ordered node can match: if it lacks the check type,
			// the result is empty even when a lower node has it.
			if (stopAtFirst) {
				return Optional.empty();
			}
		}

		return Optional.empty();
	}

	/** Sorts by the comparator, reversed so the largest comes first. */
	<T> List<T> sortDescending(Iterable<T> items, Comparator<T> comparator) {
		// The copy is new and immutable, and the input is left unchanged.
		return Ordering.from(comparator).reverse().immutableSortedCopy(items);
	}

	/** Returns true when the learning record's key differs from the key of the
	 *  competency item referenced by the looked-up record. */
	public final boolean isPendingRetake(ContextManager ctx, String recordKey,
			String learningId) {
		CatalogDao3 catalogDao = new CatalogDao3(this.connection);
		String attribute = catalogDao.getAttribute(TranscriptHelper.getAttributeName(), learningId, true);
		// A missing or blank attribute, or any value other than the expected one, ends the check
		// before any certificate lookup.
		if (Validate.isBlank(attribute)) {
			return false;
		}

		if (!attribute.equals(TranscriptHelper.getExpectedValue())) {
			return false;
		}

		ValidatedRecord record = new CertificateLookup(this.connection, ctx).find(recordKey);
		if (record == null) {
			return false;
		}

		// Without a primary detail there is no competency id to compare against, so no retake is
		// pending.
		if (record.getPrimaryDetail() == null) {
			return false;
		}

		// Example: a learning record for learningId with key "K1" and a competency item matching
		// the detail's competency id with key "K2" give true. Matching keys or no matching item
		// let the loop go on.
		for (LearningRecord lr : getLearningRecords()) {
			if (lr.getLearningId().equals(learningId)) {
				Optional<CompetencyItem> item = getCompetencyItems().stream()
						.filter(CompetencyItem.matching(record.getPrimaryDetail().getCompetencyId()))
						.findAny();
				if (item.isPresent() && !lr.getKey().equals(item.get().getKey())) {
					return true;
				}
			}
		}

		return false;
	}

	/** Collects, per catalog item of the session, the eligible listeners; prompt-user
	 *  listeners contribute their module's eligible items instead. */
	public final Map<Course, Collection<CourseItem>> mapEligibleByUnit(ContextManager ctx,
			String catalogId, String listenerId, UserAssignment assignment,
			CheckType checkType, boolean includePrompted) {
		// The multimap keeps insertion order and allows repeated items under one course, so an
		// item can be listed twice.
		LinkedListMultimap<Course, CourseItem> eligibleByItem = LinkedListMultimap.create();

		CatalogDao3 catalogDao = new CatalogDao3(this.connection);
		// A catalog that fails the check type yields an empty map.
		boolean eligible = isEligibleCourse(catalogDao, catalogId, checkType);

		if (eligible) {
			// When the listener id is unknown or not a session, the instanceof test fails and the
			// map stays empty.
			CourseItem sessionListener = new ConnectionCourseSource(this.connection).findByCourse(catalogId)
					.get(listenerId);

			if (sessionListener instanceof CourseSession) {
				Iterator<SessionRequirement> iterator = ((CourseSession) sessionListener).getRequirements().iterator();

				while (iterator.hasNext()) {
					SessionRequirement courseItem = iterator.next();
					Course item = Course.find(this.connection, courseItem.getCourseId());
					CourseItem listener = new ConnectionCourseSource(this.connection).findByCourse(courseItem.getCourseId())
							.get(courseItem.getItemId());

					// For a prompt-user listener, its module's eligible items take precedence. The
					// listener itself is only considered when the module yields none and
					// includePrompted is set.
					if (listener.getStatus().equals(EnrollmentStatus.PROMPT_USER)) {
						List<CourseItem> moduleItems = listEligibleItems(this.connection, ctx, listener.getCourseId(),
								assignment);
						if (!moduleItems.isEmpty()) {
							eligibleByItem.putAll(item, moduleItems);
						} else if (includePrompted) {
							if (isEligible(ctx, listener, assignment)) {
								eligibleByItem.put(item, listener);
							}
						}
						// This skips the general check below, so a prompt-user listener is never
						// added twice.
						continue;
					}

					if (isEligible(ctx, listener, assignment)) {
						eligibleByItem.put(item, listener);
					}
				}
			}
		}

		// The map view has a key only for courses that received at least one item, in
		// first-insertion order.
		return eligibleByItem.asMap();
	}

	/** Lists the eligible listener items of a module, excluding prompt-user ones. */
	public final List<CourseItem> listEligibleItems(Connection conn, ContextManager ctx,
			String moduleId, UserAssignment assignment) {
		List<CourseItem> items = Lists.newArrayList();

		Iterator<CourseSession> iterator = new ConnectionCourseSource(conn).findByCourse(moduleId).values().iterator();

		while (iterator.hasNext()) {
			CourseItem listener = iterator.next();

			// Prompt-user listeners are never returned here, which keeps this list free of further
			// prompting.
			if (listener.getStatus().equals(EnrollmentStatus.PROMPT_USER)) {
				continue;
			}
			if (isEligible(ctx, listener, assignment)) {
				items.add(listener);
			}
		}

		return items;
	}

	/**
	 * A listener must be active and accessible at the context's site and time. Example: a listener
	 * whose end date was yesterday fails unless it is prompt-user, and a listener without an end
	 * date has no cutoff.
	 */
	final boolean isEligible(ContextManager ctx, CourseItem listener,
			UserAssignment assignment) {
		Timestamp now = ctx.getCurrentTime();

		if (!listener.getStatus().isActive()) {
			return false;
		}

		if (!isAccessible(listener,
				assignment, ctx.getSite(), now)) {
			return false;
		}

		if (!listener.getStatus().equals(EnrollmentStatus.PROMPT_USER)
				&& listener.getDateRange().end.isPresent()
				&& now.after(listener.getDateRange().end.get())) {
			return false;
		}

		return true;
	}

	/** Returns the first eligible item when exactly one catalog item has eligible items, else null. */
	public final CourseItem findSingleEligible(ContextManager ctx, String catalogId,
			String listenerId, UserAssignment assignment,
			CheckType checkType) {
		// includePrompted is true, so a prompt-user listener whose module has no eligible items
		// can still be the answer.
		Map<Course, Collection<CourseItem>> eligibleByItem = mapEligibleByUnit(ctx, catalogId, listenerId,
				assignment, checkType, true);

		// With zero catalog items or more than one, no single choice exists and null is returned.
		if (eligibleByItem.isEmpty() || eligibleByItem.keySet().size() > 1) {
			return null;
		}

		Collection<CourseItem> listeners = eligibleByItem.values().iterator()
				.next();

		if (listeners.isEmpty()) {
			return null;
		}

		// The first item in insertion order is returned.
		return listeners.iterator().next();
	}

	/** Returns the first active listener of the item that is accessible at the given time. */
	public CourseItem findFirstValid(Course catalogItem,
			UserAssignment assignment, ContextScope policy,
			Timestamp now) {
		// Unlike isEligible, this applies no end-date cutoff and uses the given policy and time
		// rather than the context's.
		Iterator<CourseSession> iterator = new ConnectionCourseSource(this.connection).findByCourse(catalogItem.getId()).values().iterator();

		while (iterator.hasNext()) {
			CourseItem listener = iterator.next();
			if (!listener.getStatus().isActive()) {
				continue;
			}
			if (isAccessible(listener, assignment,
					policy, now)) {
				return listener;
			}
		}
		return null;
	}

	/** Predicate-adapter helpers lifted out of the selection lambdas. */
	private static boolean appliesTo(Function<CourseStatus,Boolean> statusCheck, TreeNode<Enrollment> node) {
		// The status check is applied to the node's enrollment status.
		return statusCheck.apply(node.itemIdParam.getStatus());
	}
	private static Boolean evaluateFlag(CourseStatus status) {
		return CourseStatus.isActive(status);
	}
	private static int compareByDate(TreeNode<Enrollment> first, TreeNode<Enrollment> second) {
		// Each side's date comes from its completed, start and end dates through
		// TranscriptEntry.effectiveDate.
		return Clock.compare(TranscriptEntry.effectiveDate(first.itemIdParam.getCompletedDate(), first.itemIdParam.getStartDate(), first.itemIdParam.getEndDate()),
				TranscriptEntry.effectiveDate(second.itemIdParam.getCompletedDate(), second.itemIdParam.getStartDate(), second.itemIdParam.getEndDate()), false);
	}
	private static Boolean evaluateRecert(CourseStatus status) {
		// Used by the rank search, so only completed enrollments are ranked.
		return CourseStatus.isCompleted(status);
	}
	private static int compareByRank(TreeNode<Enrollment> first, TreeNode<Enrollment> second) {
		return Clock.compare(first.itemIdParam.enrolledAt, second.itemIdParam.enrolledAt, false);
	}
}
