package com.lorlator.news.editing;

import com.google.common.base.Function;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The news editor's view of a request: the change it left pending (if any), and the filter of the
 * objects the user is permitted to use.
 */
final class NewsEditContext {

	/** The session attribute a pending change of the news editor is kept under. */
	static final String PENDING_CHANGE = "EditNews.pendingChange";

	private final TransactionContext context;

	NewsEditContext(TransactionContext context) {
		this.context = context;
	}

	TransactionContext getContext() {
		return context;
	}

	/** The change left pending in the session, taken from it; null where there is none. */
	DynamicAttributeMapper getAttributeMapper() {
		// A different key from EditNews.pendingAction, so the two kinds of pending work are kept
		// apart.
		Object pending = context.getUserSession().getAttribute(PENDING_CHANGE);
		if (pending == null) {
			return null;
		}
		// Removed before returning, so each pending change is taken at most once.
		context.getUserSession().removeAttribute(PENDING_CHANGE);
		// Anything other than a DynamicAttributeMapper stored under this key throws
		// ClassCastException here.
		return (DynamicAttributeMapper) pending;
	}

	PermissionFilter getPermissionFilter() {
		return new PermissionFilter();
	}

	/** Keeps the objects the user is permitted to use. */
	final class PermissionFilter {

		<T> List<T> filter(List<T> items, Function<? super T, String> idFunction, ObjectType type) {
			// Keeps the items in their input order, asking the pool once per item.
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
