package com.lorlator.tx.util;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.lorlator.view.View;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The views of the logical domain selector, named by the request's view type; EntryIdPredicate
 * keeps the view it was made for.
 */
enum PageViewType {
	/** Every logical domain, to choose from. */
	LIST {
		@Override
		View createView(final DomainRequest request) throws SQLException {
			// Lists.transform is lazy: each domain becomes a pair only when the page reads it.
			return new SelectionView(Lists.transform(request.getDomains(), new EntryToPairFunction()));
		}
	},
	/** The domains the request names as chosen. */
	SELECTED {
		@Override
		View createView(final DomainRequest request) throws SQLException {
			// Collections2.filter gives a live Collection, not a List. The copy makes the List
			// that Lists.transform needs and tests each domain once.
			return new SelectionView(Lists.transform(new ArrayList<>(Collections2.filter(request.getDomains(),
					new EntryIdPredicate(this, request.getSelectedIds()))), new EntryToPairFunction()));
		}
	};

	abstract View createView(DomainRequest request) throws SQLException;
}
