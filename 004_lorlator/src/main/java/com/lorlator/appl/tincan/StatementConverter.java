/*
 * Guava Function turning each TincanJsonStatement into a StatementRecord via the StatementFactory,
 * yielding null rather than throwing when conversion fails.
 */
package com.lorlator.appl.tincan;

import com.google.common.base.Function;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.tincan.json.TincanJsonStatement;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;

class StatementConverter implements Function<TincanJsonStatement, StatementRecord> {

	StatementConverter(StatementFactory factory) {
		this.factory = factory;
	}
	
	@Override
	public StatementRecord apply(final TincanJsonStatement incoming) {
		try {
			StatementRecord record = factory.toRecord(incoming, null);
			// Replaces any context that toRecord set with the incoming statement re-serialized as
			// JSON.
			record.setContext(factory.getJsonConverter().toJson(incoming));
			return record;
		} catch (MessageException e) {
			LoggerFactory.getLogger().log(LogLevel.ERROR, StatementConverter.logTag, e);
			// Failed statements become null results, which callers must skip.
			return null;
		}
	}

	final StatementFactory factory;
	private static final String logTag = "".intern();
}
