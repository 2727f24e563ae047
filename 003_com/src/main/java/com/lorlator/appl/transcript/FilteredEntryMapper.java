/*
 * Turns a transcript line into an XML element builder using a default report factory, keeping only
 * child lines that are neither administrative nor shared.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.lorlator.util.FilterUtil;
import com.lorlator.xml.XmlElementBuilder;

class FilteredEntryMapper implements Function<TranscriptLine, XmlElementBuilder> {
	FilteredEntryMapper(TranscriptBuilder3 builder) {
		this.builder = builder;
	}

	@Override
	public final XmlElementBuilder apply(TranscriptLine entry) {
		// A fresh factory per line, created with no connection, locale or user, unlike the
		// localized mappers.
		ReportFactory2 factory = ReportFactory2.create();
		return TranscriptLine.toElement(entry, factory,
				FilterUtil.filter(entry.children, new NotAdministrativeOrSharedPredicate(this)));
	}

	final TranscriptBuilder3 builder;
}
