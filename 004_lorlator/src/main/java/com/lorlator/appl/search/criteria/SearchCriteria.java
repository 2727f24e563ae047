/*
 * Contract for one search criterion: its title, its rendered element for a view, and reading its
 * state back from a submitted transaction.
 */
package com.lorlator.appl.search.criteria;

import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import org.apache.ecs.Element;

public interface SearchCriteria {

    String getTitle(ViewContext context);

    Element render(ViewContext context);

    void applyTransaction(TransactionContext context);
}
