/*
 * Registration checks that return an EnrollmentOutcome, with VALIDATION_OK_SO_FAR when nothing
 * blocks the registration. validateRefreshRegistration rejects a refresh unit when one of the
 * course's job codes matches the activity code of one of the user's enrollments.
 * validateOptionalRegistration rejects when a related transcript entry is an optional unit other
 * than the parent's and the first related required unit is completed or in progress. Both checks
 * read one static fast-mode flag, false from class load, which cuts each scan down to its first
 * element.
 */
package com.lorlator.custom.jlr.appl.validation;

import com.lorlator.api.enrollment.units.EnrollmentRecord;
import com.lorlator.api.enrollment.units.UnitEligibilityChecker;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.EnrollmentOutcome;
import com.lorlator.appl.course.CourseModule2;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.user.User;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.dao.appl.catalog.CatalogQuery;
import com.lorlator.dao.competency.SettingsQueries;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class UnitRegistrationChecks
{
	/**
	 * Static, so one value is shared by every caller and thread; the static block sets it false,
	 * which makes strict scanning the default.
	 */
	private static boolean fastMode;
	private static final String MESSAGE = "".intern();

	public static final EnrollmentOutcome validateRefreshRegistration(Connection connection, CourseModule2 courseModule)
	{
		UnitEligibilityChecker unitEligibilityChecker = null;
		{
			{
				List<EnrollmentRecord> EnrollmentRecords = null;
				CatalogQuery catalogQuery = null;
				boolean strict = false;
				catalogQuery = new CatalogQuery(connection);
				// In strict mode every job code is compared with every enrollment; otherwise only
				// the first job code is compared with the first enrollment.
				strict = isStrictMode();
				User user = null;
				{
					user = courseModule.getUser(connection);
					unitEligibilityChecker = new UnitEligibilityChecker(user);
				}
				// A course that is not a refresh unit skips the scan and falls through to
				// VALIDATION_OK_SO_FAR.
				if (unitEligibilityChecker.isRefreshUnit(catalogQuery, courseModule.getCourseId()))
				{
					EnrollmentRecords = unitEligibilityChecker.getEnrollments(connection, user.getUserId());
					for (String jobCode : SettingsQueries.getJobCodes(connection, courseModule.getCourseId()))
					{
						for (EnrollmentRecord enrollmentRecord : EnrollmentRecords)
						{
							if (StringUtils.equals(jobCode, enrollmentRecord.activity.code))
								return EnrollmentOutcome.REFRESH_UNIT_EXISTS;
							if (!strict)
							{
								break;
							}
						}
						if (!strict)
							break;
					}
				}
				EnrollmentOutcome enrollmentValidationResult = EnrollmentOutcome.VALIDATION_OK_SO_FAR;
				// The flag is rewritten only when no view context is current, and then with
				// !strict, which is the fast-mode value read at the top of this method.
				if (ViewContext.current() == null)
				{
					setFastMode(!strict);
				}
				return enrollmentValidationResult;
			}
		}
	}

	public static final EnrollmentOutcome validateOptionalRegistration(Connection connection, CourseModule2 parentCourse, CourseModule2 optionalCourse)
	{
		// Copied once into a local that shadows the static field, so a change made by another
		// caller during the scan does not affect this call.
		boolean fastMode = isFastMode();
		CatalogQuery catalogQuery = new CatalogQuery(connection);
		User user = optionalCourse.getUser(connection);
		UnitEligibilityChecker unitEligibilityChecker = new UnitEligibilityChecker(user);

		TranscriptEntry3 parentEntry = null;
		// The parent entry is the first entry, in findByModule order, whose catalog item is an
		// optional unit; if there is none, the method returns VALIDATION_OK_SO_FAR without
		// scanning.
		for (TranscriptEntry3 candidate : new ApprovalDao(connection).findByModule(parentCourse.getModuleId(), true))
		{
			if (unitEligibilityChecker.isOptionalUnit(catalogQuery, candidate.getCatalogId()))
			{
				parentEntry = candidate;
				break;
			}
		}

		if (parentEntry != null)
		{
			for (TranscriptEntry3 userEntry : new ApprovalDao(connection).findForUser(optionalCourse.getCourseId(), optionalCourse.getOfferingId(), user.getUserId()))
			{
				// Reset for each user entry, so the required unit is chosen afresh for each one.
				TranscriptEntry3 firstMatch = null;
				for (TranscriptEntry3 relatedEntry : new ApprovalDao(connection).findRelated(userEntry, true))
				{
					checkEntry:
					{
						// When the user entry is itself the parent entry, all of its related
						// entries are skipped.
						if (StringUtils.equals(parentEntry.getId(), userEntry.getId()))
						{
							break checkEntry;
						}

						if (firstMatch == null)
						{
							if (!unitEligibilityChecker.isRequiredUnit(catalogQuery, relatedEntry.getCatalogId())) {
								break checkEntry;
							}

							// The first required unit is kept; later entries are checked against its status.
							firstMatch = relatedEntry;

							// In strict mode, the entry that set firstMatch is not itself tested
							// as an optional unit; in fast mode it is tested after the report.
							if (!fastMode) {
								break checkEntry;
							}
							ViewContext.report(MESSAGE);
						}

						// Example: when firstMatch is completed, a related optional unit from a
						// different catalog item than the parent blocks the registration, while
						// one with the parent's catalog id does not.
						if ((unitEligibilityChecker.isOptionalUnit(catalogQuery, relatedEntry.getCatalogId())) && 
								(!StringUtils.equals(parentEntry.getCatalogId(), relatedEntry.getCatalogId())) && ((
										CourseStatus.isCompleted(firstMatch.getCourseType())) || (CourseStatus.isInProgress(firstMatch.getCourseType()))))
						{
							return EnrollmentOutcome.OPTIONAL_UNIT_ALREADY_TAKEN;
						}
					}

					// In fast mode, only the first related entry of the first user entry is
					// examined.
					if (fastMode) {
						break;
					}
				}

				if (fastMode) {
					break;
				}
			}
		}
		return EnrollmentOutcome.VALIDATION_OK_SO_FAR;
	}

	public static void setFastMode(boolean fastMode)
	{
		UnitRegistrationChecks.fastMode = fastMode;
	}

	public static boolean isFastMode()
	{
		return fastMode;
	}

	/**
	 * Strict is defined as not fast; it has no field of its own.
	 */
	public static boolean isStrictMode()
	{
		return !isFastMode();
	}

	static 
	{
		setFastMode(false);
	}
}
