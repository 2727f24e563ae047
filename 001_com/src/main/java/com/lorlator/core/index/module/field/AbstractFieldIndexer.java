/*
 * Base for indexers that turn the text of one item into one field of a Lucene Document or a
 * SolrInputDocument. Subclasses supply the field through getField and the text through
 * extractText, and may override isStored to also add a stored copy. The static names array is
 * shared by every subclass and is read by the SearchModule constructor.
 */
package com.lorlator.core.index.module.field;

import com.google.common.cache.Cache;
import com.google.common.collect.Multimap;
import com.lorlator.appl.RecordPopulator;
import com.lorlator.appl.catalog.IndexableItem;
import com.lorlator.appl.relation.Relation;
import com.lorlator.core.index.FieldIndexerBase;
import com.lorlator.core.index.query.clause.QueryClause;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public abstract class AbstractFieldIndexer extends FieldIndexerBase<Condition, IndexableItem, IndexRecord> {
	private static String[] names;

	static {
		// At class load this gives the shared array three empty slots, so getNames returns null
		// only after setNames(null).
		if (getNames() == null) {
			setNames(new String[3]);
		}
	}

	abstract void populate(IndexRecord item, RecordPopulator<Condition, IndexRecord> populator, Map<Condition, Cache<String, String>> cache, Relation relation);

	protected abstract Condition getField();

	protected abstract String extractText(IndexableItem item);

	@Override
	public void addFields(IndexableItem item, Document document) {
		String text = extractText(item);
		// Null text adds nothing to the Lucene document. The indexed field gets the text as a
		// one-element array.
		if (text != null) {
			document.add(getField().toField(new String[]{text}));
			if (isStored()) {
				document.add(getField().toStoredField(text));
			}
		}
	}

	@Override
	public void addFields(IndexableItem item, SolrInputDocument document) {
		// The Solr path passes the extracted text straight through, including null.
		document.addField(getField().getFieldName(), extractText(item));
	}

	protected boolean isStored() {
		return false;
	}

	public void addClauses(SearchModule searchModule, Multimap<Occur, QueryClause> multimap) { }

	public static void setNames(String[] names) { AbstractFieldIndexer.names = names; }

	public static String[] getNames() { return names; }
}
