/*
 * Pairs a task's frequency and type; both are set once in the constructor and have no setters.
 */
package com.lorlator.schedule;

public class TaskProperty {

  private Frequency frequency;
  private TaskType taskType;
  
	public TaskProperty(Frequency frequency, TaskType taskType) {
		this.frequency = frequency;
		this.taskType = taskType;
	}

	public Frequency getFrequency() {
		return frequency;
	}

	public TaskType getTaskType() {
		return taskType;
	}

}
