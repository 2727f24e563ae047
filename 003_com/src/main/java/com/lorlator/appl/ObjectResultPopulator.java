package com.lorlator.appl;

import com.lorlator.core.index.Highlightable;
import com.lorlator.dao.binding.LocalizedEntity;

import java.util.Collection;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

/**
 * Populates a result from the given fields, each of which is given this helper and the bundle
 * by which it resolves its values from the index.
 * 
 * @param <F> field type that renders its part of the hit
 * @param <B> bundle object passed to each field
 * @param <R> result type that is populated
 */
public class ObjectResultPopulator<F extends Highlightable<F,B,R>, B extends LocalizedEntity<?>, R extends IndexResult> extends IndexFieldHelper<F,R> {

  protected ObjectResultPopulator(Document document) {
    super(document);
  }

  protected ObjectResultPopulator(SolrDocument document) {
    super(document);
  }

  public R populateResults(Collection<F> fields, R result, B bundle) {
      for(F elem:fields) {
      elem.renderHit(result,this, bundle);
    }
    return result;
  }
}
