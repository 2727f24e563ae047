package com.lorlator.breadcrumb;

/**
 * Builds the trail of pages (breadcrumbs) shown above a page's content; a transaction tells it
 * whether the page shows within the manage center view.
 */
public class BreadcrumbBuilder {

	/**
	 * False until a transaction sets it, so pages show outside the manage center view by default.
	 */
	private boolean manageCenterView;

	public void setManageCenterView(final boolean manageCenterView) {
		this.manageCenterView = manageCenterView;
	}

	public boolean isManageCenterView() {
		return manageCenterView;
	}
}
