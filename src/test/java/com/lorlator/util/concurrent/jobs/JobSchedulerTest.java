/*
 * Submits Job instances to the JobScheduler singleton, each keyed by a course id and key, with
 * submission timestamps. Jobs made to wait block on a latch that is released, and the scheduler
 * shut down, after each test. The first test checks that a second job with the same key is not
 * taken while the first runs, that cancelling frees the key, and that once a job has finished, a
 * new one with that key is accepted. The second test checks listing by course, by time and by
 * status.
 */
package com.lorlator.util.concurrent.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.util.cache.key.JobStatus;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class JobSchedulerTest {

	private final JobScheduler scheduler = JobScheduler.getInstance();
	/**
	 * JUnit creates a new test instance for each test by default, so every test gets its own
	 * latch.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	/** A job that runs until released, or ends at once when told to. */
	private class Job extends LimitRule {
		private final boolean waits;

		Job(String courseId, String courseKey, boolean waits) {
			// The key comes from the CourseUserMatcher built from the course id and key, so two
			// jobs with equal arguments share a key.
			super(new CourseUserMatcher(courseId, courseKey), 1);
			this.waits = waits;
		}

		public DECODED_CACHE call() throws Exception {
			if (waits)
				release.await();
			// The status is set before returning, which is what awaitDone polls for.
			setStatus(JobStatus.COMPLETED);
			return new DECODED_CACHE();
		}
	}

	@AfterEach
	void stop() {
		// Released before shutdown so that any waiting job can end.
		release.countDown();
		scheduler.shutdown();
	}

	private static void awaitDone(Job job) throws InterruptedException {
		// Polls every 10 ms up to 500 times, about five seconds, and returns without failing if
		// the job never completes.
		for (int i = 0; i < 500 && job.getStatus() != JobStatus.COMPLETED; i++)
			Thread.sleep(10);
	}

	@Test
	void aKeyIsTakenAgainOnlyOnceItsJobHasEndedOrBeenCancelled() throws Exception {
		Job first = new Job("c1", "k", true);
		scheduler.submit(first, new Timestamp(1000));
		// Same course and key while the first job is still waiting: getJob still returns the first
		// job, and the course counts one job.
		scheduler.submit(new Job("c1", "k", true), new Timestamp(2000));
		assertSame(first, scheduler.getJob(first.getKey()));
		assertEquals(1, scheduler.countJobs("c1"));

		// Cancelling removes the job, so its key is free again.
		assertTrue(scheduler.cancel(first.getKey()));
		assertNull(scheduler.getJob(first.getKey()));

		Job second = new Job("c1", "k", false);
		scheduler.submit(second, new Timestamp(3000));
		awaitDone(second);
		Job third = new Job("c1", "k", false);
		// the ended job's future may take a moment to report done
		for (int i = 0; i < 500 && scheduler.getJob(third.getKey()) != third; i++) {
			// Submitting again each round until the scheduler holds this job.
			scheduler.submit(third, new Timestamp(4000));
			Thread.sleep(10);
		}
		assertSame(third, scheduler.getJob(third.getKey()));
	}

	@Test
	void listsJobsOfACourseByTimeAndByStatus() throws Exception {
		Job running = new Job("c2", "a", true);
		Job ended = new Job("c2", "b", false);
		scheduler.submit(running, new Timestamp(1000));
		scheduler.submit(ended, new Timestamp(2000));
		scheduler.submit(new Job("c3", "a", true), new Timestamp(3000));
		awaitDone(ended);

		// A since-time of 2000 includes the job submitted at 2000 but not the one at 1000; the c3
		// job is never listed for c2.
		assertEquals(Arrays.asList(ended), scheduler.getJobsSince("c2", new Timestamp(2000)));
		assertEquals(2, scheduler.getJobsSince("c2", null).size());
		// Only the job still waiting on the latch is active.
		assertEquals(Arrays.asList(running), scheduler.getActiveJobs("c2"));
		assertEquals(2, scheduler.countJobs("c2"));
		assertEquals(0, scheduler.countJobs("none"));
	}
}
