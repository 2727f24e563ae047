package com.lorlator.core.jobs;

/**
 * What a job was made from, known by its name; the name goes into the job's data.
 */
public class JobSource {

	final String name;

	public JobSource(String name) {
		// The name may be null here, but CodecInput registers by name and does not accept null.
		this.name = name;
	}
}
