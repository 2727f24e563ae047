/*
 * Tracks an effective and a pending EnrollmentEntry for one named content item of a Module owner
 * type. Callers pick a version by CourseRevisionCriterion or by latest end date, and ask whether
 * either version's course is available. setEffectiveVersion records the update time and then
 * recomputes the active flag from the new effective entry; setPendingVersion never touches active,
 * so active only reflects the effective version.
 */
package com.lorlator.appl.manager;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.reminder.mail.CourseRevisionCriterion;

import java.sql.Timestamp;

public class ContentRevisionTracker
{
    /**
     * Decides which rule isUpdateNeeded applies: the scheduled rule or the update-time-only rule.
     */
    private Module ownerType;

    private String name;

    private Timestamp updatedAt;

    private boolean active;

    private EnrollmentEntry effectiveVersion;

    private EnrollmentEntry pendingVersion;

    public ContentRevisionTracker(Module ownerType, String name)
    {
        this.name = name;
        this.ownerType = ownerType;
    }

    public String getName()
    {
        return name;
    }

    public Timestamp getUpdatedAt()
    {
        return updatedAt;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setEffectiveVersion(EnrollmentEntry effectiveVersion, Timestamp updatedAt)
    {
        this.effectiveVersion = effectiveVersion;
        // Must be assigned before the next step, because isUpdateNeeded reads updatedAt.
        this.updatedAt = updatedAt;
        // active corresponds to the effectiveVersion
        this.active = isUpdateNeeded(this.effectiveVersion);
    }

    public EnrollmentEntry getEffectiveVersion()
    {
        return effectiveVersion;
    }

    public void setPendingVersion(EnrollmentEntry pendingVersion)
    {
        this.pendingVersion = pendingVersion;
    }

    public EnrollmentEntry getPendingVersion()
    {
        return pendingVersion;
    }

    public EnrollmentEntry getVersionFor(CourseRevisionCriterion criterion)
    {
        // Every criterion other than EFFECTIVE falls through to the later-ending version.
        if (criterion == CourseRevisionCriterion.EFFECTIVE)
        {
            return effectiveVersion;
        }
        return getLatestVersion();
    }

    public EnrollmentEntry getLatestVersion()
    {
        // With both versions set the later end date wins and a tie goes to the effective one; e.g.
        // ends 200 vs 100 gives effective, 100 vs 200 gives pending. A null end date loses to a
        // present one, and two null end dates give pending.
        if (this.effectiveVersion != null && this.pendingVersion != null)
        {
            Timestamp timestamp = this.effectiveVersion.getEndDate();
            Timestamp timestamp1 = this.pendingVersion.getEndDate();
            if (timestamp != null && timestamp1 != null)
            {
                if (timestamp.compareTo(timestamp1) >= 0)
                {
                    return this.effectiveVersion;
                }
                return this.pendingVersion;
            }
            if (timestamp != null)
            {
                return this.effectiveVersion;
            }
            return this.pendingVersion;
        }
        else if (this.effectiveVersion != null)
        {
            return this.effectiveVersion;
        }
        // Null when neither version has been set.
        return pendingVersion;
    }

    public boolean isAvailableFor(CourseRevisionCriterion criterion)
    {
        // An available effective version satisfies any criterion; the pending version counts only
        // for ANY.
        if (this.effectiveVersion != null && CourseStatus.isAvailable(this.effectiveVersion.getCourse()))
        {
            return true;
        }
        if (criterion == CourseRevisionCriterion.ANY &&
            this.pendingVersion != null && CourseStatus.isAvailable(this.pendingVersion.getCourse()))
        {
            return true;
        }
        return false;
    }

    private boolean isUpdateNeeded(EnrollmentEntry entry)
    {
        // Null or online entries never need an update.
        if (entry != null && entry.isOffline())
        {
            if (Module.SCHEDULED != this.ownerType)
            {
                // Owners other than SCHEDULED need an update only when no update time was
                // recorded.
                return updatedAt == null;
            }
            if (entry.getStartDate() != null && updatedAt != null)
            {
                // start date on or after the last update
                return entry.getStartDate().getTime() >= updatedAt.getTime();
            }
            // no start date or no last update time, so always needs an update
            return true;
        }
        return false;
    }
}
