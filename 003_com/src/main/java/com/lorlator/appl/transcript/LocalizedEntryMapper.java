/*
 * Renders a transcript line as an XML element builder through a report factory built from the
 * builder's connection and user plus the supplied URI, locale and the link, detail and extras
 * flags. Child lines are kept only when the query's status filter accepts their entry type and
 * status, a test StatusFilterPredicate makes by reading the query back from this mapper.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.lorlator.util.FilterUtil;
import com.lorlator.xml.XmlElementBuilder;

import java.net.URI;
import java.util.Locale;

class LocalizedEntryMapper implements Function<TranscriptLine, XmlElementBuilder> {
	LocalizedEntryMapper(TranscriptBuilder3 builder, URI suppliedURI, boolean linksEnabled, Locale locale,
			boolean detailsEnabled, boolean extrasEnabled, TranscriptQuery query) {
		this.builder = builder;
		this.uri = suppliedURI;
		this.linksEnabled = linksEnabled;
		this.locale = locale;
		this.detailsEnabled = detailsEnabled;
		this.extrasEnabled = extrasEnabled;
		this.query = query;
	}

	@Override
	public final XmlElementBuilder apply(TranscriptLine entry) {
		// A new factory is made for each line; only the fifth argument is fixed to false, the rest
		// come from this mapper.
		ReportFactory2 factory = ReportFactory2.create(TranscriptBuilder3.getConnection(this.builder), this.uri,
				this.linksEnabled, this.locale, false, this.detailsEnabled, this.extrasEnabled,
				TranscriptBuilder3.getUser(this.builder));
		return TranscriptLine.toElement(entry, factory,
				FilterUtil.filter(entry.children, new StatusFilterPredicate(this)));
	}

	final TranscriptBuilder3 builder;
	final URI uri;
	final boolean linksEnabled;
	final Locale locale;
	final boolean detailsEnabled;
	final boolean extrasEnabled;
	/**
	 * Read by StatusFilterPredicate, so it must be non-null whenever children are filtered.
	 */
	final TranscriptQuery query;
}
