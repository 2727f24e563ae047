package com.lorlator.news;

import com.google.common.base.Function;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The news editor's view of a request: the action it left pending (if any), and the permissions
 * of the user on the objects offered.
 */
final class NewsRequest {

	/** The session attribute a pending action of the news editor is kept under. */
	static final String PENDING_ACTION = "EditNews.pendingAction";

	private final TransactionContext context;

	NewsRequest(TransactionContext context) {
		this.context = context;
	}

	TransactionContext getContext() {
		return context;
	}

	/** The action left pending in the session, taken from it; null where there is none. */
	NewsAction pendingAction() {
		Object pending = context.getUserSession().getAttribute(PENDING_ACTION);
		if (pending == null) {
			return null;
		}
		// Removed before returning, so each pending action is taken at most once.
		context.getUserSession().removeAttribute(PENDING_ACTION);
		// Anything other than a NewsAction stored under this key throws ClassCastException here.
		return (NewsAction) pending;
	}

	Permissions permissions() {
		return new Permissions();
	}

	/** Keeps the objects the user is permitted to use. */
	final class Permissions {

		<T> List<T> filterPermitted(List<T> items, Function<? super T, String> idFunction, ObjectType type) {
			// Keeps the items in their input order; an empty list gives an empty list.
			List<T> permitted = new ArrayList<>();
			for (T item : items) {
				if (context.getPermittedObjectPool().isPermitted(type, idFunction.apply(item))) {
					permitted.add(item);
				}
			}
			return permitted;
		}
	}
}
