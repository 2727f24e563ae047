/*
 * Maps a transcript line to an XML element builder with a localized factory that has links,
 * details and extras all turned off, built from the builder's connection and user. Child lines
 * survive only if the query's status filter accepts their entry type and status, checked by
 * LocalizedStatusPredicate through this mapper's query.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.lorlator.util.FilterUtil;
import com.lorlator.xml.XmlElementBuilder;

import java.net.URI;
import java.util.Locale;

class LocalizedStatusMapper implements Function<TranscriptLine, XmlElementBuilder> {
	LocalizedStatusMapper(TranscriptBuilder3 builder, URI suppliedURI, Locale locale, TranscriptQuery query) {
		this.builder = builder;
		this.uri = suppliedURI;
		this.locale = locale;
		this.query = query;
	}

	@Override
	public final XmlElementBuilder apply(TranscriptLine entry) {
		ReportFactory2 factory = ReportFactory2.create(TranscriptBuilder3.getConnection(this.builder), this.uri, false,
				this.locale, false, false, false, TranscriptBuilder3.getUser(this.builder));
		return TranscriptLine.toElement(entry, factory,
				FilterUtil.filter(entry.children, new LocalizedStatusPredicate(this)));
	}

	final TranscriptBuilder3 builder;
	final URI uri;
	final Locale locale;
	final TranscriptQuery query;
}
