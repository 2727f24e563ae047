package com.lorlator.appl.course;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A prerequisite of a course section: the learning item that must be taken first, how it is
 * checked, and how it combines with the other prerequisites of the section (AND / OR).
 */
public class Prerequisite {

	private final String sectionId;
	private final String key;
	private final String learningId;
	private final String title;
	private final CheckType checkType;
	private final String businessLogic;

	/** The business logic of prerequisites that must all be met. */
	public static final String AND_LOGIC = "AND";

	/**
	 * Starts empty and grows only through addSubstituteModule.
	 */
	private final List<Object> substituteModules = new ArrayList<Object>();

	public Prerequisite(final String sectionId, final String key, final String learningId, final String title,
			final CheckType checkType, final String businessLogic) {
		this.sectionId = sectionId;
		this.key = key;
		this.learningId = learningId;
		this.title = title;
		this.checkType = checkType;
		this.businessLogic = businessLogic;
	}

	/** Whether an enrollment's outcome leaves the course's prerequisites met (any outcome but their refusal). */
	public static boolean isPrerequisiteFulfilled(final ApprovalState approvalState) {
		// Only the refusal for prerequisites fails; a null state counts as met.
		return approvalState != ApprovalState.PREREQUISITES_NOT_MET;
	}

	/**
	 * The prerequisites by section id, in the order given.
	 */
	public static Map<String, List<Prerequisite>> extractPrerequisiteBySection(final List<Prerequisite> prerequisites) {
		// A LinkedHashMap keeps the sections in the order they first appear, e.g. sections B, A, B
		// give B then A.
		final Map<String, List<Prerequisite>> bySection = new LinkedHashMap<String, List<Prerequisite>>();
		for (Prerequisite p : prerequisites) {
			// A null section id is a key like any other and groups all such prerequisites
			// together.
			List<Prerequisite> group = bySection.get(p.sectionId);
			if (group == null) {
				group = new ArrayList<Prerequisite>();
				bySection.put(p.sectionId, group);
			}
			group.add(p);
		}
		return bySection;
	}

	/**
	 * The prerequisites sorted by title (descending when asked), each learning item once.
	 */
	public static List<Prerequisite> sortAndDistinctPrerequisites(final List<Prerequisite> prerequisites, final boolean descending) {
		final List<Prerequisite> sorted = new ArrayList<Prerequisite>(prerequisites);
		// A null title sorts as an empty one, so it comes first when ascending.
		Comparator<Prerequisite> byTitle = Comparator.comparing(p -> p.title == null ? "" : p.title);
		Collections.sort(sorted, descending ? byTitle.reversed() : byTitle);
		// The first of each learning id in title order is kept, so a duplicate gives way to the
		// earlier title; a null learning id is kept once.
		final Set<String> seen = new LinkedHashSet<String>();
		final List<Prerequisite> distinct = new ArrayList<Prerequisite>();
		for (Prerequisite p : sorted) {
			if (seen.add(p.learningId)) {
				distinct.add(p);
			}
		}
		return distinct;
	}

	public boolean isUseAndPrereqBusinessLogic() {
		// Case is ignored; any other logic, null included, is taken as OR.
		return AND_LOGIC.equalsIgnoreCase(businessLogic);
	}

	/**
	 * The key of the check: check type and business logic; its value is the learning id.
	 */
	public Map.Entry<String, String> generateKeyByCheckTypeAndLogic() {
		// E.g. logic AND gives a key ending in ":AND"; a null logic puts the text "null" in the
		// key.
		return new AbstractMap.SimpleImmutableEntry<String, String>(checkType + ":" + businessLogic, learningId);
	}

	/**
	 * Adds a module that may be taken instead of this prerequisite.
	 */
	public void addSubstituteModule(final Object substitute) {
		substituteModules.add(substitute);
	}

	public String getSectionId() {
		return sectionId;
	}

	public String getKey() {
		return key;
	}

	public String getLearningId() {
		return learningId;
	}

	public String getTitle() {
		return title;
	}

	public CheckType getCheckType() {
		return checkType;
	}

	/** The learning type of the prerequisite course (its courses.learning_type); the root type where it is unknown. */
	public com.lorlator.appl.allocation.Module getLearningType(final java.sql.Connection connection) {
		// The learning id is looked up as a course id.
		final com.lorlator.appl.Course course = com.lorlator.appl.Course.find(connection, learningId);
		if (course == null) {
			return com.lorlator.appl.allocation.Module.ROOT;
		}
		// The kind is loaded before it is read.
		course.loadKind(connection);
		return course.getKind();
	}

	public String getBusinessLogic() {
		return businessLogic;
	}

	/** Whether an enrollment's outcome leaves the course's prerequisites met (any outcome but their refusal). */
	public static boolean isPrerequisiteFulfilled(final EnrollmentOutcome outcome) {
		// A null outcome counts as met, like any outcome but the refusal.
		return outcome != EnrollmentOutcome.PREREQUISITES_NOT_FULFILL;
	}
}
