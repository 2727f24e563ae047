package com.lorlator.view.catalog.manager;

import com.lorlator.transaction.TransactionContext;

import org.springframework.web.servlet.ModelAndView;

/**
 * The module search page of the learning module manager: the view "catalog/moduleSearch" with the search result
 * as its model, its results loaded with it where asked.
 */
public class ModuleSearchView {

	private final boolean preload;

	public ModuleSearchView(boolean preload) {
		this.preload = preload;
	}

	public ModelAndView render(TransactionContext context, ModuleSearchResult result) {
		// The template reads the model entries "result" and "preload".
		ModelAndView view = new ModelAndView("catalog/moduleSearch");
		view.addObject("result", result);
		// Comes from this view's own flag, not from the result's preload field.
		view.addObject("preload", preload);
		return view;
	}
}
