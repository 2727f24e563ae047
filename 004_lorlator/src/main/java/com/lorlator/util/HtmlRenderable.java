/*
 * Contract for values that render themselves as an HTML fragment given a view context.
 */
package com.lorlator.util;

import com.lorlator.view.ViewContext;

public interface HtmlRenderable {
    String toHtml(ViewContext pageContext);
}
