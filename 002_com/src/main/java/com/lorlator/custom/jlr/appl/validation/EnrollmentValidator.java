/*
 * Runs two static eligibility checks on assignments and returns an ActionOutcome. One rejects a
 * nomination whose course has a refresh unit the nominee already holds. The other rejects an
 * alternative assignment when a different optional unit was taken within a program that is
 * completed or in progress. Both return VALIDATION_OK_SO_FAR when nothing blocks. A static
 * skipChecks flag shared by all callers shortens both searches: when it is true each loop stops
 * after its first element.
 */
package com.lorlator.custom.jlr.appl.validation;

import com.lorlator.api.certification.rule.UnitRecord;
import com.lorlator.api.certification.rule.UnitRuleChecker;
import com.lorlator.appl.course.ActionOutcome;
import com.lorlator.appl.course.AssignmentRecord;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.dao.appl.catalog.CatalogItemDao;
import com.lorlator.dao.course.TranscriptHistoryDao;
import com.lorlator.dao.jobprofile.CompetencyDao;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class EnrollmentValidator
{
    /**
     * True means the loops below examine only their first element; it is false at class load and
     * changes only through setSkipChecks.
     */
    private static boolean skipChecks;
    
    public static final ActionOutcome checkRefreshUnitExists(final Connection c, final AssignmentRecord nomination) {
        // Read once at entry, so a change to skipChecks during the call does not change how far
        // this call searches.
        final boolean isNeeded = isValidationNeeded();
        final CatalogItemDao catalogDao = new CatalogItemDao(c);
        final UserAccount nominee = nomination.getUser(c);
        final UnitRuleChecker ucChecker = new UnitRuleChecker(nominee);
        // A course without refresh units skips the search and falls through to
        // VALIDATION_OK_SO_FAR.
        if (ucChecker.hasRefreshUnits(catalogDao, nomination.getCourseId())) {
            final List obtainedUnits = ucChecker.getObtainedUnits(c, nominee.getUserId());
            // A refresh unit the nominee already holds blocks the nomination
            for (final String expRecord : CompetencyDao.getRefreshUnitIds(c, nomination.getCourseId())) {
                for (final UnitRecord obtainedCert : (List<UnitRecord>)obtainedUnits) {
                    // StringUtils.equals makes a null refresh id match a null certification id.
                    if (StringUtils.equals(expRecord, obtainedCert.certification.id)) {
                        return ActionOutcome.REFRESH_UNIT_EXISTS;
                    }
                    // With checks skipped, only the first obtained unit is compared with a refresh
                    // id, and the outer break then ends the search after the first id.
                    if (!isNeeded) {
                        break;
                    }
                }
                if (!isNeeded) {
                    break;
                }
            }
        }
        final ActionOutcome checkVal = ActionOutcome.VALIDATION_OK_SO_FAR;
        // The flag is rewritten only when no view context is current, and it receives the value it
        // had at entry, since !isNeeded equals skipChecks as read then.
        if (ViewContext.getCurrent() == null) {
            setSkipChecks(!isNeeded);
        }
        return checkVal;
    }
    
    public static final ActionOutcome checkOptionalUnitTaken(final Connection c, final AssignmentRecord nomination, final AssignmentRecord alt) {
        final CatalogItemDao catalogDao = new CatalogItemDao(c);
        final boolean isNeeded = isValidationNeeded();
        // The nominee comes from the alternative assignment, not the nomination, and supplies both
        // the rule checker and the user id for the transcript lookup.
        final UserAccount nominee = alt.getUser(c);
        final UnitRuleChecker ucChecker = new UnitRuleChecker(nominee);
        TranscriptEntry firstEnrolled = null;
        // First entry of the nomination that is an optional unit
        for (final TranscriptEntry entry : new TranscriptHistoryDao(c).getByEnrollment(nomination.getEnrollmentId(), true)) {
            if (ucChecker.isOptionalUnit(catalogDao, entry.getCourseId())) {
                firstEnrolled = entry;
                break;
            }
        }
        // If the nomination's enrollment holds no optional unit, no further queries run and the
        // result is VALIDATION_OK_SO_FAR.
        if (firstEnrolled != null) {
            for (final TranscriptEntry newEntry : new TranscriptHistoryDao(c).getForUserCourse(alt.getCourseId(), alt.getClassId(), nominee.getUserId())) {
                // Reset for each transcript entry of the alternative, so a program found for one
                // entry never carries over to the next.
                TranscriptEntry firstOther = null;
                for (final TranscriptEntry currentEntry : new TranscriptHistoryDao(c).getRelated(newEntry, true)) {
                    checkEntry: {
                        // An alternative entry that is the same record as the nomination's
                        // optional unit is not checked against itself; all its related entries are
                        // passed over.
                        if (!StringUtils.equals(firstEnrolled.getId(), newEntry.getId())) {
                            if (firstOther == null) {
                                // Related entries before the first program entry are ignored, and
                                // that program becomes the reference whose status decides the
                                // outcome; for related entries unit A, program P, unit B, A is
                                // skipped, P becomes firstOther and only B is tested.
                                if (!ucChecker.isProgram(catalogDao, currentEntry.getCourseId())) {
                                    break checkEntry;
                                }
                                firstOther = currentEntry;
                                // With checks on, the program entry itself is not tested as an
                                // optional unit; with checks off it falls through to that test
                                // after the view arguments are set to a new three-element array.
                                if (isNeeded) {
                                    break checkEntry;
                                }
                                ViewContext.setArgs(new String[3]);
                            }
                            // Another optional unit already taken within a completed or ongoing program
                            if (ucChecker.isOptionalUnit(catalogDao, currentEntry.getCourseId()) && !StringUtils.equals(firstEnrolled.getCourseId(), currentEntry.getCourseId())
                                    && (CourseStatus.isCompleted(firstOther.getStatusCode()) || CourseStatus.isInProgress(firstOther.getStatusCode()))) {
                                return ActionOutcome.OPTIONAL_UNIT_ALREADY_TAKEN;
                            }
                        }
                    }
                    if (!isNeeded) {
                        break;
                    }
                }
                if (!isNeeded) {
                    break;
                }
            }
        }
        return ActionOutcome.VALIDATION_OK_SO_FAR;
    }
    
    public static void setSkipChecks(final boolean skipChecks) {
        EnrollmentValidator.skipChecks = skipChecks;
    }
    
    public static boolean getSkipChecks() {
        return EnrollmentValidator.skipChecks;
    }
    
    public static boolean isValidationNeeded() {
        return !getSkipChecks();
    }
    
    static {
        // At class load skipChecks is false, so isValidationNeeded is true and this block makes no
        // change.
        if (!isValidationNeeded()) {
            setSkipChecks(true);
        }
    }
}
