package com.lorlator.util.cache.factory;

import com.lorlator.util.tracking.JobType;

import java.sql.Connection;
import java.util.Date;
import java.util.UUID;

/**
 * A background job as the task managers keep it: who asked for it, its kind and description, the
 * id it runs under and when it started and ended.
 */
public abstract class Clock implements TaskInfo {

   /**
    * A random id for each instance, so a job built again gets a different id.
    */
   private final String taskId = UUID.randomUUID().toString();
   private final String requestorUserId;
   private final JobType type;
   private final String description;
   /**
    * Null until set. The dates are kept as given, not copied, so a caller changing the Date
    * changes the job's times.
    */
   private Date startTime;
   private Date endTime;

   protected Clock(String requestorUserId, JobType type, String description) {
      this.requestorUserId = requestorUserId;
      this.type = type;
      this.description = description;
   }

   /** Does the work of the job on the given connection. */
   protected abstract void execute(Connection connection) throws Exception;

   @Override
   public String getTaskId() {
      return taskId;
   }

   public String getRequestorUserId() {
      return requestorUserId;
   }

   public JobType getType() {
      return type;
   }

   public String getDescription() {
      return description;
   }

   public Date getStartTime() {
      return startTime;
   }

   public void setStartTime(Date startTime) {
      this.startTime = startTime;
   }

   @Override
   public Date getEndTime() {
      return endTime;
   }

   public void setEndTime(Date endTime) {
      this.endTime = endTime;
   }
}
