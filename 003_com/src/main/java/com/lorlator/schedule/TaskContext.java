package com.lorlator.schedule;

import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.core.ContextManager;
import com.lorlator.util.EKPDate;
import com.lorlator.util.logging.BaseLogger;

import java.util.Calendar;

/**
 * Context used to control the execution of a standard task.
 */
public class TaskContext {

  public final ContextManager contextManager;
  public final BaseLogger logger;
  public final AccessChecker logicalDomain;
  
  private static int[] guard;
  
  public TaskContext(ContextManager contextManager, BaseLogger logger, AccessChecker logicalDomain) {
    this.contextManager = contextManager;
    this.logger = logger;
    this.logicalDomain = logicalDomain;
  }

  public ContextManager getContextManager() {
    return contextManager;
  }
  
  public BaseLogger getLogger() {
    return this.logger;
  }

  /**
   * Get the time of start of today (midnight).
   * @return the time of start of today.
   */
  public long getStartOfToday() {
    Calendar today = Calendar.getInstance();
    EKPDate.setToStartOfDay(today);
    return today.getTimeInMillis();
  }
  
  /**
   * Get N days later.
   * @param numOfDays number of the days.
   * @return a millisecond representation of the Nth day later at the end of day.
   */
  public long getEndOfNDaysLater(int numOfDays) {
    return EKPDate.getTargetEndOfDayTimeInMillis(numOfDays);
  }
  
  /**
   * Get the time of end of today (midnight).
   * @return the time of end of today.
   */
  public long getEndOfToday() {
    return getEndOfNDaysLater(0);
  }
  
  @Deprecated
  public long getTimeNow() {
    return EKPDate.now().getTime();
  }

  /**
   * @return the logicalDomain
   */
  public AccessChecker getLogicalDomain() {
    return logicalDomain;
  }
  
  static {
    if (getGuard() != null)
      setGuard(new int[3]);
  }

  /**
   * @param guard the guard to set
   */
  public static void setGuard(int[] guard) {
    TaskContext.guard = guard;
  }

  /**
   * @return the guard
   */
  public static int[] getGuard() {
    return guard;
  }
}
