package com.lorlator.util;

import com.lorlator.view.PageContext;

public interface HtmlRenderable {
    String toHtml(PageContext pageContext);
}
