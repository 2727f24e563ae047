/*
 * Carries one scheduler message: a task name, an optional log entry, a job state, a new frequency
 * and an action of one of two kinds. The two static factories differ only in which action field
 * they fill, leaving the other null. Setters then allow changing every field except the event-kind
 * action.
 */
package com.lorlator.schedule;

import com.lorlator.core.support.dialect.TaskEvents;

public class TaskSchedulerMessageBody {

  /**
   * Each factory sets one of these two action fields and leaves the other null, so readers must
   * check which one is present.
   */
  private TaskScheduler.TaskSchedulerMessageAction actionType;
  private TaskEvents quartzActionType;
  private String taskName;
  private SimpleRecorder.Log logContent;
  private JobState jobState;
  private Frequency newFrequency;

  /**
   * Builds a body for a scheduler action, leaving quartzActionType null; no argument is checked,
   * so any may be null.
   */
  public static TaskSchedulerMessageBody create(TaskScheduler.TaskSchedulerMessageAction actionType, String taskName,
      SimpleRecorder.Log logContent, JobState jobState, Frequency newFrequency) {
    TaskSchedulerMessageBody mbody = new TaskSchedulerMessageBody();
    mbody.actionType = actionType;
    mbody.taskName = taskName;
    mbody.logContent = logContent;
    mbody.jobState = jobState;
    mbody.newFrequency = newFrequency;
    return mbody;
  }
  
  /**
   * Builds a body for a task event; actionType stays null until setActionType is called.
   */
  public static TaskSchedulerMessageBody create(TaskEvents quartzActionType, String taskName,
      SimpleRecorder.Log logContent, JobState jobState, Frequency newFrequency) {
    TaskSchedulerMessageBody mbody = new TaskSchedulerMessageBody();
    mbody.quartzActionType = quartzActionType;
    mbody.taskName = taskName;
    mbody.logContent = logContent;
    mbody.jobState = jobState;
    mbody.newFrequency = newFrequency;
    return mbody;
  }

  public TaskScheduler.TaskSchedulerMessageAction getActionType() {
    return actionType;
  }
  
  public void setActionType(TaskScheduler.TaskSchedulerMessageAction actionType) {
    this.actionType = actionType;
  }
  
  /**
   * This field has no setter, so only the event factory can give it a value.
   */
  public TaskEvents getQuartzActionType() {
    return quartzActionType;
  }

  public String getTaskName() {
    return taskName;
  }

  public void setTaskName(String taskName) {
    this.taskName = taskName;
  }

  public SimpleRecorder.Log getLogContent() {
    return logContent;
  }

  public void setLogContent(SimpleRecorder.Log logContent) {
    this.logContent = logContent;
  }

  public JobState getJobState() {
    return jobState;
  }

  public void setJobState(JobState jobState) {
    this.jobState = jobState;
  }

  public Frequency getNewFrequency() {
    return newFrequency;
  }

  public void setNewFrequency(Frequency newFrequency) {
    this.newFrequency = newFrequency;
  }

}
