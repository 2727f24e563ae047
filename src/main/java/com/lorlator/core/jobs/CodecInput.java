package com.lorlator.core.jobs;

import com.lorlator.tx.statistics.AbstractAPIStatistic;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * A statistic an API performance test can run, known by its name (the name goes into the job's
 * data), with the factory of the statistic. Each one made is found again by its name.
 */
public class CodecInput extends JobSource {

	private static final Map<String, CodecInput> INPUTS = new ConcurrentHashMap<>();

	final Supplier<AbstractAPIStatistic> factory;

	public CodecInput(String name, Supplier<AbstractAPIStatistic> factory) {
		super(name);
		this.factory = factory;
		// Registers itself on construction. A later input with the same name replaces the earlier
		// one in the lookup.
		INPUTS.put(name, this);
	}

	/** The input of the given name, where one was made. */
	static Optional<CodecInput> forName(String name) {
		// A null name gives empty, since ConcurrentHashMap rejects null keys.
		return Optional.ofNullable(name == null ? null : INPUTS.get(name));
	}
}
