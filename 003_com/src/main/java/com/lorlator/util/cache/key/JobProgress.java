package com.lorlator.util.cache.key;

import com.lorlator.hierarchy.Clock;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Aggregated progress statistics over a set of jobs.
 */
public class JobProgress {
  private Set<Job> jobs;
  private int doneCount;
  private int activeCount;
  private long progress;
  private long total;
  private float percent;
  private Timestamp startTime;
  private final boolean single;

  private JobProgress(List<Job> items, boolean single) {
    super();
    // Duplicate jobs in the list count once, so n in computeStats is the number of distinct jobs.
    Set<Job> set = new HashSet<>();
    set.addAll(items);
    this.jobs = set;
    this.doneCount = 0;
    this.activeCount = 0;
    this.progress = 0;
    this.total = 0;
    this.percent = 0;
    this.single = single;
  }

  public static JobProgress ofOne(Job job) {
    JobProgress jp = new JobProgress(Arrays.asList(job), true);
    jp.computeStats();
    return jp;
  }

  public static JobProgress of(List<Job> jobs) {
    JobProgress jp = new JobProgress(jobs, false);
    jp.computeStats();
    return jp;
  }

  /**
   * The number of done jobs.
   * @return The done count.
   */
  public int getDoneCount() {
    return this.doneCount;
  }

  /**
   * The active count, that is, the number of active jobs.
   * @return The active count.
   */
  public int getActiveCount() {
    return this.activeCount;
  }

  /**
   * The number of items not done.
   * @return The remaining number of items to be processed.
   */
  public int remaining() {
    // Based on distinct jobs, matching the set used for the done count.
    return this.jobs.size() - this.getDoneCount();
  }

  /**
   * The current working progress, or the sum of all the contained job progress values.
   * @return The current total progress
   */
  public long getProgress() {
    return this.progress;
  }

  /**
   * The sum of all the contained job totals.
   * @return The total progress.
   */
  public long getTotal() {
    return this.total;
  }

  /**
   * Obtain the approximate completed amount of work for all jobs.
   * @return The approximate percentage completed.
   */
  public float getPercent() {
    return this.percent;
  }

  /**
   * The earliest start time of all the jobs in progress.
   * @return The starting time.
   */
  public Timestamp getStartTime() {
    return this.startTime;
  }

  /**
   * Get a value indicating if some non-zero progress is registered and a start time is set.
   * @return {@code true} if started, {@code false} otherwise.
   */
  public boolean isStarted() {
    return getProgress() > 0 && getStartTime() != null;
  }

  public boolean isAllCompleted() {
    // Compares done jobs against the job count.
    return getDoneCount() == this.jobs.size();
  }

  public long estimateRemainingMillis() {
    if (!isStarted()) {
      // -1 means no estimate: nothing progressed yet or no start time.
      return -1;
    }
    // Elapsed time is truncated to whole seconds, so the estimate is computed in seconds then
    // scaled to millis. Example: 30s elapsed, progress 25 of 100, gives 120s total and 90000 ms
    // remaining.
    long elapsedTime = (Clock.now().getTime() - getStartTime().getTime()) / 1000;
    long totalSecs = Math.round((elapsedTime * getTotal()) / (getProgress() * 1.0d));
    long remaining = totalSecs - elapsedTime;
    if (remaining <= 0) {
      remaining = 0;
    }
    // A full percentage forces zero even if the rate suggests time remains.
    if (getPercent() >= 100) {
      remaining = 0;
    }
    return remaining * 1000;
  }


  private void computeStats() {
    boolean testing = ContentKey.isProduction();
    int n = this.jobs.size();
    for (Job job : this.jobs) {
      // Every started job counts as active, including those already done.
      if (job.getStatus().hasStarted()) {
        this.activeCount++;
        if (job.getStatus().isDone()) {
          this.doneCount++;
        }
      }

      int jobProgress = job.getProgress();
      int jobTotal = job.getTotal();
      if (jobProgress > 0) {
        // Each job adds its own share divided by n, so percent averages jobs rather than weighting
        // by size. A zero total with positive progress gives infinity, which the cap below turns
        // into 100.
        this.percent += ((float)jobProgress) * 100.0f / ((float)jobTotal) / n;
      }
      if (job.getStatus() == JobStatus.IN_PROGRESS) {
        // Keeps the earliest start among in-progress jobs only.
        if (this.startTime == null || this.startTime.compareTo(job.getStartTime()) > 0) {
          this.startTime = job.getStartTime();
        }
      }
      this.progress += jobProgress;
      this.total += jobTotal;
      if (testing && this.single) {
        break;
      }
    }
    // Percent is capped at 100, since per-job progress may exceed its total.
    if (this.percent > 100.0f) {
      this.percent = 100.0f;
    }
  }

}
