package com.lorlator.view.component.tooltip;

import com.lorlator.view.component.icon.IconType;

import org.apache.ecs.html.Div;
import org.apache.ecs.html.Span;

/**
 * A help tip: an icon that shows its content (HTML) in a tooltip when pointed at.
 */
public final class HelpTip {

	private final String id;
	private final IconType icon;
	private String content = "";

	public HelpTip(String id, IconType icon) {
		this.id = id;
		this.icon = icon;
	}

	public HelpTip withContent(String content) {
		this.content = content == null ? "" : content;
		return this;
	}

	/** The icon and its hidden content, as HTML. */
	public String generate() {
		Span tip = new Span();
		tip.setClass("helptip");
		Span iconSpan = icon.createIcon();
		// data-tooltip holds the id of the content div below, which is how the tooltip finds its
		// content.
		iconSpan.addAttribute("data-tooltip", id);
		tip.addElement(iconSpan);
		Div body = new Div();
		body.setID(id);
		body.setClass("helptip-content");
		body.setStyle("display:none");
		// The content is added as HTML. Null content was already made empty by withContent.
		body.addElement(content);
		tip.addElement(body);
		return tip.toString();
	}
}
