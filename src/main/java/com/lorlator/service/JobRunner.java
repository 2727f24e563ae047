package com.lorlator.service;

import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.service.job.JobRequest;

import java.io.IOException;

/**
 * The session stream jobs run in: it runs a job, signed as given, and hands the job back with its
 * response set.
 */
public interface JobRunner {

	/**
	 * The result carries the response in its response field; read it after the call.
	 */
	JobRequest run(JobRequest job, ESignatureHelper signature) throws IOException;
}
