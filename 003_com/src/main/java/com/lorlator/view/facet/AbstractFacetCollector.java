/*
 * Collects search-result facets for one root query node and turns their counts into a JSON
 * attribute tree. The constructor takes the user's page size from the query and passes it to a
 * FacetLabels object, along with the hit total, the results so far and the root's value count.
 * That object then serves the result list and the label, caption and value text. buildFacetList
 * walks the query's facet fields, fills counted facets from the source when the query has no
 * counts yet, and nests each facet's positive counts under its name. Subclasses supply
 * buildResult.
 */
package com.lorlator.view.facet;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.lorlator.appl.search.core.CountedFacet;
import com.lorlator.appl.search.core.FacetEntry;
import com.lorlator.appl.search.core.FacetField2;
import com.lorlator.appl.search.core.FacetResults;
import com.lorlator.appl.search.core.QueryNode;
import com.lorlator.appl.search.core.SearchQuery2;
import com.lorlator.appl.user.PageSize2;
import com.lorlator.json.Attribute2;
import com.lorlator.json.JsonValue;
import com.lorlator.util.encoding.Encoder;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.mutable.MutableInt;

public abstract class AbstractFacetCollector<T extends QueryNode, D extends SearchQuery2<T>, R extends DisplayableObject> {

	
	private final PageSize2 user;
	private final SearchQuery2<T> query;
	private final FacetLabels<T, D, R> labels;
	/**
	 * The root is used for its value count when the labels are built, and for its type when facet
	 * fields are filtered.
	 */
	private final T root;
	
	protected final FacetSource<T, D, R> source;

	public AbstractFacetCollector(
			final T root,
			final FacetSource<T, D, R> source,
			final SearchQuery2<T> query,
			final List<R> resultsSoFar,
			final Optional<Integer> totalHits) {
		super();
		this.root = root;
		final int rootLen = root.getNumValues();
		this.query = query;
		// The query must be non-null and return a user, because the page size is read from it on
		// the next statement.
		this.user = query.getUser();
		this.labels = new FacetLabels<T, D, R>(totalHits
                , user.getPageSize(), source, resultsSoFar, rootLen);
		this.source=source;
	}
	
	public List<R> results() {
	    return this.labels.getResults();
	}
	
	public SearchQuery2<T> getQuery() {
		return this.query;
	}
	
	public String formatLabel(final ViewContext context) {
	    return labels.formatLabel(context);
	}
	
	public String formatCaption(final ViewContext context) {
		return labels.formatCaption(context);
	}
	
	public String formatValue(final ViewContext context) {
		return labels.formatValue(context);
	}
	
	public FacetSource<T, D, R> getSource() {
            return this.source;
        }
	
	/**
	 * Builds one attribute per applicable counted facet, holding the
	 * facet's positive counts keyed by the encoded facet name and value.
	 */
	public Attribute2 buildFacetList() throws IOException {
		List<Attribute2> resultList = Lists.newLinkedList();

		FacetField2 f = null;
		for(Iterator<FacetField2> it = this.getQuery().getFacetFields().iterator();it.hasNext();) {
                            // The assignment inside the test keeps f as the current field for the
                            // rest of the loop body. Fields whose applicability check fails for
                            // the root's type are skipped.
                            if (!((f=it.next()).appliesTo(this.root.getType()))) {
                                continue;
                            }


                        if (!f.hasValue()) {
                                continue;  // no value
                                }

                            // A field that passes both checks but is not a CountedFacet adds
                            // nothing to the output.
                            if(f instanceof CountedFacet){
                                CountedFacet facet = (CountedFacet) f;
                                List<Attribute2> facetList = Lists.newLinkedList();
                                Map<String,MutableInt> keyMap = facet.getCounts();

                                // When the count map is null, the facet is still added below, but
                                // with an empty object.
                                if (keyMap != null) {

                                    // counts not yet known to the query are taken from the source
                                    if (!query.hasFacetCounts() && facet.getSourceKey() != null) {
                                        FacetResults results = source.findResults(facet.getSourceKey());

                                        if (results != null) {
                                            for (FacetEntry r : results.getEntries()) {
                                                // Only labels already in the count map are updated.
                                                // For example, with counts {a:0, b:0} and source
                                                // entries a=3 and c=5, a becomes 3, c is ignored,
                                                // and b stays 0 and is dropped by the filter below.
                                                MutableInt mv = keyMap.get(r.label);
                                                if (mv != null) {
                                                        mv.setValue(r.value);
                                                    }
                                                }
                                        }
                                    }
                                    for(Map.Entry<String, MutableInt> entry : keyMap.entrySet()) {
                                        if(entry.getValue()==null) continue;
                                        if(entry.getValue().intValue()<=0) continue;
                                        // exclude values that don't have results
                                        // so the facet lists don't have zeroes in them
                                        facetList
                                            .add(new Attribute2
                                                    (
                                                    Encoder.encode(facet.getName() + "" + entry.getKey())
                                                    , JsonValue.number(entry.getValue())));
                                    };
                                }

                                // The facet's entry is keyed by its plain name, while the counts
                                // inside it are keyed by the encoded name joined with each value.
                                resultList.add(Attribute2.of(f.getName()
                                    , JsonValue.objectFrom(facetList)));


                            }

                }

				// All per-facet attributes are wrapped in a single attribute under the class's
				// constant key.
				Attribute2 attrl = new Attribute2(key
                      , JsonValue.objectFrom(resultList));
				return attrl;
			}
	
	

        
	private static final String key = "".intern();
	
	/**
	 * Subclasses build their own result attribute, and may use buildFacetList and the label
	 * formatting for it.
	 */
	abstract public Attribute2 buildResult() throws IOException;
}
