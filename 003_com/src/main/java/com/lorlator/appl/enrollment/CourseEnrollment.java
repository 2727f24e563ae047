/*
 * Abstract base for enrollment views: subclasses supply schedule, capacity, state and display text
 * through the abstract getters. This class keeps the language code given at construction, along
 * with a score, max score, attempt count, graded flag and status that callers can change. Its
 * identity methods derive from the learning id and parent id held by LearningObjectData.
 */
package com.lorlator.appl.enrollment;

import com.lorlator.appl.LearningObjectData;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.EntryFilter;
import com.lorlator.appl.course.Schedule;
import com.lorlator.appl.language.LocalizedIdentity;
import com.lorlator.appl.transcript.Identifiable;

import java.sql.Timestamp;

public abstract class CourseEnrollment extends LearningObjectData implements Identifiable, LocalizedIdentity {
    /**
     * Fixed at construction and returned as the language id.
     */
    private final String code;
    /**
     * False until setGraded is called; a subclass may set it in its constructor.
     */
    private boolean graded;
    private int attempts;
    private float maxScore;
    private float score;
    private Schedule status;

    public abstract int getCapacity();

    public abstract Timestamp getCreatedAt();

    public abstract int getEnrolledCount();

    public abstract boolean isGradable();

    public abstract EntryFilter getRegistrationState();

    public abstract boolean isAudit();

    public abstract boolean isLocked();

    public abstract CourseStatus getGradingScheme();

    public abstract Module getMode();

    public abstract String getNote();

    public abstract Timestamp getStartDate();

    public abstract Timestamp getEndDate();

    public abstract String getTimeZoneId();

    public abstract Timestamp getLastUpdated();

    public abstract String getTitle3();

    /** The label the view shows for the enrollment. */
    public abstract String getLabel();

    public abstract String getSubtitle();

    /** The second description line of the enrollment. */
    public abstract String getDescription2();

    /**
     * learningId, title and parentId go to LearningObjectData; code is kept here as the language
     * id.
     */
    public CourseEnrollment(String learningId, String title, String parentId, String code) {
        super(learningId, title, parentId);
        this.code = code;
    }

    public int getAttempts() {
        return this.attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public float getScore() {
        return this.score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getMaxScore() {
        return this.maxScore;
    }

    public void setMaxScore(float maxScore) {
        this.maxScore = maxScore;
    }

    /**
     * Chooses between the two stored scores: true gives the score and false the max score. With
     * score 7.5 and max score 10, pickScore(true) is 7.5 and pickScore(false) is 10. Both are 0
     * until set.
     */
    public float pickScore(boolean markAsCleared) {
        if (markAsCleared) {
            return getScore();
        }
        return getMaxScore();
    }

    @Override
    public String getLanguageId() {
        return this.code;
    }

    public boolean getGraded() {
        return this.graded;
    }

    public void setGraded(boolean graded) {
        this.graded = graded;
    }

    public Schedule getStatus() {
        return this.status;
    }

    public void setStatus(Schedule status) {
        this.status = status;
    }

    /** The id of the enrollment: its learning id. */
    @Override
    public String getId() {
        return getLearningId();
    }

    /**
     * Same value as getId and getLookupKey: all three return the learning id.
     */
    @Override
    public String getCode() {
        return getLearningId();
    }

    /** The code of the item the enrollment belongs to: its parent's id. */
    @Override
    public String getMasterCode() {
        return getParentId();
    }

    @Override
    public String getLookupKey() {
        return getLearningId();
    }
}
