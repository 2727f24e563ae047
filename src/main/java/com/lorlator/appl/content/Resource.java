package com.lorlator.appl.content;

/**
 * A resource (file) of a content package, as content organizations refer to it.
 */
public final class Resource {

	/** Publishes or copies an organization with its resources' addresses (hrefs) unchanged. */
	public static final ContentUpdater HREF_NO_CHANGE_UPDATER = organization -> organization;

	private Resource() {
	}

	/** A resource of the address, run-time environment, test (for a test resource) and view. */
	private String href;
	private RunTimeEnvironment runTimeEnvironment;
	private String testId;
	private String view;

	public Resource(final String href, final RunTimeEnvironment runTimeEnvironment, final String testId, final String view) {
		this.href = href;
		this.runTimeEnvironment = runTimeEnvironment;
		this.testId = testId;
		this.view = view;
	}

	public String getHref() {
		return href;
	}

	public RunTimeEnvironment getRunTimeEnvironment() {
		return runTimeEnvironment;
	}

	public String getTestId() {
		return testId;
	}

	public String getView() {
		return view;
	}
}
