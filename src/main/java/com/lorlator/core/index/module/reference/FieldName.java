package com.lorlator.core.index.module.reference;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.core.index.ParameterizedIndexable;
import com.lorlator.core.index.query.clause.QueryClause;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.TermQuery;

/**
 * The fields of the reference resource index, each written and read back by its indexer. A
 * value is stored as one exact term under the field name; the text fields are also analysed for
 * full text search under the name of their text field.
 */
public enum FieldName implements ParameterizedIndexable<FieldName, SearchHit> {

	/**
	 * Each constant pairs the index name with the indexer that builds its clauses and reads it
	 * back.
	 */
	ID("id", new IdField()),
	LEARNING_ID("learningId", new LearningIdField()),
	DISPLAY_LEARNING_ID("displayLearningId", new DisplayLearningIdField()),
	NAME("name", new NameField()),
	CONTENT("content", new ContentField()),
	FILE_URL("fileUrl", new FileUrlField()),
	FILE_SIZE("fileSize", new FileSizeField()),
	LANG_TAG("langTag", new LangTagField()),
	REF_TYPE("refType", new RefTypeField()),
	ALLOW_CATALOG_ACCESS("allowCatalogAccess", new AllowCatalogAccessIndexer());

	private final String name;

	private final FieldIndexer indexer;

	/** The names written to documents under this field, the dynamic ones included. */
	private final Set<String> recordedNames = ConcurrentHashMap.newKeySet();

	FieldName(final String name, final FieldIndexer indexer) {
		this.name = name;
		this.indexer = indexer;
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
		// The alternate name is the analysed text field, e.g. "name_text" for NAME, which the
		// keyword search parses against.
		return getTextFieldName();
	}

	@Override
	public String getPrefix() {
		return name;
	}

	@Override
	public Field createField(final String value, final String fieldName) {
		// Prefix and name are joined with no separator.
		return new StringField(getPrefix() + fieldName, value, Field.Store.YES);
	}

	@Override
	public void recordFieldName(final String fieldName) {
		recordedNames.add(fieldName);
	}

	/** The name of the field that sorts by this one. */
	public String getSortFieldName() {
		// E.g. "name_sort" for NAME.
		return name + "_sort";
	}

	/** The name of the field that holds the value analysed for full text search. */
	public String getTextFieldName() {
		return name + "_text";
	}

	/** The values, separated by spaces, as one stored term. */
	public IndexableField createField(final String[] values) {
		// The values become a single exact term, e.g. {"a", "b"} give "a b".
		return new StringField(name, StringUtils.join(values, ' '), Field.Store.YES);
	}

	/** The value analysed for full text search, not stored. */
	public IndexableField createTokenizedField(final String value) {
		// Not stored: it only serves full text matching, and the stored value lives in the exact
		// field.
		return new TextField(getTextFieldName(), value, Field.Store.NO);
	}

	/** Adds the query clauses of this field's search criteria. */
	public void addQueryClauses(final ReferenceSearchRequest request, final Multimap<Occur, QueryClause> clauses) {
		indexer.addQueryClauses(request, clauses);
	}

	/** Restricts the search to documents that hold the value as this field's term. */
	public void addClause(final Multimap<Occur, QueryClause> clauses, final Object value) {
		final String text = String.valueOf(value);
		// The value is matched as one exact term, not analysed, and a null value becomes "null".
		// As a filter, it does not change scores.
		clauses.put(Occur.FILTER, (indexManager, searchers) -> new TermQuery(new Term(name, text)));
	}

	/** Reads the field's stored value back into the hit, through the field's indexer. */
	@Override
	public void indexWith(final SearchHit domain, final ResultPopulator<FieldName, SearchHit> writer) {
		// Highlighting of name and content is done afterwards, in SearchHit.create.
		indexer.collect(domain, writer, ImmutableMap.of(), null);
	}
}
