package com.lorlator.schedule;

import java.text.ParseException;
import java.util.concurrent.ThreadLocalRandom;

import org.quartz.CronTrigger;
import org.quartz.TriggerKey;
import org.quartz.impl.triggers.CronTriggerImpl;

/**
 * The triggers of scheduled tasks: a task's trigger is named after the task and grouped under the
 * frequency the scheduler runs it at.
 */
public final class Triggers {

	private Triggers() {
	}

	/** The key of the trigger that runs the task. */
	public static TriggerKey getKey(final TaskDetail task) {
		// Tasks of the same name under different frequencies get distinct keys.
		return new TriggerKey(task.getTaskName(), String.valueOf(task.getQuartzFrequency()));
	}

	/**
	 * Fires once an hour, at a minute drawn at random when the trigger is made, so that the hourly
	 * tasks of several installations do not all start at the same time.
	 */
	public static final class RandomHourlyTrigger extends CronTriggerImpl {

		private static final long serialVersionUID = 1L;

		public RandomHourlyTrigger() {
			// nextInt(60) gives 0 to 59, every valid cron minute. For example, 17 gives "0 17 * *
			// * ?", which fires at second 0 of minute 17 each hour.
			final int minute = ThreadLocalRandom.current().nextInt(60);
			try {
				setCronExpression("0 " + minute + " * * * ?");
			} catch (final ParseException e) {
				// ParseException is checked, so it is rethrown unchecked.
				throw new IllegalStateException(e);
			}
			// Firings missed while the scheduler was down are skipped; the next one comes on
			// schedule.
			setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING);
		}
	}
}
