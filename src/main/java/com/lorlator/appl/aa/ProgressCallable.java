package com.lorlator.appl.aa;

import com.lorlator.util.cache.factory.ResultItem;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * A task that reports how far it has come while it runs.
 */
public interface ProgressCallable extends Callable<List<? extends ResultItem>> {

	/** How far the task has come, in percent. */
	int progress();
}
