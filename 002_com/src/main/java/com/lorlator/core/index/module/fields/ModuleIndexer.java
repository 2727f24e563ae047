package com.lorlator.core.index.module.fields;

import com.google.common.collect.Multimap;
import com.lorlator.appl.AttributeApplier;
import com.lorlator.core.index.IndexFlags;
import com.lorlator.core.index.ordinal.query.IndexedField;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

/**
 * Inform the main indexer about values to be indexed for each module.
 * 
 *
 */
public abstract class ModuleIndexer extends IndexFlags<FieldKey, ModuleRecord, SearchHit> {

	private static boolean enabled;

    static {
        if (isNotEnabled()) {
            setEnabled(true);
        }
    }

    @Override
    public abstract void addToDocument(ModuleRecord lo, Document document);

    @Override
    public abstract void addToSolrDocument(ModuleRecord lo, SolrInputDocument document);

    /**
     * Add module specific criteria for searching based on criteria map provided
     * 
     * Subclasses should override this to add criteria
     * 
     * @param request
     * @param criteria
     */
    public void addCriteria(final ModuleSearchRequest request,
            final Multimap<Occur, IndexedField> criteria) {
    }

	/**
	 * Flag indicating whether indexer has implementation of bulk index methods.
	 * 
	 * @return whether indexer implements bulk functionality
	 */
	public boolean supportsBulkIndex() {
		return false;
	}

    public abstract void populateResult(SearchHit result, AttributeApplier<FieldKey, SearchHit> record);

	/**
	 * Sets the enabled flag.
	 * 
	 * @param enabled
	 *            the enabled flag
	 */
	public static void setEnabled(final boolean enabled) {
		ModuleIndexer.enabled = enabled;
	}

	/**
	 * Checks if is enabled.
	 *
	 * @return true, if is enabled
	 */
	public static boolean isEnabled() {
		return ModuleIndexer.enabled;
	}

	public static boolean isNotEnabled() {
		if (!isEnabled()) {
			return true;
		}
		return false;
	}
}
