package com.lorlator.view.catalogviewer;

/**
 * How a course page of the catalog is shown: for a manager enrolling others or for the learner,
 * embedded in another page or public; the listing it was opened from (mode, filter, scope), the
 * template it links back to; and the course, session and language picked in the request.
 */
public class CatalogViewOptions {

	/**
	 * All fields start unset, as false or null, until the request's values are set.
	 */
	private boolean managing;
	private boolean embedded;
	private boolean publicView;
	private String listingMode;
	private String listingFilter;
	private String listingScope;
	private String templateName;
	private String courseId;
	private String selectedId;
	private String defaultId;
	private String languageId;

	public boolean isManaging() {
		return managing;
	}

	public void setManaging(final boolean managing) {
		this.managing = managing;
	}

	public boolean isEmbedded() {
		return embedded;
	}

	public void setEmbedded(final boolean embedded) {
		this.embedded = embedded;
	}

	public boolean isPublicView() {
		return publicView;
	}

	public void setPublicView(final boolean publicView) {
		this.publicView = publicView;
	}

	public String getListingMode() {
		return listingMode;
	}

	public void setListingMode(final String listingMode) {
		this.listingMode = listingMode;
	}

	public String getListingFilter() {
		return listingFilter;
	}

	public void setListingFilter(final String listingFilter) {
		this.listingFilter = listingFilter;
	}

	public String getListingScope() {
		return listingScope;
	}

	public void setListingScope(final String listingScope) {
		this.listingScope = listingScope;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(final String templateName) {
		this.templateName = templateName;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(final String courseId) {
		this.courseId = courseId;
	}

	/** The session picked in the request; empty where none was. */
	public String getSelectedId() {
		// Null becomes the empty string here, so callers can compare or concatenate without a
		// check. Setting "" and setting null read the same.
		return selectedId == null ? "" : selectedId;
	}

	public void setSelectedId(final String selectedId) {
		// Null is stored as given; only getSelectedId maps it to the empty string.
		this.selectedId = selectedId;
	}

	/** The session preselected in the list of sessions; null: the first. */
	public String getDefaultId() {
		// Unlike getSelectedId, null is passed through here: it means the first session is
		// preselected.
		return defaultId;
	}

	public void setDefaultId(final String defaultId) {
		this.defaultId = defaultId;
	}

	public String getLanguageId() {
		return languageId;
	}

	public void setLanguageId(final String languageId) {
		this.languageId = languageId;
	}
}
