/*
 * Wraps a section and one of its course items as a CourseEnrollment. Identity and language go to
 * the base class, and the label, locked flag and capacity are fixed at construction. Start date,
 * title and enrolled count are read from the stored item. Many other getters return fixed answers:
 * null end date, notes and timestamps, CLOSED registration, gradable and not audit.
 */
package com.lorlator.appl.enrollment;

import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.AllocationItem;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.EntryFilter;

import java.sql.Timestamp;
import java.util.TimeZone;

public class CompletionState extends CourseEnrollment {
    private final int capacity;
    private final CourseItem enrollment;
    private final String label;
    private final boolean locked;
    private final Enrollment section;

    /**
     * The section's course id becomes the parent id and language becomes the language id;
     * subjectId becomes the label, empty the locked flag and maxCount the capacity. For SESSION
     * sections the enrollment must be a CourseSession, and for any other module an AllocationItem,
     * or the cast throws ClassCastException. graded is then true for a session with max credits
     * above 0, for example 3, and for any other item when it is archived.
     */
    public CompletionState(Enrollment section, CourseItem enrollment, String subjectId, boolean empty, String language, int maxCount) {
        super(section.getId(), section.getTitle(), section.getCourseId(), language);
        this.section = section;
        this.enrollment = enrollment;
        this.label = subjectId;
        // session modules carry a session item, all others an allocation item
        setGraded((section.getModule() == Module.SESSION ? 1 : 0) != 0 ? ((CourseSession) enrollment).getMaxCredits() > 0 : ((AllocationItem) enrollment).isArchived());
        this.locked = empty;
        this.capacity = maxCount;
    }

    public Enrollment getSection() {
        return this.section;
    }

    public CourseItem getEnrollment() {
        return this.enrollment;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getDescription2() {
        return null;
    }

    @Override
    public Module getMode() {
        return this.section.getModule();
    }

    @Override
    public Timestamp getStartDate() {
        if (this.enrollment != null) {
            return this.enrollment.getStartDate();
        }
        return null;
    }

    @Override
    public String getTimeZoneId() {
        TimeZone tz = this.enrollment.getTimeZone();
        if (tz != null) {
            return tz.getID();
        }
        return null;
    }

    @Override
    public boolean isLocked() {
        return this.locked;
    }

    @Override
    public CourseStatus getGradingScheme() {
        return null;
    }

    @Override
    public EntryFilter getRegistrationState() {
        // Registration is reported as closed whatever the section or item holds.
        return EntryFilter.CLOSED;
    }

    @Override
    public int getEnrolledCount() {
        if (this.enrollment != null) {
            return this.enrollment.getEnrolledCount();
        }
        return 0;
    }

    @Override
    public String getTitle3() {
        if (this.enrollment != null) {
            return this.enrollment.getTitle();
        }
        return null;
    }

    @Override
    public Timestamp getEndDate() {
        return null;
    }

    @Override
    public boolean isAudit() {
        return false;
    }

    @Override
    public boolean isGradable() {
        // Always true, independent of the graded flag set in the constructor.
        return true;
    }

    @Override
    public String getNote() {
        return null;
    }

    @Override
    public Timestamp getCreatedAt() {
        return null;
    }

    @Override
    public int getCapacity() {
        return this.capacity;
    }

    @Override
    public Timestamp getLastUpdated() {
        return null;
    }
}
