/*
 * Runs one API performance test as a tracked job. The short constructor packs the target URI and
 * input into JSON under a generated id. The JSON constructor reads back the URI and an input name,
 * and builds a fresh statistic from that input's factory. execute clears and enables the
 * statistic's recorder around a single run, then disables it.
 */
package com.lorlator.core.jobs;

import com.google.gson.JsonObject;
import com.lorlator.core.ContextManager;
import com.lorlator.tx.statistics.AbstractAPIStatistic;
import com.lorlator.util.tracking.Job;
import com.lorlator.util.tracking.JobType;

import java.net.URI;
import java.sql.Connection;

public class ApiPerformanceTestTask extends Job {

    final URI uri;
    final AbstractAPIStatistic statistic;
	private final ContextManager context;

	public ApiPerformanceTestTask(ContextManager context, String authUserId, URI uri, CodecInput input) {
		this(context, generateId(context.getInstanceName()), authUserId, CodecRegistry.buildJson(uri, input));
	}

	public ApiPerformanceTestTask(ContextManager context, String id, String authUserCode, JsonObject json) {
		super(id, JobType.API_PERFORMANCE_TESTING, authUserCode, json, false);
		this.context = context;
		this.uri = (URI) CodecRegistry.getUriCodec().read(json);
		// The stored name selects the input whose factory creates a new statistic for this job.
		this.statistic = CodecInput.forName((String) CodecRegistry.getStringCodec().read(json)).get().factory.get();
	}

	@Override
	protected void execute(Connection conn) {
		// Clearing first keeps results from earlier runs out of this run's statistics.
		statistic.getRecorder(context).getStatistics().clear();
		statistic.getRecorder(context).setEnabled(true);

		statistic.run(getRequestorUserId(), context, conn, uri);

		statistic.getRecorder(context).setEnabled(false);
	}

}
