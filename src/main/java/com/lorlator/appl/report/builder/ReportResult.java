package com.lorlator.appl.report.builder;

import java.io.File;

/**
 * The delivery a report definition builds: the directory the report's file goes to.
 */
public class ReportResult {

	/**
	 * The directory files are delivered to, taken from the definition's location.
	 */
	private final File target;

	public ReportResult(File target) {
		this.target = target;
	}

	public File getTarget() {
		return target;
	}
}
