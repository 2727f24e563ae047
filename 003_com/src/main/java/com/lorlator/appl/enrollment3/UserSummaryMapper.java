/*
 * Turns an AttributeSummary into a RatioTally for the current session, holding the summary key and
 * the summary rendered to a string with the report's render context.
 */
package com.lorlator.appl.enrollment3;

import com.google.common.base.Function;
import com.lorlator.appl.analyticssync.SummaryRenderer;
import com.lorlator.dao.enrollment2.RatioTally;

import java.io.Serializable;

class UserSummaryMapper implements Function<AttributeSummary<? extends Serializable>, RatioTally> {
	@Override
	public RatioTally apply(AttributeSummary<? extends Serializable> source) {
		final String id = renderer.render(source, settings.getOptions().getRenderContext());
		// Apart from what the renderer reads, only the key is taken from the summary.
		return new RatioTally(session.getSessionId(), source.getKey(), id);
	}

	final SummaryRenderer renderer;

	final ReportDefinition settings;

	final MatchContext session;

	final RatioTallyBuilder source;

	UserSummaryMapper(RatioTallyBuilder source2, SummaryRenderer valueRenderer, ReportDefinition report, MatchContext matchContext) {
		source = source2;
		renderer = valueRenderer;
		settings = report;
		session = matchContext;
	}
}
