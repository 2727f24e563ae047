/*
 * Indexes a session key built from a transcript's program code and owner name. It writes the key
 * under the SESSION_IDENTIFIER field name, not through the inherited putValue. The key is never
 * restored into a transcript.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.catalog.key.KeyBuilder;
import com.lorlator.appl.transcript.Transcript;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class SessionField extends AbstractTranscriptField {

	@Override
	public void addTo(TranscriptIndexItem indexItem, SolrInputDocument document) {
		document.addField(IndexField.SESSION_IDENTIFIER.getFieldName(), sessionIdOf(indexItem));
	}

	@Override
	public void addTo(TranscriptIndexItem indexItem, Document document) {
		// The Lucene document gets the key twice: once as a one-element facet and once as a plain
		// field.
		document.add(IndexField.SESSION_IDENTIFIER.toFacet(new String[]{sessionIdOf(indexItem)}));
		document.add(IndexField.SESSION_IDENTIFIER.toField(sessionIdOf(indexItem)));
	}

	@Override
	public void populate(TranscriptIndexEntry itemIndexEntry,
			ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {
		// DO NOTHING
	}

	@Override
	public void applyTo(Transcript transcript, Object value) {
		// DO NOTHING
	}

	private String sessionIdOf(TranscriptIndexItem indexItem) {
		// The key uses the owner name, not the display name, so it differs from the catalog key
		// built from the same program code.
		return KeyBuilder.build(indexItem.getTranscript().getProgramCode(), indexItem.getTranscript().getOwnerName());
	}
}
