package com.lorlator.appl.catalog.recommend;

import com.lorlator.transaction.TransactionContext;

/**
 * One request of the editor of the resources recommended for a class: the class ("sessionId"),
 * the resource edited ("resourceId") and the view that carries out and shows the edit.
 */
public class RecommendationEditorContext {

	private final TransactionContext context;

	public RecommendationEditorContext(TransactionContext context) {
		this.context = context;
	}

	public TransactionContext getContext() {
		return context;
	}

	public String getSessionId() {
		// Unlike the resource id, the class id is used untrimmed.
		return context.getStringParameter(BrowseTransactionHelper.SESSION_PARAMETER, "");
	}

	public String getResourceId() {
		// Trimmed, so an id of only spaces counts as empty and no edit is made.
		return context.getStringParameter("resourceId", "").trim();
	}

	public RecommendationEditorView getView() {
		return new RecommendationEditorView();
	}
}
