package com.lorlator.appl.progress;

import com.lorlator.view.ViewContext;

/**
 * Provides the labels for data items of type T.
 */
public interface LabelFormatter<T> {
	/**
	 * Provides the label for the data item given by data
	 * with the given context.
	 * 
	 * @param ctx the context
	 * @param data the item content
	 * @return The label for the item.
	 */
	public String format(ViewContext ctx, T data);

	/**
	 * Provides the label for the current data item
	 * with the given context.
	 *
	 * @param ctx the context
	 * @return The label for the item.
	 */
	public String format(ViewContext ctx);
}
