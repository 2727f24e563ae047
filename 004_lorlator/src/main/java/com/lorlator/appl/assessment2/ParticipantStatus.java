/*
 * Holds one reviewer's part in a review: who they are, their role, where their review stands, its
 * due date, score, comment and feedback. The static factory reads two ReviewConfig flags to pick
 * the starting status, and setters fill in everything else afterwards.
 */
package com.lorlator.appl.assessment2;

import java.sql.Timestamp;

public class ParticipantStatus
{
    private String reviewerId;
    private ReviewerRole role;
    private String reviewerName;
    private ReviewStatus status;
    private Timestamp dueDate;
    private float score;
    private String comment;
    private String feedback;
    /**
     * No setter is declared here; because the field is protected, only subclasses or classes in
     * this package can write it, and it starts false.
     */
    protected boolean selected;
    
    /**
     * The config is dereferenced on every path, so it must not be null. A non-PRIMARY role with
     * reviewers selected starts as WAITING_SELECTION, and PRIMARY with rated set starts as
     * WAITING_RATING_CONTROL. PRIMARY on an unrated review, or any other role when reviewers
     * aren't selected, starts as NOT_STARTED.
     */
    public static ParticipantStatus createParticipant(final ReviewConfig config, final ReviewerRole role) {
        final ParticipantStatus p = new ParticipantStatus();
        if (role != ReviewerRole.PRIMARY && config.isReviewersSelected()) {
            p.setStatus(ReviewStatus.WAITING_SELECTION);
        }
        else if (role == ReviewerRole.PRIMARY && config.isRated()) {
            p.setStatus(ReviewStatus.WAITING_RATING_CONTROL);
        }
        else {
            p.setStatus(ReviewStatus.NOT_STARTED);
        }
        p.setRole(role);
        return p;
    }
    
    public void setReviewerId(final String revieweeId) {
        this.reviewerId = revieweeId;
    }
    
    public void setReviewerName(final String revieweeName) {
        this.reviewerName = revieweeName;
    }
    
    public String getReviewerName() {
        return this.reviewerName;
    }
    
    public String getReviewerId() {
        return this.reviewerId;
    }
    
    public String getFeedback() {
        return this.feedback;
    }
    
    public ReviewerRole getRole() {
        return this.role;
    }
    
    public void setRole(final ReviewerRole role) {
        this.role = role;
    }
    
    public ReviewStatus getStatus() {
        return this.status;
    }
    
    public void setStatus(final ReviewStatus status) {
        this.status = status;
    }
    
    public Timestamp getDueDate() {
        return this.dueDate;
    }
    
    public void setDueDate(final Timestamp dueDate) {
        this.dueDate = dueDate;
    }
    
    public float getScore() {
        return this.score;
    }
    
    public void setScore(final float score) {
        this.score = score;
    }
    
    public String getComment() {
        return this.comment;
    }
    
    public void setComment(final String comment) {
        this.comment = comment;
    }
    
    public void setFeedback(final String feedback) {
        this.feedback = feedback;
    }
    
    public boolean isSelected() {
        return this.selected;
    }
}
