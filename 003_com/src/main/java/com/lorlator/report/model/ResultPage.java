/*
 * Holds one page of catalog results, made of root items, items and link rows, along with a
 * completeness flag and a total supplied by the caller.
 */
package com.lorlator.report.model;

import com.lorlator.appl.catalog.CatalogEntry2;
import com.lorlator.appl.listing.CatalogRow;

import java.util.List;

public class ResultPage {
	
	private final List<CatalogEntry2> rootItems;
	private final List<CatalogEntry2> items;
	private final List<CatalogRow> links;
	private final boolean complete;
	private final int total;
	
    public ResultPage(List<CatalogEntry2> rootItems, List<CatalogEntry2> items, List<CatalogRow> links, boolean complete, int total) {
        this.rootItems = rootItems;
		this.items = items;
		this.links = links;
		this.complete = complete;
		this.total = total;
    }
    
    public List<CatalogEntry2> getRootItems() {
        return rootItems;
    }
    
    public List<CatalogEntry2> getItems() {
        return items;
    }
    
    public List<CatalogRow> getLinks() {
        return links;
    }
    
    public boolean isComplete() {
        return complete;
    }
    
    public int getTotal() {
        return total;
    }
    
    /**
     * Counts items and links only; root items are left out and total is not consulted, so 3 items
     * and 2 links give 5 whatever total is.
     */
    public int count() {
    	return items.size() + links.size();
    }
    
}
