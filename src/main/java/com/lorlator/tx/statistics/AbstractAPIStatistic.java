package com.lorlator.tx.statistics;

import com.lorlator.api.StatisticsBuffer;
import com.lorlator.core.ContextManager;

import java.net.URI;
import java.sql.Connection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A statistic of an API: it runs a call of the API and, while its recorder of the application
 * records, keeps a sample of each run: the address called and the time the call took, in
 * milliseconds.
 */
public abstract class AbstractAPIStatistic implements SingleRecordAPIStatistic {

	/**
	 * Weak keys let the buffer of a discarded application be collected. The synchronized wrapper
	 * lets runs on many threads share the map.
	 */
	private final Map<ContextManager, StatisticsBuffer> recorders = Collections.synchronizedMap(new WeakHashMap<>());

	/** The samples this statistic keeps for the given application, and whether it records them. */
	public StatisticsBuffer getRecorder(ContextManager context) {
		// The synchronized wrapper holds its lock through computeIfAbsent, so concurrent first
		// calls get one buffer.
		return recorders.computeIfAbsent(context, c -> new StatisticsBuffer());
	}

	/** Runs the call as the given user and records its time where the recorder records. */
	public void run(String userId, ContextManager context, Connection connection, URI uri) {
		final long start = System.nanoTime();
		// If the call throws, nothing is recorded.
		call(userId, context, connection, uri);
		final StatisticsBuffer recorder = getRecorder(context);
		if (recorder.isEnabled()) {
			// The division truncates: a call of 2,999,999 ns records as 2 ms.
			recorder.addStatistic(new RecordStatistic(this, uri.toString(), (System.nanoTime() - start) / 1_000_000L));
		}
	}

	/** The call of the API measured. */
	protected abstract void call(String userId, ContextManager context, Connection connection, URI uri);
}
