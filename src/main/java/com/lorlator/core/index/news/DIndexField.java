package com.lorlator.core.index.news;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.appl.R.ArticleData2;
import com.lorlator.core.index.Highlightable;
import com.lorlator.core.index.IndexKeys;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.dao.binding.News;
import com.lorlator.util.Range;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.solr.common.SolrInputDocument;

/**
 * The fields of the news index, each written and read back by its field. The dates are kept as
 * numbers (milliseconds) so that they can be searched by range; the other values as one exact
 * term. A field written per language is named by the field name, an underscore and the language key.
 */
public enum DIndexField implements Highlightable<DIndexField, News, NewsItem> {

	/**
	 * The boolean marks the numeric fields, the two dates, which are written as longs so they can
	 * be filtered by range.
	 */
	ID("id", false, new IdField()),
	BUNDLE_ID("bundleId", false, new BundleIdField()),
	PRIMARY_BUNDLE("primaryBundle", false, new PrimaryBundleField()),
	LANGUAGE("language", false, new LanguageField()),
	TITLE("title", false, new TitleField()),
	TEASER("teaser", false, new TeaserField()),
	CATEGORY("category", false, new CategoryField()),
	DATE_ENTERED("dateEntered", true, new DateEnteredField()),
	DATE_EXPIRED("dateExpired", true, new DateExpiredField()),
	POLL("poll", false, new PollField());

	/** The field of the given name; null for a name that is no field of this index. */
	public static final Function<String, DIndexField> NAME_TO_INDEXFIELD = new Function<String, DIndexField>() {
		@Override
		public DIndexField apply(final String name) {
			// A linear scan that compares names exactly, case included.
			for (final DIndexField field : values()) {
				if (field.name.equals(name)) {
					return field;
				}
			}
			return null;
		}
	};

	private final String name;

	private final boolean numeric;

	private final IndexField field;

	/** The names written to documents under this field, the language ones included. */
	private final Set<String> recordedNames = ConcurrentHashMap.newKeySet();

	DIndexField(final String name, final boolean numeric, final IndexField field) {
		this.name = name;
		this.numeric = numeric;
		this.field = field;
	}

	@Override
	public String getFieldName() {
		return name;
	}

	@Override
	public String getAlternateFieldName() {
		return name;
	}

	/** Plain reads look the field up by its name; a language field by the name and its suffix. */
	@Override
	public String getPrefix() {
		return name;
	}

	@Override
	public Field createField(final String value, final String fieldName) {
		// Unlike the other indexes, the given name is used whole, with no prefix added.
		return new StringField(fieldName, value, Field.Store.YES);
	}

	@Override
	public void recordFieldName(final String fieldName) {
		recordedNames.add(fieldName);
	}

	/** The name of the field in a Solr document. */
	public String getSolrName() {
		return name;
	}

	/** The name of this field for the values of one language (or another key). */
	public String localizedSolrName(final String key) {
		// E.g. TITLE and a key give "title_" followed by the key's index form.
		final String fieldName = name + "_" + IndexKeys.toIndexKey(key);
		// Every name built is recorded, so getNames() lists it for reading back.
		recordFieldName(fieldName);
		return fieldName;
	}

	/** The value as one stored field: a number for the dates, else one exact term. */
	public IndexableField createField(final String value) {
		// A date must be a whole number in text, e.g. "1000". Anything else, null included, throws
		// NumberFormatException.
		return numeric ? new LongField(name, Long.parseLong(value), Field.Store.YES) : new StringField(name, value, Field.Store.YES);
	}

	/** The values, separated by spaces, as one stored term under the name of this field and the key. */
	public IndexableField createNamedField(final String key, final String[] values) {
		// The name is built through localizedSolrName, so it is recorded.
		return new StringField(localizedSolrName(key), StringUtils.join(values, ' '), Field.Store.YES);
	}

	/** The values, separated by spaces, analysed for full text search and not stored. */
	public IndexableField tokenField(final String[] values) {
		// Not stored: it serves matching only.
		return new TextField(name, StringUtils.join(values, ' '), Field.Store.NO);
	}

	public IndexableField localizedTokenField(final String language, final String[] values) {
		return new TextField(localizedSolrName(language), StringUtils.join(values, ' '), Field.Store.NO);
	}

	/** The value stored as given, to be read back into the hits. */
	public IndexableField valueField(final String value) {
		return new StoredField(name, value);
	}

	public IndexableField localizedValueField(final String language, final String value) {
		return new StoredField(localizedSolrName(language), value);
	}

	/** The names of the stored fields a search reads back for this field. */
	public Set<String> getNames() {
		// The plain name comes first, then the recorded names in insertion order; a name recorded
		// twice appears once.
		return ImmutableSet.<String>builder().add(name).addAll(recordedNames).build();
	}

	public void addTo(final ArticleData2 article, final Document document) {
		field.addToDocument(article, document);
	}

	public void addTo(final ArticleData2 article, final SolrInputDocument document) {
		field.addToSolrDocument(article, document);
	}

	/** Adds the query clauses of this field's search criteria. */
	public void addQueryClauses(final SearchParams search, final Multimap<Occur, QueryClause> clauses) {
		field.addQueryClauses(search, clauses);
	}

	/**
	 * Restricts the search to documents whose value of this field is the value given, or lies in
	 * it when the value is a range of numbers.
	 */
	public void addClause(final Multimap<Occur, QueryClause> clauses, final Object value) {
		if (value instanceof Range) {
			final Range<?> range = (Range<?>) value;
			// An absent end leaves that side open, since newLongRange takes a null bound as
			// unbounded. Given ends are included, e.g. from 1000 with no end matches 1000 and
			// above. A bound must be a Number.
			final Long from = range.from.isPresent() ? ((Number) range.from.get()).longValue() : null;
			final Long to = range.to.isPresent() ? ((Number) range.to.get()).longValue() : null;
			// The range only finds values written as LongField, that is, those of the numeric
			// fields.
			clauses.put(Occur.FILTER, (indexManager, searchers) -> NumericRangeQuery.newLongRange(name, from, to, true, true));
		} else {
			final String text = String.valueOf(value);
			// The value is matched as one exact term, and a null value becomes "null".
			clauses.put(Occur.FILTER, (indexManager, searchers) -> new TermQuery(new Term(name, text)));
		}
	}

	@Override
	public void renderHit(final NewsItem result, final ObjectResultPopulator<DIndexField, News, NewsItem> populator, final News entity) {
		field.loadField(result, populator, entity);
	}

	@Override
	public boolean highlightField(final News entity, final String fieldName, final Highlighter highlighter, final String text) {
		return field.highlightField(entity, fieldName, highlighter, text);
	}
}
