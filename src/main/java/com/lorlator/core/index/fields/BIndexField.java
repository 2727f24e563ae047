package com.lorlator.core.index.fields;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.appl.reminder.search.SearchRequest;
import com.lorlator.core.index.Highlightable;
import com.lorlator.core.index.IndexKeys;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.dao.binding.Competency;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.util.BytesRef;

/**
 * The fields of the competency index, each written and read back by its field. Text fields
 * (title, description) are analysed for full text search; the others are kept as one exact term.
 * A field written per language is named by the field name, an underscore and the language key.
 */
public enum BIndexField implements Highlightable<BIndexField, Competency, CompetencyItem> {

	/**
	 * The second argument marks a text field, whose values are analysed for full text. The other
	 * fields are stored as one exact term.
	 */
	ID("id", false, new IdField()),
	BUNDLE_ID("bundleId", false, new BundleIdField()),
	PRIMARY_BUNDLE("primaryBundle", false, new PrimaryBundleField()),
	LANGUAGE("language", false, new LanguageField()),
	TITLE("title", true, new TitleField()),
	DESCRIPTION("description", true, new DescriptionField()),
	CODE("code", false, new CodeField()),
	ACTIVE("active", false, new ActiveField()),
	MODEL_ID("modelId", false, new ModelIdField()),
	MODEL_NAME("modelName", false, new ModelNameField()),
	ROOT_MODEL_ID("rootModelId", false, new RootModelIdField());

	/** The field of the given name; null for a name that is no field of this index. */
	public static final Function<String, BIndexField> NAME_TO_INDEXFIELD = new Function<String, BIndexField>() {
		@Override
		public BIndexField apply(final String name) {
			// This is a linear search by index name, not by constant name. "modelId" finds
			// MODEL_ID, but "MODEL_ID" finds nothing.
			for (final BIndexField field : values()) {
				if (field.name.equals(name)) {
					return field;
				}
			}
			return null;
		}
	};

	private final String name;

	private final boolean text;

	private final IndexField field;

	/** The names written to documents under this field, the language ones included. */
	private final Set<String> recordedNames = ConcurrentHashMap.newKeySet();

	BIndexField(final String name, final boolean text, final IndexField field) {
		this.name = name;
		this.text = text;
		this.field = field;
	}

	@Override
	public String getFieldName() {
		return name;
	}

	@Override
	public String getAlternateFieldName() {
		// The alternate name of every field is its sort field, for example "title_sort".
		return sortFieldName();
	}

	/** Plain reads look the field up by its name; a language field by the name and its suffix. */
	@Override
	public String getPrefix() {
		return name;
	}

	@Override
	public Field createField(final String value, final String fieldName) {
		// The text flag is ignored here: the value is always one stored term, under the name given
		// unchanged.
		return new StringField(fieldName, value, Field.Store.YES);
	}

	@Override
	public void recordFieldName(final String fieldName) {
		recordedNames.add(fieldName);
	}

	/** The name of the field that sorts by this one. */
	public String sortFieldName() {
		// For example, TITLE sorts by "title_sort".
		return name + "_sort";
	}

	/** The name of this field for the values of one language. */
	public String localizedSolrFieldName(final String language) {
		// For example, TITLE in a language whose index key is k is named "title_k".
		return name + "_" + IndexKeys.toIndexKey(language);
	}

	/** The values, separated by spaces, as one stored field: analysed for a text field, else one term. */
	public IndexableField indexedField(final String[] values) {
		return toField(name, values);
	}

	public IndexableField localizedIndexedField(final String language, final String[] values) {
		final String fieldName = localizedSolrFieldName(language);
		// The name is recorded so that storedFieldNames reads it back in searches.
		recordFieldName(fieldName);
		return toField(fieldName, values);
	}

	/** The value in lower case as the sort key of the document. */
	public IndexableField sortField(final String value) {
		// Lower-casing makes the sort ignore case. Every caller shown passes a non-blank value.
		return new SortedDocValuesField(sortFieldName(), new BytesRef(StringUtils.lowerCase(value)));
	}

	public IndexableField localizedSortField(final String language, final String value) {
		// The name is the language field name plus "_sort", for example "title_k_sort". It is not
		// recorded, so searches never read it back.
		return new SortedDocValuesField(localizedSolrFieldName(language) + "_sort", new BytesRef(StringUtils.lowerCase(value)));
	}

	private IndexableField toField(final String fieldName, final String[] values) {
		// {"a", "b"} becomes "a b": analysed into two tokens for a text field, but kept as the
		// single term "a b" otherwise.
		final String value = StringUtils.join(values, ' ');
		return text ? new TextField(fieldName, value, Field.Store.YES) : new StringField(fieldName, value, Field.Store.YES);
	}

	/** The names of the stored fields a search reads back for this field. */
	public Set<String> storedFieldNames() {
		// The plain name comes first. Only names recorded since the enum was loaded are included,
		// and the builder drops duplicates.
		return ImmutableSet.<String>builder().add(name).addAll(recordedNames).build();
	}

	/** Adds the query clauses of this field's search criteria. */
	public void addQueryClauses(final SearchRequest searchRequest, final Multimap<Occur, QueryClause> clauses) {
		field.addQueryClauses(searchRequest, clauses);
	}

	/** Restricts the search to documents that hold the value as this field's term. */
	public void addFilterClause(final Multimap<Occur, QueryClause> clauses, final String value) {
		// The value is matched as one exact, unanalysed term and adds no score. For a text field
		// it must equal a single analysed token.
		clauses.put(Occur.FILTER, (indexManager, searchers) -> new TermQuery(new Term(name, value)));
	}

	@Override
	public void renderHit(final CompetencyItem result, final ObjectResultPopulator<BIndexField, Competency, CompetencyItem> populator,
			final Competency entity) {
		field.applyValue(result, populator, entity);
	}

	@Override
	public boolean highlightField(final Competency entity, final String fieldName, final Highlighter highlighter, final String text) {
		return field.matchesHighlight(entity, fieldName, highlighter, text);
	}
}
