package com.lorlator.appl;

import com.lorlator.core.index.ParameterizedIndexable;

import java.util.Collection;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

/**
 * Populates the result object from the index document.
 * The index field is given by the type F which must implement indexWith and receive this helper.
 *
 * @param <F> Field type which will provide access to the original index document through this.
 * @param <R> Result type that will be assembled once calling populateResults.
 */
public class ResultPopulator<F extends ParameterizedIndexable<F,R>, R extends IndexResult> extends IndexFieldHelper<F, R> {

  protected ResultPopulator(Document document) {
    super(document);
  }

  protected ResultPopulator(SolrDocument document) {
    super(document);
  }

  public R populateResults(R result, Collection<F> fields) {
      for(F elem:fields) {
          elem.indexWith(result, this);
      }
    return result;
  }


}
