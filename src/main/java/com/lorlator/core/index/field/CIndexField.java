package com.lorlator.core.index.field;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.core.index.Highlightable;
import com.lorlator.core.index.IndexKeys;
import com.lorlator.core.index.query.clause.CompositeClause;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.dao.binding.JobProfile2;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.highlight.Highlighter;

/**
 * The fields of the job profile index, each written and read back by its field. A field written
 * per language is named by the field name, an underscore and the language key; the language and
 * the bundle id are written once per language bundle.
 */
public enum CIndexField implements Highlightable<CIndexField, JobProfile2, CIndexResult> {

	/**
	 * The second argument marks the fields a document holds once per language bundle, bundle id
	 * and language among them.
	 */
	ID("id", false, new IdField()),
	BUNDLE_ID("bundleId", true, new BundleIdIndexField()),
	PRIMARY_BUNDLE("primaryBundle", false, new PrimaryBundleField()),
	LANGUAGE("language", true, new LanguageField()),
	TITLE("title", false, new TitleField()),
	DESCRIPTION("description", false, new DescriptionField()),
	CODE("code", false, new CodeField()),
	ACTIVE("active", false, new ActiveField()),
	CATALOG_ID("catalogId", false, new CatalogIdIndexField()),
	CATALOG_NAME("catalogName", false, new CatalogNameIndexField());

	/** The field of the given name; null for a name that is no field of this index. */
	public static final Function<String, CIndexField> NAME_TO_INDEXFIELD = new Function<String, CIndexField>() {
		@Override
		public CIndexField apply(final String name) {
			// Matches the index name ("bundleId"), not the constant name (BUNDLE_ID); a null name
			// matches nothing.
			for (final CIndexField field : values()) {
				if (field.name.equals(name)) {
					return field;
				}
			}
			return null;
		}
	};

	private final String name;

	private final boolean multiValued;

	private final JobProfileIndexField field;

	/** The names written to documents under this field, the language ones included. */
	private final Set<String> recordedNames = ConcurrentHashMap.newKeySet();

	CIndexField(final String name, final boolean multiValued, final JobProfileIndexField field) {
		this.name = name;
		this.multiValued = multiValued;
		this.field = field;
	}

	@Override
	public String getFieldName() {
		return name;
	}

	@Override
	public String getAlternateFieldName() {
		// The alternate name is the sort field, "title" giving "title_sort".
		return getSortFieldName();
	}

	/** Plain reads look the field up by its name; a language field by the name and its suffix. */
	@Override
	public String getPrefix() {
		return name;
	}

	@Override
	public Field createField(final String value, final String fieldName) {
		return new StringField(fieldName, value, Field.Store.YES);
	}

	@Override
	public void recordFieldName(final String fieldName) {
		// A concurrent set, so names can be recorded from several threads while getFieldNames
		// copies them; repeats are kept once.
		recordedNames.add(fieldName);
	}

	/** Whether a document holds several values of this field, one a language bundle. */
	public boolean isMultiValued() {
		return multiValued;
	}

	/** The name of the field that sorts by this one. */
	public String getSortFieldName() {
		return name + "_sort";
	}

	/** The name of this field for the values of one language. */
	public String localizedSolrName(final String language) {
		// "title" with "en-US" gives "title_en_us"; a null language gives "title_null".
		final String fieldName = name + "_" + IndexKeys.toIndexKey(language);
		// Every call records the name, a read as well as a write, so getFieldNames grows with each
		// language seen.
		recordFieldName(fieldName);
		return fieldName;
	}

	/** The values, separated by spaces, as one stored term. */
	public IndexableField toLuceneField(final String[] values) {
		// One untokenized term: ["a", "b"] is indexed as "a b", so a term query for "a" alone does
		// not find it.
		return new StringField(name, StringUtils.join(values, ' '), Field.Store.YES);
	}

	/** The values, separated by spaces, stored and analysed for full text search. */
	public IndexableField tokenField(final String[] values) {
		// Analysed, so each word of the joined values can be found on its own.
		return new TextField(name, StringUtils.join(values, ' '), Field.Store.YES);
	}

	public IndexableField localizedTokenField(final String language, final String[] values) {
		return new TextField(localizedSolrName(language), StringUtils.join(values, ' '), Field.Store.YES);
	}

	/** The value stored as given, to be read back into the hits. */
	public IndexableField valueField(final String value) {
		return new StoredField(name, value);
	}

	public IndexableField localizedValueField(final String language, final String value) {
		return new StoredField(localizedSolrName(language), value);
	}

	/** The names of the stored fields a search reads back for this field. */
	public Set<String> getFieldNames() {
		// The plain name comes first, then the recorded names; the set is a copy taken at the time
		// of the call.
		return ImmutableSet.<String>builder().add(name).addAll(recordedNames).build();
	}

	/** Adds the query clauses of this field's search criteria. */
	public void addFilters(final JobProfileSearchRequest request, final Multimap<Occur, QueryClause> filterFields) {
		field.addFilters(request, filterFields);
	}

	/**
	 * Restricts the search to documents that hold the value as this field's term, or one of the
	 * values when given several.
	 */
	public void addClause(final Multimap<Occur, QueryClause> filterFields, final Object value) {
		// Several values become SHOULD clauses inside one composite, so a document holding any one
		// of them passes.
		if (value instanceof Collection) {
			final CompositeClause anyValue = new CompositeClause();
			for (final Object each : (Collection<?>) value) {
				// Each value is turned into text before the lambda takes it, a null element giving
				// "null".
				final String text = String.valueOf(each);
				anyValue.add((indexManager, searchers) -> new TermQuery(new Term(name, text)), Occur.SHOULD);
			}
			// Added as FILTER, so it restricts the hits without adding to their score; each call
			// adds one more clause that must also hold.
			filterFields.put(Occur.FILTER, anyValue);
		} else {
			final String text = String.valueOf(value);
			// A single value, null included, is matched as its String.valueOf text.
			filterFields.put(Occur.FILTER, (indexManager, searchers) -> new TermQuery(new Term(name, text)));
		}
	}

	@Override
	public void renderHit(final CIndexResult result, final ObjectResultPopulator<CIndexField, JobProfile2, CIndexResult> populator,
			final JobProfile2 entity) {
		field.applyToResult(result, populator, entity);
	}

	@Override
	public boolean highlightField(final JobProfile2 entity, final String fieldName, final Highlighter highlighter, final String text) {
		return field.matches(entity, fieldName, highlighter, text);
	}
}
