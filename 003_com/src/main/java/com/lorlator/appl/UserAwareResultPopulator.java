/*
 * Result populator for user records whose fields also receive a per-field cache map and the user
 * context. Both are set through chaining setters and stay null unless those are called before
 * populateResults, which hands them to each field's applyTo in place of indexWith.
 */
package com.lorlator.appl;

import com.google.common.cache.Cache;
import com.lorlator.appl.cache.UserContext;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.core.index.fields2.IndexField;

import java.util.Collection;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

public class UserAwareResultPopulator extends ResultPopulator<IndexField,UserRecord> {

private Map<IndexField, Cache<String, String>> cacheMap;

private UserContext userContext;

  public UserAwareResultPopulator(Document document) {
    super(document);
  }

  public UserAwareResultPopulator(SolrDocument document) {
    super(document);
  }

  /**
   * Returns this, so the context and cache map setters can be chained after construction.
   */
  public UserAwareResultPopulator setUserContext(UserContext context) {
      this.userContext = context;
      return this;
  }

  public UserAwareResultPopulator setCacheMap(Map<IndexField, Cache<String, String>> cacheMap) {
      this.cacheMap = cacheMap;
      return this;
  }
  
  @Override
  public UserRecord populateResults(UserRecord result, Collection<IndexField> fields) {
      for(IndexField elem:fields) {
      elem.applyTo(result, this, cacheMap, userContext);
    }
    return result;
  }
}
