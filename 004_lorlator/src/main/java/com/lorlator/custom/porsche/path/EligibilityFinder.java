package com.lorlator.custom.porsche.path;

import com.google.common.base.Function;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.Course;
import com.lorlator.appl.enrollment2.ChargeItem;
import com.lorlator.appl.enrollment2.LearningSession;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.SessionStatus;
import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.appl.user.UserProfile;
import com.lorlator.context.scope.Scope;
import com.lorlator.context.user.UserContext;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.porsche.store.dao.ItemBindingDao;
import com.lorlator.dao.appl.catalog.CatalogQuery;
import com.lorlator.dao.appl.lookup.IdLookupDao;
import com.lorlator.dao.competency.CourseRecord;
import com.lorlator.hierarchy.Clock;
import com.lorlator.selection.Choice;
import com.lorlator.tree.TreeNode;
import com.lorlator.util.Validate;

import io.jsonwebtoken.lang.Collections;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Locates eligible catalog entries within the course.
 *
 */
public class EligibilityFinder extends BaseResolver {

	public EligibilityFinder(final Connection connection, final UserContext eo) {
		super(connection, courseIdOf(eo));
	}

	public static String courseIdOf(final UserContext eo) {
		return eo.getEligibilitySetting().getValue();
	}
	
	public static Optional<Integer> findFirstId(Connection connection) {
		return Optional.ofNullable(new IdLookupDao(connection).findIds(ItemBindingDao.bindingKey()).stream().findFirst().orElse(null));
	}

	/**
	 * Resolves a match by availability order first, falling back to the date order.
	 */
	public Optional<TreeNode<TranscriptEntry>> findBestMatch(List<TreeNode<TranscriptEntry>> nodes,
			RequirementType requirement) {
		// find the first opportunity
		final Optional<TreeNode<TranscriptEntry>> firstResult = findFirstMatch(nodes, requirement);

		// return immediately if anything is found
		if(firstResult.isPresent())
			return firstResult;
		
		// fall back to the most recent eligible entry
		return findBest(nodes, requirement, false /* is latest */);

	}

	/**
	 * Resolves the first opportunity to complete the item.
	 */
	public Optional<TreeNode<TranscriptEntry>> findFirstMatch(List<TreeNode<TranscriptEntry>> nodes,
			RequirementType requirement) {
		return findMatching(nodes, requirement, EligibilityFinder::compareByOrder, EligibilityFinder::isRequired,
				false /* is latest */);
	}

	/**
	 * Resolves the most recent entry by date, optionally
	 * restricting the search to the latest attempt.
	 */
	public Optional<TreeNode<TranscriptEntry>> findBest(List<TreeNode<TranscriptEntry>> nodes,
			RequirementType requirement, boolean isLatest) {
		return findMatching(nodes, requirement, EligibilityFinder::compareByDate, EligibilityFinder::isEnabled,
				isLatest);
	}

	/**
	 * Searches the first matching occurrence indicated by the sorting parameters.
	 */
	final Optional<TreeNode<TranscriptEntry>> findMatching(List<TreeNode<TranscriptEntry>> nodes,
			RequirementType requirement, Comparator<TreeNode<TranscriptEntry>> comparator,
			Function<CourseStatus, Boolean> statusChecker, boolean isLatest) {

		// keep only entries accepted by the status check
		final List<TreeNode<TranscriptEntry>> results = nodes.stream()
				.filter(node -> applyFilter(statusChecker, node)).collect(Collectors.toList());

		final List<TreeNode<TranscriptEntry>> sorted = sortDescending(results, comparator);
		if (Collections.isEmpty(sorted)) {
			return Optional.empty();
		}
		for (TreeNode<TranscriptEntry> node : sorted) {
			if (hasRequirement(node.value.getLearningId(), requirement)) {
				return Optional.of(node);
			}
			// do not match past the last attempt
			if (isLatest) {
				return Optional.empty();
			}
		}
		return Optional.empty();
	}

	/**
	 * Perform descending sort
	 */
	<T> List<T> sortDescending(Iterable<T> collection, Comparator<T> comparator) {
		return Ordering.from(comparator).reverse().immutableSortedCopy(collection);
	}

	/**
	 * Determines if the user is eligible to the parent course or item code.
	 */
	public final boolean isEligible(ContextManager eh, final String courseId, final String learningId) {
		// first check if the item is included in the program
		CatalogQuery catalog = new CatalogQuery(connection);
		String bindingCourse = catalog.findParentCourse(BaseResolver.getCatalogId(), learningId,
				true);
		if (Validate.isBlank(bindingCourse)) {
			return false;
		}

		// then check against the active path
		if (!bindingCourse.equals(BaseResolver.getActivePathId())) {
			return false;
		}

		// check if reference data is available or malformed
		ItemBinding referenceData = new ItemBindingDao(connection, eh).findBinding(courseId);
		if (referenceData == null) {
			return false;
		} else if (referenceData.getDetails() == null) {
			return false;
		}

		// last, do eligibility check against transcript record
		for (CourseRecord courseRecord : getRecords()) {
			if (courseRecord.getLearningId().equals(learningId)) {
				// find the choice matching the reference data
				Optional<Choice> choice = getChoices().stream()
						.filter(Choice.matching(referenceData.getDetails().getCode()))
						.findAny();
				if (choice.isPresent()) {
					if (!courseRecord.getItemCode().equals(choice.get().getCode())) {
						return true;
					}
				}
				// continue matching other records
			}
		}
		return false;
	}

	/**
	 * Collects only qualified catalog entries
	 */
	public final Map<Course, Collection<CatalogEntry>> collectEligible(ContextManager eh, final String courseId,
			final String learningId, UserProfile user, RequirementType reqType, boolean eligibilityChecking) {
		LinkedListMultimap<Course, CatalogEntry> eligibleEntries = LinkedListMultimap.create();

		// only for courses that carry the requirement
		CatalogQuery catalog = new CatalogQuery(connection);
		if (appliesTo(catalog, courseId, reqType)) {
			// collect all eligible items from parent course
			CatalogEntry contentEntry = CatalogEntry.of(learningId, eh.getSite().getCourses().findCourse(connection, courseId));
			if (contentEntry instanceof LearningSession) {
				for (ChargeItem item : ((LearningSession) contentEntry).getItems()) {
					Course course = eh.getSite().getCourses().findCourse(connection, item.getCourseId());
					CatalogEntry catalogEntry = CatalogEntry.of(item.getEntryId(), course);
					if (catalogEntry.getStatus().equals(SessionStatus.PROMPT_USER)) {
						List<CatalogEntry> nested = listEligible(connection, eh, catalogEntry.getNestedCourseId(), user);
						if (!nested.isEmpty()) {
							eligibleEntries.putAll(course, nested);
						} else if (eligibilityChecking && isVisible(eh, catalogEntry, user)) {
							// include as available candidate when the nested item is empty
							eligibleEntries.put(course, catalogEntry);
						}
					} else if (isVisible(eh, catalogEntry, user)) {
						eligibleEntries.put(course, catalogEntry);
					}
				}
			}
		}
		return eligibleEntries.asMap();
	}

	/**
	 * List nested eligible items
	 */
	public final List<CatalogEntry> listEligible(Connection connection, ContextManager eh, String courseId, UserProfile user) {
		List<CatalogEntry> candidates = Lists.newArrayList();
		// iterate through all available items
		Course course = eh.getCourseCache().findCourse(connection, courseId);
		for (CatalogEntry catalogEntry : course.getEntries().values()) {
			if (catalogEntry.getStatus().equals(SessionStatus.PROMPT_USER)) {
				continue;
			}
			if (isVisible(eh, catalogEntry, user)) {
				candidates.add(catalogEntry);
			}
		}
		return candidates;
	}

	/**
	 * Filters valid versions of the course catalog
	 */
	final boolean isVisible(ContextManager eh, CatalogEntry catalogEntry, UserProfile user) {
		Timestamp now = eh.now();

		// the entry status must be active
		if (!catalogEntry.getStatus().isActive()) {
			return false;
		}

		// check availability for the user
		if (!isAvailable(catalogEntry, user, eh.getSettings().getScope(), now)) {
			return false;
		}
		
		// validate own availability dates individually
		if (!catalogEntry.getStatus().equals(SessionStatus.PROMPT_USER) && catalogEntry.getAvailability().end.isPresent()) {
			if (now.after(catalogEntry.getAvailability().end.get())) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Finds a single eligible catalog entry of the item code.
	 * <p>
	 * If more than one parent has eligible entries, no eligible entry is found.
	 */
	public final CatalogEntry findOne(ContextManager eh, String parentId, String learningId, UserProfile user, RequirementType reqType) {
		Map<Course, Collection<CatalogEntry>> eligibleInfo = collectEligible(eh, parentId, learningId, user, reqType, true);

		// one eligible source : one eligible catalog
		if (!eligibleInfo.isEmpty() && eligibleInfo.keySet().size() <= 1) {
			Collection<CatalogEntry> catalogEntries = eligibleInfo.values().iterator().next();

			if (catalogEntries.isEmpty())
				return null;
			// first entry of the catalog
			return catalogEntries.iterator().next();
		}
		return null;
	}

	/**
	 * Finds an effective course availability.
	 */
	public CatalogEntry findActive(Course currentCourse, UserProfile user, Scope phase, Timestamp timeOnly) {
		for (CatalogEntry item : currentCourse.getEntries().values()) {
			if (item.getStatus().isActive() && isAvailable(item, user, phase, timeOnly)) {
				return item;
			}
		}
		return null;
	}
	
	private static Boolean isRequired(CourseStatus status) {
		return CourseStatus.isRequired(status);
	}

	private static Boolean isEnabled(CourseStatus status) {
		return CourseStatus.isEnabled(status);
	}

	private static int compareByOrder(TreeNode<TranscriptEntry> left, TreeNode<TranscriptEntry> right) {
		return Clock.compare(left.value.openTime, right.value.openTime, false);
	}

	private static int compareByDate(TreeNode<TranscriptEntry> left, TreeNode<TranscriptEntry> right) {
		return Clock.compare(TranscriptRecord.firstNonNullDate(left.value.getCompletedOn(), left.value.getAttemptedOn(), left.value.getEnrolledOn()),
				TranscriptRecord.firstNonNullDate(right.value.getCompletedOn(), right.value.getAttemptedOn(), right.value.getEnrolledOn()), false);
	}
	
	private static boolean applyFilter(Function<CourseStatus, Boolean> statusChecker, TreeNode<TranscriptEntry> node) {
		return statusChecker.apply(node.value.getStatus());
	}
}
