package com.lorlator.appl;

import com.lorlator.core.index.FieldIndexer;
import com.lorlator.dao.order.DaoUtil;

import java.util.Collection;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

/**
 * Record populator whose field indexers also receive a DAO helper.
 *
 * @param <F> field indexer
 * @param <B> DAO helper passed to each field indexer
 * @param <R> record being populated
 */
public class AuxRecordPopulator<F extends FieldIndexer<F, B, R>, B extends DaoUtil<?>, R extends IndexResult>
		extends AbstractRecordPopulator<F, R> {

	protected AuxRecordPopulator(Document document) {
		super(document);
	}

	protected AuxRecordPopulator(SolrDocument solrDocument) {
		super(solrDocument);
	}

	public R applyAll(Collection<F> indexFields, R t, B u) {
		for (F indexField : indexFields) {
			indexField.populate(t, this, u);
		}
		return t;
	}

}
