package com.lorlator.util;

import com.lorlator.core.ContextManager;
import com.lorlator.transaction.TransactionContext;

/**
 * Pieces of the page layout that forms write themselves.
 */
public final class LayoutUtil {

	private LayoutUtil() {
	}

	/** Appends the strip the layout draws above a page's content. */
	public static void addHeader(final StringBuilder out, final ContextManager cm, final TransactionContext ctx) {
		// The context's layout builds the decoration from the context, and it is appended as is.
		out.append(ctx.getLayout().getDecoration(ctx));
	}
}
