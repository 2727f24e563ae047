/*
 * Reads attributes from a Lucene or Solr document into a UserHit, passing each field type the
 * per-field caches and a ContextManager that were set through the fluent with-methods. Call
 * withCaches and withCatalog before applyAll; until then both fields are null when passed on.
 */
package com.lorlator.appl;

import com.google.common.cache.Cache;
import com.lorlator.appl.user.search.UserHit;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.user.FieldType;

import java.util.Collection;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

/**
 * Attribute applier for {@link UserHit} results; its fields are applied with
 * per-field caches and an application context.
 */
public class CachedAttributeReader extends AttributeApplier<FieldType, UserHit> {

	/**
	 * One Cache of string to string per field type; the whole map goes to each field's apply, and
	 * each field picks its own cache.
	 */
	private Map<FieldType, Cache<String,String>> caches;
	private ContextManager catalog;
    
	public CachedAttributeReader(Document doc) {
	    super(doc);
	}

    public CachedAttributeReader(SolrDocument doc) {
    	super(doc);
    }
    
    /**
     * Returns this so the setters can be chained right after construction.
     */
    public CachedAttributeReader withCatalog(ContextManager catalog) {
    	this.catalog = catalog;
    	return this;
    }
    
    public CachedAttributeReader withCaches(Map<FieldType, Cache<String,String>> caches) {
    	this.caches = caches;
    	return this;
    }
	
	@Override
	public UserHit applyAll(UserHit result, Collection<FieldType> fields) {
		for (FieldType f : fields) {
			f.apply(result, this, caches, catalog);
		}
		return result;
	}

	
}
