/*
 * Holds one course enrollment and its department, schedule, status and instructor, filled in by
 * the constructor. After that, only the drop date, credit flag, flagged mark and linked transcript
 * node can change. Two keys are offered: KEY_FUNCTION joins subject code and section number, while
 * getUniqueKey also prefixes the department code and appends the course number. A static
 * ViewContext array is shared by the whole class rather than held per instance.
 */
package com.lorlator.dao.enrollment2;

import com.google.common.base.Function;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.view.ViewContext;

import org.joda.time.Instant;

public class Enrollment {

    /**
     * Built from subject code and section number only, so enrollments that differ just in
     * department or course number get the same key here but not from getUniqueKey.
     */
    public static final Function<Enrollment, String> KEY_FUNCTION = new KeyFunction();
    private String          campusId;
    private String          termCode;
    private Department      department;
    private String          sectionNumber;
    private String          subjectCode;
    private String          courseNumber;
    private Module   levelType;
    private String          location;
    private String          instructorName;
    private CourseStatus status;
    private boolean         dropped;
    /**
     * Boxed, so it can be null, a third state apart from true and false.
     */
    private Boolean         creditFlag;
    private Instant         startDate;
    private Instant         endDate;
    private Instant         dropDate;
    private Instant         withdrawDate;
    /**
     * Not a constructor argument: every new enrollment starts unflagged until setFlagged is
     * called.
     */
    private boolean flagged = false;

    public Enrollment(final String campusId, final String termCode, final Department department, final String sectionNumber, final String subjectCode, final String courseNumber, final Module levelType,
                      final String location, final String instructorName, final CourseStatus status, final boolean dropped, final Boolean creditFlag,
                      final Instant startDate, final Instant endDate, final Instant dropDate, final Instant withdrawDate) {

        this.campusId = campusId;
        this.termCode = termCode;
        this.department = department;
        this.sectionNumber = sectionNumber;
        this.subjectCode = subjectCode;
        this.courseNumber = courseNumber;
        this.levelType = levelType;
        this.location = location;
        this.instructorName = instructorName;
        this.status = status;
        this.dropped = dropped;
        this.creditFlag = creditFlag;
        this.startDate = startDate;
        this.endDate = endDate;
        this.dropDate = dropDate;
        this.withdrawDate = withdrawDate;
    }

    public String  getCampusId() {
        return this.campusId;
    }

    public String  getTermCode() {
        return this.termCode;
    }

    public Department getDepartment() {
        return this.department;
    }

    public String  getSectionNumber() {
        return this.sectionNumber;
    }

    public String  getSubjectCode() {
        return this.subjectCode;
    }

    public String  getCourseNumber() {
        return this.courseNumber;
    }

    public Module getLevelType() {
        return this.levelType;
    }

    public String  getLocation() {
        return this.location;
    }

    public String  getInstructorName() {
        return this.instructorName;
    }

    public CourseStatus getStatus() {
        return this.status;
    }

    public boolean isDropped() {
        return dropped;
    }

    public Boolean getCreditFlag() {
        return this.creditFlag;
    }

    public Instant getStartDate() {
        return this.startDate;
    }

    public Instant getEndDate() {
        return this.endDate;
    }

    public Instant getDropDate() {
        return this.dropDate;
    }

    public void setDropDate(final Instant dropDate) {
        this.dropDate = dropDate;
    }

    public Instant getWithdrawDate() {
        return this.withdrawDate;
    }

    public void setCreditFlag(final Boolean creditFlag) {
        this.creditFlag = creditFlag;
    }

    public void setFlagged(final boolean flaggedValue) {
        flagged = flaggedValue;
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Stays null until setNode links a transcript node.
     */
    private TranscriptNode node;

    public TranscriptNode getNode() {
        return node;
    }

    public void setNode(final TranscriptNode nodeValue) {
        node = nodeValue;
    }

    public String getUniqueKey() {
        // Parts are joined with no separator, so department code "CS", subject "MATH", section
        // "01" and course "101" give "CSMATH01101", and different splits can yield the same key. A
        // null department throws NullPointerException, while null string fields appear as the text
        // "null".
        return department.getCode() + subjectCode + sectionNumber + courseNumber;
    }

    /**
     * Determine if this record should be inactive/revoked for the provided match context.
     *
     * @param matchContext The context.
     * @return True if flagged for inactive in the given context.
     */
    public boolean isInactiveFor(final MatchContext matchContext) {
        // Both conditions must hold: a DEACTIVATED status counts only when the context enforces
        // deactivation, and a null context throws NullPointerException.
        return matchContext.isDeactivationEnforced() && status == CourseStatus.DEACTIVATED;
    }

    // Shared view contexts for enrollments
    private static ViewContext[] cache;

    /**
     * Replaces the class-wide reference, so the change is seen by every caller of getCache.
     */
    public static void setCache(final ViewContext[] cacheValue) {
        cache = cacheValue;
    }

    public static ViewContext[] getCache() {
        return cache;
    }

    static {
        // Sets the cache to null, the value a static field already holds by default.
        setCache(null);
    }
}
