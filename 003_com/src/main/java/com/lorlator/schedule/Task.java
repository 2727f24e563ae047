package com.lorlator.schedule;

public interface Task {

  /**
   * Execute the task with the given context and property.
   * 
   * @param context the context.
   * @param property the property.
   * @throws Exception
   */
  public void execute(TaskContext context, TaskProperty property) throws Exception;
}
