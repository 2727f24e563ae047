package com.lorlator.util.command;

/**
 * The state of a CommandQueue at one moment: commands running, run and failed.
 */
public final class CommandQueueStatus {

	/**
	 * Fixed at construction; toString is the only way the values are read.
	 */
	private final int running;
	private final long completed;
	private final long failed;

	public CommandQueueStatus(final int running, final long completed, final long failed) {
		this.running = running;
		this.completed = completed;
		this.failed = failed;
	}

	@Override
	public String toString() {
		return "running " + running + ", completed " + completed + ", failed " + failed;
	}
}
