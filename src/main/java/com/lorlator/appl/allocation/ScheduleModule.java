/*
 * Declares the schedule page module: a BasicModule built with "schedule" and two false flags.
 */
package com.lorlator.appl.allocation;

/**
 * The schedule page module.
 */
final class ScheduleModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	ScheduleModule() {
		super("schedule", false, false);
	}
}
