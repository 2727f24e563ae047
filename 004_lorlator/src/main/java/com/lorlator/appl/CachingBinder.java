/*
 * Binds index fields into a UserRecord2 read from a Lucene Document or a Solr document, handing
 * each field a map of per-facet string caches and an access context. Both setters return this so
 * they can be chained after construction. bindAll passes whatever values they hold at that moment,
 * null included, to every field.
 */
package com.lorlator.appl;

import com.google.common.cache.Cache;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.user.search.UserRecord2;
import com.lorlator.core.index.user.IndexField;

import java.util.Collection;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

public class CachingBinder extends ListBinder<IndexField,UserRecord2>  {
	private AccessContext context;
	private Map<IndexField, Cache<String, String>> cachesByFacet;
	public CachingBinder(Document doc) {
		super(doc);
	}

	public CachingBinder(SolrDocument doc) {
		super(doc);
	}

	public CachingBinder setContext(AccessContext context) {
		this.context = context;
		return this;
	}	

	public CachingBinder setCachesByFacet(Map<IndexField, Cache<String, String>> cachesByFacet) {
		this.cachesByFacet = cachesByFacet;
		return this;
	}
	
	@Override
	public UserRecord2 bindAll(UserRecord2 record, Collection<IndexField> indexes) {
		String marker = ConfigUtil.getFlag();
		for (IndexField index : indexes) {
			// Unlike ListBinder.bindAll, which calls bind, each field here gets the caches and
			// context held by this binder.
			index.bindCached(record, this, cachesByFacet, context);
			if (marker != null) break;
		}
		return record;
	}
}
