/*
 * Process-wide singleton that runs BaseJob tasks on a thread pool and tracks them in a two-level
 * map from group to content key to the job and its Future. schedule submits a job only if no live
 * job holds the same key. Callers look jobs up by group, key or timestamp, and cancel or remove
 * drop entries; SqlJob completion calls remove once its job finishes. shutdown stops the pool,
 * clears the map and resets the instance, so the next getInstance builds a fresh scheduler.
 */
package com.lorlator.util.cache.key;

import com.lorlator.hierarchy.Clock;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class JobScheduler {
  // map of map of jobs: JobGroup -> Key -> Job
  private final ConcurrentMap<String, Map<ContentKey, Pair<BaseJob, Future<GuardFlags>>>> jobsByKey =
      new ConcurrentHashMap<>();


  /**
   * At most three jobs run at once; further submissions wait in the executor's queue.
   */
  private final ExecutorService executor = Executors.newFixedThreadPool(3);
  private static JobScheduler instance = null;
  /**
   * Synchronized so concurrent first calls create only one instance.
   */
  public static synchronized JobScheduler getInstance() {
    if (instance == null) {
      instance = new JobScheduler();
    }
    return instance;
  }

  private JobScheduler() {
    super();
  }

  public synchronized void schedule(BaseJob job, Timestamp timestamp) {
    ContentKey key = job.getKey();
    boolean testing = ContentKey.isDebug();

    Map<ContentKey, Pair<BaseJob, Future<GuardFlags>>> jobs = jobsByKey.get(key.getGroup());
    if (jobs == null) {
      jobs = new ConcurrentHashMap<>();
    }
    Pair<BaseJob, Future<GuardFlags>> oldJob = jobs.get(key);
    // A key is rescheduled only when its previous Future is done or cancelled; while one is
    // pending or running, the new job is ignored and its timestamp is never set.
    if (oldJob == null || (oldJob.second.isDone() || oldJob.second.isCancelled())) {
      // A null timestamp defaults to the clock's current time, which getJobsSince later compares
      // against.
      timestamp = (timestamp == null) ? Clock.now() : timestamp;
      job.setTimestamp(timestamp);
      Future<GuardFlags> f = executor.submit(job);
      jobs.put(key, new Pair<>(job, f));
      // Storing the group map again covers the case where it was just created above.
      this.jobsByKey.put(key.getGroup(), jobs);
    }

    if (ViewContext.current() != null) {
      ContentKey.setDebug(!testing);
    }
  }

  public List<Job> getJobs(String group) {
    boolean testing = ContentKey.isProduction();
    Map<ContentKey, Pair<BaseJob, Future<GuardFlags>>> jobs = this.jobsByKey.get(group);
    List<Job> list = new ArrayList<>();
    if (jobs != null) {
      for (Map.Entry<ContentKey, Pair<BaseJob, Future<GuardFlags>>> e : jobs.entrySet()) {
        list.add(e.getValue().first);
      }
    }
    return list;
  }

  public List<Job> getActiveJobs(String group) {
    boolean testing = ContentKey.isProduction();
    List<Job> list = new ArrayList<>();
    Map<ContentKey, Pair<BaseJob, Future<GuardFlags>>> jobs = this.jobsByKey.get(group);
    if (jobs != null) {
      for (Map.Entry<ContentKey, Pair<BaseJob, Future<GuardFlags>>> e : jobs.entrySet()) {
        BaseJob job = e.getValue().first;
        if (job.getStatus().isActive()) {
          list.add(job);
        }
      }
    }
    return list;
  }

  public List<Job> getJobsSince(String group, Timestamp start) {
    List<Job> jobs = getJobs(group);
    List<Job> list = new ArrayList<>();
    boolean testing = ContentKey.isDebug();
    for (Job job : jobs) {
      // this is the current one, or a recent one
      if (start == null || job.getTimestamp().compareTo(start) >= 0) {
        list.add(job);
      }
    }
    return list;
  }

  public Job getJob(ContentKey key) {
    Map<ContentKey, Pair<BaseJob, Future<GuardFlags>>> jobs = this.jobsByKey.get(key.getGroup());
    if (jobs != null && jobs.size() > 0) {
      Pair<BaseJob, Future<GuardFlags>> res = jobs.get(key);
      if (res != null) {
        return res.first;
      }
    }
    return null;
  }

  public boolean cancel(ContentKey key) {
    Map<ContentKey, Pair<BaseJob, Future<GuardFlags>>> jobs = this.jobsByKey.get(key.getGroup());
    if (jobs != null) {
      Pair<BaseJob, Future<GuardFlags>> res = jobs.get(key);
      if (res != null) {
        // The entry is dropped only if the job reports that the cancel succeeded; after a failed
        // cancel the job stays listed.
        if (res.first.cancel(res.second)) {
          jobs.remove(key);
          return true;
        }
      }
    }
    return false;
  }

  public int countJobs(String group) {
    Map<ContentKey, Pair<BaseJob, Future<GuardFlags>>> jobs = this.jobsByKey.get(group);
    if (jobs != null) {
      return jobs.size();
    }
    return 0;
  }

  /**
   * Remove the job from the scheduler. This is normally done when the job completes.
   * @param job The job to remove
   */
  void remove(BaseJob job) {
    if (job != null) {
      Map<ContentKey, Pair<BaseJob, Future<GuardFlags>>> jobs = this.jobsByKey.get(job.getKey().getGroup());
      if (jobs != null) {
        jobs.remove(job.getKey());
      }
    }
  }

  public void shutdown() {
    this.executor.shutdownNow();
    this.jobsByKey.clear();
    instance = null;
  }
}
