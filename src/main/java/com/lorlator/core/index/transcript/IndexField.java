package com.lorlator.core.index.transcript;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.core.index.ParameterizedIndexable;
import com.lorlator.core.index.query.clause.QueryClause;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.facet.FacetField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

/**
 * The fields of the transcript index, each written and read back by its handler.
 */
public enum IndexField implements ParameterizedIndexable<IndexField, TranscriptIndexEntry> {

	/**
	 * Each constant gets its own new handler; what is written and read comes from the handler's
	 * class alone.
	 */
	TRANSCRIPT_ID("transcriptId", new KeyField()),
	COURSE_ID("courseId", new TranscriptIdField()),
	PROGRAM_CODE("programCode", new ReferenceField()),
	CATALOG_CODE("catalogCode", new CatalogCodeField()),
	SESSION_IDENTIFIER("sessionIdentifier", new SessionField()),
	CLOSURE_STATUS("closureStatus", new CourseCodeField()),
	SOURCE("source", new LevelField()),
	REFERENCE("reference", new AmountField()),
	CERTIFICATE_NO("certificateNo", new ArchiveField()),
	SUBJECT("subject", new NoteField()),
	WITHDRAWN("withdrawn", new ActiveField()),
	VISIBLE("visible", new ApprovedField()),
	ARCHIVED("archived", new EnabledField()),
	TRAINING_HOURS("trainingHours", new AttemptCountField()),
	CREDITS("credits", new CountField()),
	DISPLAY_ORDER("displayOrder", new CreditField()),
	ATTEMPTS("attempts", new OrderField()),
	MAX_SCORE("maxScore", new RatioField()),
	MIN_SCORE("minScore", new WeightField()),
	PROGRESS("progress", new ScoreField()),
	VALID_UNTIL("validUntil", new DurationField()),
	SIGNATURE_DATE("signatureDate", new PeriodField()),
	EXPIRY_DATE("expiryDate", new RankField()),
	END_DATE("endDate", new UnitsField());

	private final String name;

	private final AbstractTranscriptField handler;

	/** The names written to documents under this field. */
	private final Set<String> recordedNames = ConcurrentHashMap.newKeySet();

	IndexField(final String name, final AbstractTranscriptField handler) {
		this.name = name;
		this.handler = handler;
		// Binds the handler to this constant before it is used. A handler shared by two constants
		// would stay bound to the last one only.
		handler.apply(this);
	}

	public String getName() {
		return name;
	}

	@Override
	public String getFieldName() {
		return name;
	}

	@Override
	public String getAlternateFieldName() {
		return name;
	}

	/** Plain reads look the field up by this name. */
	@Override
	public String getPrefix() {
		return name;
	}

	@Override
	public Field createField(final String value, final String fieldName) {
		// Writes under the given name, not the constant's name, so one field can be written under
		// several names.
		return new StringField(fieldName, value, Field.Store.YES);
	}

	@Override
	public void recordFieldName(final String fieldName) {
		// A name recorded more than once is kept once.
		recordedNames.add(fieldName);
	}

	/** The value as one stored term. */
	public IndexableField toField(final String value) {
		// Always under the constant's own name, indexed as one untokenized term and stored.
		return new StringField(name, value, Field.Store.YES);
	}

	/** The values as a facet of this field. */
	public IndexableField toFacet(final String[] values) {
		// The values form one facet path, e.g. {"a", "b"} is a/b.
		return new FacetField(name, values);
	}

	public void addTo(final TranscriptIndexItem item, final Document document) {
		handler.addTo(item, document);
	}

	public void addTo(final TranscriptIndexItem item, final SolrInputDocument document) {
		handler.addTo(item, document);
	}

	/** Reads the field's stored value back into the entry. */
	@Override
	public void indexWith(final TranscriptIndexEntry domain, final ResultPopulator<IndexField, TranscriptIndexEntry> writer) {
		// Reads the stored value into the entry; nothing is written to a document here.
		handler.populate(domain, writer);
	}

	public void applyTo(final Transcript transcript, final Object value) {
		handler.applyTo(transcript, value);
	}

	public void addConditions(final SearchParams params, final Multimap<Occur, QueryClause> conditions) {
		handler.addConditions(params, conditions);
	}

	/** Loops over several values end after the first one when this is not null; it is null. */
	public static String[] flags() {
		return null;
	}

	/**
	 * The document key: the transcript id, read back as the key of the entry.
	 */
	private static final class KeyField extends AbstractTranscriptField {

		@Override
		public void addTo(final TranscriptIndexItem indexItem, final Document document) {
			// The same value goes to both backends, so Lucene and Solr documents carry one key
			// format.
			this.putValue(document, indexItem.getTranscript().getTranscriptId());
		}

		@Override
		public void addTo(final TranscriptIndexItem indexItem, final SolrInputDocument document) {
			this.putValue(document, indexItem.getTranscript().getTranscriptId());
		}

		@Override
		public void populate(final TranscriptIndexEntry transcriptIndexEntry,
				final ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {
			// A missing or empty key reads back as null.
			transcriptIndexEntry.setKey(readString(resultHandler));
		}

		@Override
		public void applyTo(final Transcript transcript, final Object value) {
			// The transcript id is not changed by a value.
		}
	}
}
