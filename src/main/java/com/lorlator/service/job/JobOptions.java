package com.lorlator.service.job;

import com.lorlator.core.delivery.mode.SendMode;

/**
 * The options of a stream job: whether it runs in the background, and how its content is delivered.
 */
public final class JobOptions {

	/**
	 * Both fields are final, so options cannot be reassigned after construction.
	 */
	public final boolean background;
	public final SendMode sendMode;

	public JobOptions(final boolean background, final SendMode sendMode) {
		this.background = background;
		this.sendMode = sendMode;
	}
}
