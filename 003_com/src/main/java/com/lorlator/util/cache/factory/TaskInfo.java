/*
 * Read-only view of a task's id and end time.
 */
package com.lorlator.util.cache.factory;

import java.util.Date;

public interface TaskInfo {

   String getTaskId();

   Date getEndTime();
}
