package com.lorlator.transaction.jobs;

import com.lorlator.portal.exception.ApiException2;

/**
 * A job of a transaction that runs its portal API calls and is told of the errors they fail with.
 */
public interface ExceptionAwareJob {

	/** Runs the job's calls. */
	void execute() throws ApiException2;

	/** Takes an error the job's run failed with. */
	void handleError(Exception ex);
}
