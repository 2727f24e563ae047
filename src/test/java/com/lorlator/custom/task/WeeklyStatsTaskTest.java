package com.lorlator.custom.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.R.TaskExecutor;
import com.lorlator.config.app.DefaultTasks;
import com.lorlator.core.quartz.TaskEntry;
import com.lorlator.schedule.TaskContext;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The weekly statistics task is listed to run weekly, and a run reaches its class: its static
 * set-up unpacks a string table this build leaves encoded (empty), so the run fails on an error
 * that names the task's class, and the scheduler goes on with the other tasks.
 */
class WeeklyStatsTaskTest {

	@Test
	void theListedWeeklyRunFailsOnTheTaskClassOwnSetUp() {
		// orElseThrow fails the test at once if no task is listed as weeklyStats.
		final TaskEntry entry = DefaultTasks.getInstance().getTasks().stream()
				.filter(task -> task.getTaskName().equals("weeklyStats")).findFirst().orElseThrow();
		// The description is the class name handed to the executor, so it must name
		// WeeklyStatsTask.
		assertEquals(WeeklyStatsTask.class.getName(), entry.getJobDetail().getDescription());

		// Throwable rather than one type, because the first run and later runs in the same JVM
		// fail with different errors.
		final Throwable failure = assertThrows(Throwable.class, () -> new TaskExecutor().execute(new TaskContext(null, null, null),
				entry.getTaskType(), entry.getDisplayFrequency(), "run-1", "weeklyStats", entry.getJobDetail().getDescription()));
		// the first run sees the set-up fail in the class's own initialiser, later ones are told it can't initialise
		final String named = failure instanceof ExceptionInInitializerError
				? Arrays.toString(failure.getCause().getStackTrace()) : failure.getMessage();
		assertTrue(named.contains(WeeklyStatsTask.class.getName()), failure.toString());
	}

	@Test
	void theListedWeeklyRunIsGivenItsFrequency() {
		// Looked up again so this test does not depend on the other one running first.
		final TaskEntry entry = DefaultTasks.getInstance().getTasks().stream()
				.filter(task -> task.getTaskName().equals("weeklyStats")).findFirst().orElseThrow();
		// the job data is what a Quartz run hands the task executor
		assertEquals("WEEKLY", entry.getJobDetail().getJobDataMap().getString("frequency"));
	}
}
