/*
 * Callable that runs one sync pass by handing a SyncTaskAction to the task runner from the
 * SyncJob's context, with the job's parameter wrapped in an Optional, and returning the runner's
 * result. An ExecutionException is logged with a fixed prefix and turned into FALSE instead of
 * being thrown.
 */
package com.lorlator.appl.enrollment3;

import com.lorlator.util.logging.BaseLogger;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

class SyncTask implements Callable<Boolean> {
	@Override
	public final Boolean call() throws ExecutionException {
		try {
			return SyncJob.getContext(loader).getTaskRunner().run(new SyncTaskAction(this),
					Optional.ofNullable(SyncJob.getParameter(loader)));
		} catch (final ExecutionException e) {
			BaseLogger.getDefaultLogger().error(errorPrefix + e.getMessage());
			return Boolean.FALSE;
		}
	}

	private static final String errorPrefix;
	static {
		char[] data = "".toCharArray();
		for (int i = 0, j = data.length; i < j; ++i) {
			final int key;
			switch (i % 7) {
			case 0:
				key = 101;
				break;
			case 1:
				key = 196;
				break;
			case 2:
				key = 37;
				break;
			case 3:
				key = 45;
				break;
			case 4:
				key = 168;
				break;
			case 5:
				key = 106;
				break;
			default:
				key = 23;
				break;
			}
			// The prefix is built once by XORing each char with 153 and a key that repeats every
			// seven positions.
			data[i] ^= 153 ^ key;
		}
		errorPrefix = new String(data).intern();
	}

	final SyncJob loader;

	final MatchContext session;

	SyncTask(SyncJob source, MatchContext matchContext) {
		loader = source;
		session = matchContext;
	}
}
