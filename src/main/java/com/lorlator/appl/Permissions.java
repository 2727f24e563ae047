/*
 * Defines the rights a role can hold as an enum whose constants each carry a fixed numeric id and
 * a scope, together with the scope enum and a callback for auditing loaded rights. Ids map back to
 * constants through a table built once when the enum class initializes, so fromId is a plain map
 * read. The outer class keeps no state; it only groups the nested types.
 */
package com.lorlator.appl;

import com.lorlator.core.AccessRequirement;

import java.util.HashMap;
import java.util.Map;

/**
 * The rights a role grants, each with the numeric id the role tables store its level under.
 */
public final class Permissions
{
	/**
	 * Private so the class is never instantiated; it only holds the nested types.
	 */
	private Permissions()
	{
	}

	/**
	 * How the level of a right combines where a user holds several roles: the highest level
	 * wins for a standard right; an organization level takes the lowest; the highest visible
	 * organization level keeps the user's main role.
	 */
	public enum Scope
	{
		STANDARD,
		ORGANIZATION_LEVEL,
		HIGHEST_ORGANIZATION_LEVEL_VISIBLE
	}

	/**
	 * A right of a role.
	 */
	public enum AccessRight implements AccessRequirement
	{
		/**
		 * Ids run from 1 to 101 with no gaps or repeats; changing one would make stored levels
		 * read back under a different right.
		 */
		ACCOUNTS(1, Scope.STANDARD),
		ADDRESS_CHANGE(2, Scope.STANDARD),
		CAREER_DEVELOPMENT_CENTER(3, Scope.STANDARD),
		CATALOG_MANAGER(4, Scope.STANDARD),
		CATALOG_MENU(5, Scope.STANDARD),
		CATALOG_SEARCH(6, Scope.STANDARD),
		CERTIFICATIONS(7, Scope.STANDARD),
		CERTIFICATION_PROGRAMS(8, Scope.STANDARD),
		COMMUNICATE_MENU(9, Scope.STANDARD),
		COMMUNITY_MANAGER(10, Scope.STANDARD),
		COMPETENCY_MANAGER(11, Scope.STANDARD),
		CURRENT_LEARNING_MODULES(12, Scope.STANDARD),
		DEVELOPMENT_GOAL(13, Scope.STANDARD),
		DIRECT_APPRAISER_REVIEW(14, Scope.STANDARD),
		ENROLLMENT_APPROVAL(15, Scope.STANDARD),
		ENROLLMENT_POLICY_EDITOR(16, Scope.STANDARD),
		EXAM_CRITERIA_EDITOR(17, Scope.STANDARD),
		EXAM_GENERATOR(18, Scope.STANDARD),
		EXAM_MANAGER(19, Scope.STANDARD),
		EXTERNAL_TRAINING_HISTORY(20, Scope.STANDARD),
		FORUM(21, Scope.STANDARD),
		GROUP_REVIEW(22, Scope.STANDARD),
		/**
		 * This is the only constant with this scope; AccessRights reads its level as the visible
		 * organization level.
		 */
		HIGHEST_ORGANIZATION_LEVEL_VISIBLE(23, Scope.HIGHEST_ORGANIZATION_LEVEL_VISIBLE),
		HOME_MENU(24, Scope.STANDARD),
		INSTRUCTOR(25, Scope.STANDARD),
		JOB_PROFILES(26, Scope.STANDARD),
		KNOWLEDGE_CENTER(27, Scope.STANDARD),
		LEARN_MENU(28, Scope.STANDARD),
		MAIL(29, Scope.STANDARD),
		MANAGE_MENU(30, Scope.STANDARD),
		MESSAGE_BOARD(31, Scope.STANDARD),
		MODULE_EDITOR(32, Scope.STANDARD),
		MY_APPRAISAL(33, Scope.STANDARD),
		MY_TASKS(34, Scope.STANDARD),
		NEWS_MANAGER(35, Scope.STANDARD),
		NEWS_SEARCH(36, Scope.STANDARD),
		/**
		 * This is the only constant with ORGANIZATION_LEVEL scope, so lowest-level combining
		 * applies to this right alone.
		 */
		ORGANIZATION_REVIEW(37, Scope.ORGANIZATION_LEVEL),
		OVERALL_STATUS(38, Scope.STANDARD),
		PASSWORD_CHANGE(39, Scope.STANDARD),
		PERFORMANCE_AND_ORGANIZATION_GOAL(40, Scope.STANDARD),
		PERSONAL_CALENDAR(41, Scope.STANDARD),
		PERSONAL_NOTEBOOK(42, Scope.STANDARD),
		PREFERENCES_MENU(43, Scope.STANDARD),
		PROFILE_SUMMARY(44, Scope.STANDARD),
		RECOMMENDATIONS(45, Scope.STANDARD),
		RECORDS_TRANSCRIPT(46, Scope.STANDARD),
		REPORT_MANAGER(47, Scope.STANDARD),
		REPOSITORY_MANAGER(48, Scope.STANDARD),
		REVIEW_CAREER_DEVELOPMENT_CENTER(49, Scope.STANDARD),
		REVIEW_DEVELOPMENT_GOAL(50, Scope.STANDARD),
		REVIEW_MENU(51, Scope.STANDARD),
		REVIEW_PERFORMANCE_AND_ORGANIZATION_GOAL(52, Scope.STANDARD),
		RO_ALLOW_EXAM_GENERATION(53, Scope.STANDARD),
		RO_PRIVILEGE_LEVEL(54, Scope.STANDARD),
		RO_SHOW_LEARNING_GROUP_BIOS(55, Scope.STANDARD),
		RO_SHOW_TOP_LEVEL_OBJECTS_ONLY(56, Scope.STANDARD),
		SKILLS(57, Scope.STANDARD),
		SKILLS_ASSESSMENTS(58, Scope.STANDARD),
		SYSTEM(59, Scope.STANDARD),
		SYSTEM_ADMINISTRATION(60, Scope.STANDARD),
		TRAINING_PLAN(61, Scope.STANDARD),
		USER_MANAGER(62, Scope.STANDARD),
		USER_PREFERENCES(63, Scope.STANDARD),
		USER_SEARCH(64, Scope.STANDARD),
		ACCOUNT_DISPLAY_FORMAT(65, Scope.STANDARD),
		ALLOW_SESSION_ENROLLMENT(66, Scope.STANDARD),
		APPRAISAL_MANAGER(67, Scope.STANDARD),
		AUTO_ENROLL(68, Scope.STANDARD),
		COM_FORUM(69, Scope.STANDARD),
		COST_ACCOUNTING(70, Scope.STANDARD),
		COURSE_CHECKLIST(71, Scope.STANDARD),
		EDIT_COURSE_COUPON(72, Scope.STANDARD),
		EMAIL_TEMPLATE_EDITOR(73, Scope.STANDARD),
		ENROLL_OTHER_USERS(74, Scope.STANDARD),
		ENROLL_PARTICIPANT_FROM_TEACH_REVIEW(75, Scope.STANDARD),
		EQUIVALENCY_MANAGER(76, Scope.STANDARD),
		FACILITY_MAINTENANCE(77, Scope.STANDARD),
		INSTRUCTOR_REVIEW_DETAILS(78, Scope.STANDARD),
		KNOW_YOUR_COLLEAGUES(79, Scope.STANDARD),
		LEARNING_PLUS(80, Scope.STANDARD),
		MANAGEFORUM(81, Scope.STANDARD),
		MASS_EMAIL_SENDER(82, Scope.STANDARD),
		MODULE_SESSION_EDITOR(83, Scope.STANDARD),
		MY_JOB_PROFILES(84, Scope.STANDARD),
		PEER_COMMENTS(85, Scope.STANDARD),
		PERFORMANCE_APPRAISAL(86, Scope.STANDARD),
		REVIEW_APPRAISAL(87, Scope.STANDARD),
		REVIEW_ENROLLMENT(88, Scope.STANDARD),
		REVIEW_LEARNING_PATH(89, Scope.STANDARD),
		REVIEW_TRAINING_PLAN(90, Scope.STANDARD),
		RO_ALLOW_EXAM_GRADING(91, Scope.STANDARD),
		RO_ALLOW_FULL_ORG_VIEW_OF_PARTICIPANTS(92, Scope.STANDARD),
		RO_ALLOW_USER_APPRAISAL_ADMIN(93, Scope.STANDARD),
		RO_ALL_KINDS_OF_PAYMENT(94, Scope.STANDARD),
		RO_DELETE_COURSE(95, Scope.STANDARD),
		RO_MODERATOR(96, Scope.STANDARD),
		RO_OWASP_OVERRIDE(97, Scope.STANDARD),
		RO_REVIEW_ALL_TRANSCRIPT_DETAIL(98, Scope.STANDARD),
		RO_TITLE_AND_ID_FORMAT(99, Scope.STANDARD),
		SFTP_LOCATION(100, Scope.STANDARD),
		WIKI_MENU(101, Scope.STANDARD);

		/**
		 * Maps each id to its constant; it is filled once in the static block and only read
		 * afterwards.
		 */
		private static final Map<Integer, AccessRight> BY_ID = new HashMap<Integer, AccessRight>();

		/**
		 * Runs after every constant exists, because enum constants initialize before later static
		 * members, so values() is complete here.
		 */
		static
		{
			// A duplicate id would overwrite the earlier entry, so fromId would return only the
			// constant declared later.
			for (AccessRight right : values())
				BY_ID.put(Integer.valueOf(right.id), right);
		}

		/**
		 * Fixed per constant; getId, getCode, code and getIndex all return this same value.
		 */
		private final int id;
		private final Scope scope;

		AccessRight(int id, Scope scope)
		{
			this.id = id;
			this.scope = scope;
		}

		/**
		 * Implements AccessRequirement, so AccessRights.levelOf(Enum) uses this id directly
		 * without a name lookup.
		 */
		@Override
		public int getId()
		{
			return id;
		}

		public int getCode()
		{
			return id;
		}

		public int code()
		{
			return id;
		}

		public int getIndex()
		{
			return id;
		}

		/**
		 * Tells how levels of this right combine across several roles.
		 */
		public Scope getScope()
		{
			return scope;
		}

		/**
		 * The right of the given id, or null where there is none.
		 */
		public static AccessRight fromId(int id)
		{
			// Boxes the id and reads BY_ID: fromId(23) gives HIGHEST_ORGANIZATION_LEVEL_VISIBLE,
			// while 0 or 102 gives null, so callers must handle an unknown id.
			return BY_ID.get(Integer.valueOf(id));
		}
	}

	/**
	 * Told of each right a role is loaded with.
	 */
	public interface RoleAuditor
	{
		/**
		 * Receives the right as a raw int id; fromId turns it back into a constant where one is
		 * needed.
		 */
		void rightLoaded(String roleName, int rightId, int level);
	}
}
