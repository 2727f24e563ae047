package com.lorlator.appl.enrollment3;

import com.lorlator.view.ViewContext;

/**
 * @param <T> the subject type
 */
public interface ValueRenderer<T> {
	public String render(ViewContext context, T subject);

	public String render(ViewContext context);
}
