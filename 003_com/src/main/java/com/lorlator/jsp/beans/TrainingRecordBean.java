/*
 * Describes a single training record as text fields plus one boolean, each with a final getter and
 * setter. The fields are also public, so code can read or write them directly and bypass the
 * accessors, and both routes reach the same storage. No method validates or converts a value, and
 * every string starts as null.
 */
package com.lorlator.jsp.beans;

public class TrainingRecordBean {

  /**
   * Because the fields are public, renaming or retyping one affects direct field users as well as
   * callers of the matching getter and setter.
   */
  public String learningId;
  public String title; //Title
  public String learningType; //Learning Type
  public String transcriptId; //Transcript Id
  public String sessionId; //Session Id
  /**
   * The only non-string field; as a primitive boolean it defaults to false rather than null, so an
   * unset record reads as not standalone.
   */
  public boolean standaloneModule;
  public String creditTranscriptLink;
  /**
   * Scores stay as text with no numeric conversion, so comparing assessmentScore, highestScore or
   * score needs a parse by whoever reads them.
   */
  public String assessmentScore;
  public String curriculumTranscriptLink;
  public String highestScore;
  /**
   * Kept as a string rather than a boolean, so any value the setter receives, null included, is
   * stored unchanged.
   */
  public String allowReopen;
  public String status; //Status
  public String score;
  /**
   * Date range, time zone and hours are separate strings; nothing here combines them or checks
   * that they agree.
   */
  public String dateRange;
  public String timeZone;
  public String hours;
  /**
   * The ext-prefixed fields are independent of the rest; setting them does not clear or alter
   * title, status or any other value.
   */
  public String extRecordId;
  public String extRecordLearningProgramModule;
  public String extRecordStartDate;
  public String extRecordTrainingHours;
  public final String getLearningId() {
      return learningId;
  }
  public final void setLearningId(final String learningId) {
      this.learningId = learningId;
  }
  public final String getTitle() {
      return title;
  }
  public final void setTitle(final String title) {
      this.title = title;
  }
  public final String getLearningType() {
      return learningType;
  }
  public final void setLearningType(final String learningType) {
      this.learningType = learningType;
  }
  public final String getTranscriptId() {
      return transcriptId;
  }
  public final void setTranscriptId(final String transcriptId) {
      this.transcriptId = transcriptId;
  }
  public final String getSessionId() {
      return sessionId;
  }
  public final void setSessionId(final String sessionId) {
      this.sessionId = sessionId;
  }
  /**
   * Uses a get prefix rather than is; JavaBeans introspection accepts either for a boolean
   * property, so a property lookup of standaloneModule still reaches this method.
   */
  public final boolean getStandaloneModule() {
      return standaloneModule;
  }
  public final void setStandaloneModule(final boolean standaloneModule) {
      this.standaloneModule = standaloneModule;
  }
  public final String getCreditTranscriptLink() {
      return creditTranscriptLink;
  }
  public final void setCreditTranscriptLink(final String creditTranscriptLink) {
      this.creditTranscriptLink = creditTranscriptLink;
  }
  public final String getAssessmentScore() {
      return assessmentScore;
  }
  public final void setAssessmentScore(final String assessmentScore) {
      this.assessmentScore = assessmentScore;
  }
  public final String getCurriculumTranscriptLink() {
      return curriculumTranscriptLink;
  }
  public final void setCurriculumTranscriptLink(
          final String curriculumTranscriptLink) {
      this.curriculumTranscriptLink = curriculumTranscriptLink;
  }
  public final String getHighestScore() {
      return highestScore;
  }
  public final void setHighestScore(final String highestScore) {
      this.highestScore = highestScore;
  }
  public final String getAllowReopen() {
      return allowReopen;
  }
  public final void setAllowReopen(final String allowReopen) {
      this.allowReopen = allowReopen;
  }
  public final String getStatus() {
      return status;
  }
  public final void setStatus(final String status) {
      this.status = status;
  }
  public final String getScore() {
      return score;
  }
  public final void setScore(final String score) {
      this.score = score;
  }
  public final String getDateRange() {
      return dateRange;
  }
  public final void setDateRange(final String dateRange) {
      this.dateRange = dateRange;
  }
  public final String getTimeZone() {
      return timeZone;
  }
  public final void setTimeZone(final String timeZone) {
      this.timeZone = timeZone;
  }
  public final String getHours() {
      return hours;
  }
  public final void setHours(final String hours) {
      this.hours = hours;
  }
  public final String getExtRecordId() {
      return extRecordId;
  }
  public final void setExtRecordId(final String extRecordId) {
      this.extRecordId = extRecordId;
  }
  public final String getExtRecordLearningProgramModule() {
      return extRecordLearningProgramModule;
  }
  public final void setExtRecordLearningProgramModule(
          final String extRecordLearningProgramModule) {
      this.extRecordLearningProgramModule = extRecordLearningProgramModule;
  }
  public final String getExtRecordStartDate() {
      return extRecordStartDate;
  }
  public final void setExtRecordStartDate(final String extRecordStartDate) {
      this.extRecordStartDate = extRecordStartDate;
  }
  public final String getExtRecordTrainingHours() {
      return extRecordTrainingHours;
  }
  public final void setExtRecordTrainingHours(
          final String extRecordTrainingHours) {
      this.extRecordTrainingHours = extRecordTrainingHours;
  }
}
