package com.lorlator.net;

import com.lorlator.servlet.HttpInvocationContext;

/**
 * Serves the content of an HTTP call, as a job of the application's job runner.
 */
public interface ContentServiceHandler {

	/** @param jobRunnerIdentifier the id of the job that serves the call */
	void service(HttpInvocationContext httpInvocationContext, String jobRunnerIdentifier);
}
