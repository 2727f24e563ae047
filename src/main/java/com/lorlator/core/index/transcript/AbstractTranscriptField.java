package com.lorlator.core.index.transcript;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.core.index.query.clause.QueryClause;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

/**
 * Writes one value of a transcript to the index documents and reads it back. Each subclass handles
 * the field of the IndexField constant it was given; values go to both backends in the same string
 * form (dates as milliseconds), so the read methods see one format.
 */
public abstract class AbstractTranscriptField {

	/** The field this handler writes and reads. */
	protected IndexField field;

	/**
	 * Called from the IndexField constructor, so field is set before any other method runs; a
	 * second call rebinds the handler.
	 */
	void apply(final IndexField field) {
		this.field = field;
	}

	public abstract void addTo(TranscriptIndexItem indexItem, Document document);

	public abstract void addTo(TranscriptIndexItem indexItem, SolrInputDocument document);

	public abstract void populate(TranscriptIndexEntry transcriptIndexEntry,
			ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler);

	public abstract void applyTo(Transcript transcript, Object value);

	/** Adds the search conditions of this field; most fields add none. */
	public void addConditions(SearchParams params, Multimap<Occur, QueryClause> conditions) {
	}

	/** A null value writes nothing. */
	protected void putValue(final Document document, final Object value) {
		// Both putValue methods share format, so Lucene and Solr receive the same text.
		final String text = format(value);
		if (text != null) {
			// One untokenized, stored term, so reads get back the exact text written.
			document.add(new StringField(field.getFieldName(), text, Field.Store.YES));
		}
	}

	protected void putValue(final SolrInputDocument document, final Object value) {
		final String text = format(value);
		if (text != null) {
			document.addField(field.getFieldName(), text);
		}
	}

	private static String format(final Object value) {
		if (value == null) {
			return null;
		}
		// A Date becomes milliseconds since the epoch, e.g. one second after the epoch gives
		// "1000".
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		return value.toString();
	}

	/** The stored text, null when the document has none. */
	protected String readString(final ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {
		// An empty stored text also gives null.
		return StringUtils.defaultIfEmpty(resultHandler.getFieldValue(field), null);
	}

	/** The stored text, empty when the document has none. */
	protected String readText(final ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {
		return resultHandler.getFieldValue(field);
	}

	protected boolean readBoolean(final ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {
		// Only "true", in any case, reads as true; a missing value reads as false.
		return Boolean.parseBoolean(resultHandler.getFieldValue(field));
	}

	protected int readInt(final ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {
		final String value = readString(resultHandler);
		// Parsed as a double and truncated, so "3.7" gives 3. Absent gives 0, and non-numeric text
		// throws NumberFormatException.
		return value == null ? 0 : (int) Double.parseDouble(value);
	}

	protected float readFloat(final ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {
		final String value = readString(resultHandler);
		// Absent gives 0.
		return value == null ? 0f : Float.parseFloat(value);
	}

	protected double readScore(final ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {
		final String value = readString(resultHandler);
		// Absent gives 0.
		return value == null ? 0d : Double.parseDouble(value);
	}

	protected Timestamp readTimestamp(final ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {
		// Expects the millisecond text format writes; absent gives null.
		return toTimestamp(readString(resultHandler));
	}

	protected String toStringValue(final Object value) {
		return value == null ? null : value.toString();
	}

	protected String toText(final Object value) {
		// Unlike toStringValue, null becomes an empty string.
		return value == null ? "" : value.toString();
	}

	/** The level code, as the transcript keeps it. */
	protected String toLevel(final Object value) {
		return toStringValue(value);
	}

	protected boolean toBoolean(final Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		// Other values count as true only when their text is "true", in any case.
		return value != null && Boolean.parseBoolean(value.toString());
	}

	protected int toInt(final Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		// Null or blank gives 0; " 2.9 " is trimmed and truncated to 2.
		return StringUtils.isBlank(toStringValue(value)) ? 0 : (int) Double.parseDouble(value.toString().trim());
	}

	protected float toFloat(final Object value) {
		if (value instanceof Number) {
			return ((Number) value).floatValue();
		}
		// Null or blank gives 0.
		return StringUtils.isBlank(toStringValue(value)) ? 0f : Float.parseFloat(value.toString().trim());
	}

	protected Timestamp toTimestamp(final Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Date) {
			return new Timestamp(((Date) value).getTime());
		}
		// A number is taken as milliseconds since the epoch.
		if (value instanceof Number) {
			return new Timestamp(((Number) value).longValue());
		}
		final String text = value.toString().trim();
		// Blank text gives null. The text must be whole milliseconds, so "1.5" throws
		// NumberFormatException.
		return text.isEmpty() ? null : new Timestamp(Long.parseLong(text));
	}
}
