package com.lorlator.view.assignment;

import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The widget Home page where no widget page template is found: the message telling so.
 */
public final class NoTemplateView implements View {

	@Override
	public void render(final ViewContext ctx) {
		// The text comes from the resource key noTemplate and is escaped before it is written.
		ctx.getPageBuffer().append("<div class=\"noTemplate\">")
				.append(StringEscapeUtils.escapeHtml4(ctx.getResourceString("noTemplate"))).append("</div>");
	}
}
