/*
 * Runs a CheckAction inside the runner's transaction runner, passing the runner's session wrapped
 * in Optional.ofNullable so a null session is allowed. An ExecutionException is logged and turned
 * into FALSE; other runtime exceptions propagate out of call.
 */
package com.lorlator.appl.progress;

import com.lorlator.util.logging.LoggerFactory;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

class PermissionCheckTask implements Callable<Boolean> {
	final ProgressContext context;
	final ValueComparator runner;
	
	private static final String separator;

	// decodes the obfuscated literal
	static {
		char[] chars = "".toCharArray();
		int[] keys = {211, 149, 113, 52, 5, 77, 217};
		for (int index = 0; index < chars.length; index++) {
			chars[index] = (char) (chars[index] ^ (225 ^ keys[index % 7]));
		}
		separator = new String(chars).intern();
	}

	PermissionCheckTask(ValueComparator runnerArg, ProgressContext requestArg) {
		runner = runnerArg;
		context = requestArg;
	}

	@Override
	public final Boolean call() throws ExecutionException {
		try {
			return ValueComparator.getContext(runner).getTransactionRunner()
					.execute(new CheckAction(this),
							Optional.ofNullable(ValueComparator.getSession(runner)));
		} catch (ExecutionException x) {
			// The logged line is the fixed prefix followed by the exception message.
			LoggerFactory.getLogger().error(separator
					+ x.getMessage());
		}
		return Boolean.FALSE;
	}
}
