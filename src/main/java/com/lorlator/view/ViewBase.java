package com.lorlator.view;

/**
 * A view written in three steps: it styles its page, prepares, then writes its markup into the
 * context's page buffer.
 */
public abstract class ViewBase implements View {

	/**
	 * One Page per view, made with it; setStyle changes it in place.
	 */
	private final Page page = new Page();

	/** The page the view is written on. */
	public Page getPage() {
		return page;
	}

	@Override
	public void render(final ViewContext context) {
		// This order is fixed: the style is applied and preparation done before any markup is
		// written.
		applyStyle(context);
		beforeRender(context);
		writePage(context);
	}

	public abstract void applyStyle(ViewContext context);

	public abstract void beforeRender(ViewContext context);

	public abstract void writePage(ViewContext context);

	/** The page of a view: its style sheet. */
	public static final class Page {

		private String style;

		public String getStyle() {
			return style;
		}

		public void setStyle(final String style) {
			this.style = style;
		}
	}
}
