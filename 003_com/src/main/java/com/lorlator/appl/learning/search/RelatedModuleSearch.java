/*
 * Base for facet fields that set up a related-module search request. applyTo casts the incoming
 * query to the subclass's request type T and hands it to configure. It supplies no counts and no
 * per-object values.
 */
package com.lorlator.appl.learning.search;

import com.lorlator.appl.search.core.FacetField2;
import com.lorlator.appl.search.core.SearchQuery;
import com.lorlator.core.index.module.LearningModuleRelatedSearchRequest;
import com.lorlator.view.facet.DisplayableObject;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class RelatedModuleSearch<T extends LearningModuleRelatedSearchRequest> extends FacetField2<SearchContext>
{
  public RelatedModuleSearch(SearchContext source, int maxPerSubquery)
  {
    this(source, null, maxPerSubquery);
  }

  public RelatedModuleSearch(SearchContext source, String searchKeyName, int maxPerSubquery)
  {
    super(source, searchKeyName);
  }

  @Override
  public void applyTo(SearchQuery<SearchContext> lms)
  {
    // The cast is unchecked. A query that is not a LearningModuleRelatedSearchRequest throws
    // ClassCastException here.
    configure((T) (LearningModuleRelatedSearchRequest) lms);
  }

  @Override
  protected boolean hasSelection(Collection<String> values)
  {
    return (!values.isEmpty()) && (!values.contains(999));
  }

  @Override
  public Map<String, ? extends Number> getCounts()
  {
    // Callers get null rather than an empty map.
    return null;
  }

  @Override
  protected List<String> getValues(DisplayableObject dobj)
  {
    return null;
  }

  protected abstract void configure(T paramT);
}
