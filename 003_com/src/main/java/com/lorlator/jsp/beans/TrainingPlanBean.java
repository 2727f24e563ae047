/*
 * Carries one training plan entry as plain text fields, each with a final getter and setter;
 * nothing is parsed, checked or defaulted, so every field stays null until set.
 */
package com.lorlator.jsp.beans;

public class TrainingPlanBean {
    private String courseTitle;
    private String suggestedBy;
    private String comments;
    /**
     * Priority is free text, so ordering or comparing priorities needs whatever reads the bean to
     * interpret the string.
     */
    private String priority;
    /**
     * The completion date is kept in whatever format the setter receives; no date parsing or range
     * check happens here.
     */
    private String completeBy;
    private String learningId;
    private String programSubModuleId;
    /**
     * Accessors are final, so a subclass cannot change how any field is read or stored.
     */
    public final String getLearningId() {
        return learningId;
    }
    public final String getProgramSubModuleId() {
        return programSubModuleId;
    }
    public final String getCourseTitle() {
        return courseTitle;
    }
    public final String getSuggestedBy() {
        return suggestedBy;
    }
    public final String getComments() {
        return comments;
    }
    public final String getPriority() {
        return priority;
    }
    public final String getCompleteBy() {
        return completeBy;
    }
    public final void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }
    public final void setSuggestedBy(String suggestedBy) {
        this.suggestedBy = suggestedBy;
    }
    public final void setComments(String comments) {
        this.comments = comments;
    }
    public final void setPriority(String priority) {
        this.priority = priority;
    }
    public final void setCompleteBy(String completeBy) {
        this.completeBy = completeBy;
    }
    public final void setLearningId(String learningId) {
        this.learningId = learningId;
    }
    public final void setProgramSubModuleId(String programSubModuleId) {
        this.programSubModuleId = programSubModuleId;
    }
}
