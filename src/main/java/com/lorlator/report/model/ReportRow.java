package com.lorlator.report.model;

import com.lorlator.appl.allocation.Module;
import com.lorlator.util.Range;

import java.sql.Timestamp;

/**
 * A row of a report listing: the item's vocabulary, code, name and module, its context and
 * period, the time range of its content and its path.
 */
final class ReportRow {

	/**
	 * The fields are final and set only by the constructor, so a row never changes after it is
	 * built. Code in this package reads the fields directly.
	 */
	final String vocabulary;
	final String code;
	final Module module;
	final String name;
	final String context;
	final String period;
	final Range<Timestamp> content;
	final String path;

	ReportRow(String vocabulary, String code, Module module, String name, String context, String period,
			Range<Timestamp> content, String path) {
		this.vocabulary = vocabulary;
		this.code = code;
		this.module = module;
		this.name = name;
		this.context = context;
		this.period = period;
		this.content = content;
		this.path = path;
	}
}
