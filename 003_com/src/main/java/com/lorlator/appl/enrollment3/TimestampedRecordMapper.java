/*
 * Turns an AttributeSummary into a ModuleProgress for the current session. The summary is rendered
 * to a string id with the report's render context, and the row gets the summary key twice, that id
 * and the current instant.
 */
package com.lorlator.appl.enrollment3;

import com.google.common.base.Function;
import com.lorlator.appl.analyticssync.SummaryRenderer;
import com.lorlator.dao.enrollment2.ModuleProgress;

import java.io.Serializable;

import org.joda.time.Instant;

class TimestampedRecordMapper implements Function<AttributeSummary<? extends Serializable>, ModuleProgress> {
	@Override
	public ModuleProgress apply(AttributeSummary<? extends Serializable> source) {
		final String id = renderer.render(source, settings.getOptions().getRenderContext());
		// Instant.now() is read on each call, so rows mapped in one batch can carry different
		// times.
		return new ModuleProgress(session.getSessionId(), source.getKey(), source.getKey(), id, Instant.now());
	}

	final SummaryRenderer renderer;

	final ReportDefinition settings;

	final MatchContext session;

	final ModuleProgressBuilder source;

	TimestampedRecordMapper(ModuleProgressBuilder source2, SummaryRenderer valueRenderer, ReportDefinition report, MatchContext matchContext) {
		source = source2;
		renderer = valueRenderer;
		settings = report;
		session = matchContext;
	}
}
