package com.lorlator.appl.ad.render;

/**
 * A question drawn with its template, as the HTML a report cell shows.
 */
public final class RenderModel {

	private final String html;

	/**
	 * The HTML is kept as given; null is not replaced.
	 */
	public RenderModel(final String html) {
		this.html = html;
	}

	public String getHtml() {
		return html;
	}
}
