/*
 * Holds a package resource's address, run-time environment, test id and view, and turns it into a
 * course-completion content builder. The builder that asImportable returns writes one
 * course_revisions row for each imported revision or attempt over the connection it was given.
 * Each row gets a fresh random key, the resource's address as its launch path and the name of its
 * environment as its launcher type.
 */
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

	public void setHref(final String href) {
		this.href = href;
	}

	public void setRunTimeEnvironment(final RunTimeEnvironment runTimeEnvironment) {
		this.runTimeEnvironment = runTimeEnvironment;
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

	/**
	 * The resource as content to import into a course: its revisions and attempts launch it from its address
	 * (table course_revisions).
	 */
	public com.lorlator.appl.course.completion.ContentPathBuilder asImportable(final String testId, final java.sql.Connection connection) {
		// The anonymous builder reads this resource's fields each time it stores a row. So setHref
		// or setRunTimeEnvironment calls made after asImportable change what later rows hold.
		final Resource resource = this;
		return new com.lorlator.appl.course.completion.ContentPathBuilder() {

			@Override
			public com.lorlator.util.ChoiceItem defaultTitleAndId() {
				// By default the address serves as both the title and the id.
				return new com.lorlator.util.ChoiceItem(resource.href, resource.href);
			}

			@Override
			public Imported importRevision(final com.lorlator.appl.course.completion.CompletionRequest request, final int revisionId,
					final java.sql.Timestamp revisionDate) throws com.lorlator.tx.catalog.importer.contentpackage.ImportException {
				// A revision row takes the id chosen in the request as its course id. The returned
				// Imported carries an empty list.
				store(request.titleAndId.value, revisionId, revisionDate);
				return new Imported(new java.util.ArrayList<Object>());
			}

			@Override
			public void importAttempt(final com.lorlator.appl.course.completion.CompletionRequest request, final String sessionId,
					final com.lorlator.appl.course.CourseAttempt attempt) throws com.lorlator.tx.catalog.importer.contentpackage.ImportException {
				// An attempt row takes the attempt's course, its attempt number as the revision id
				// and its start time as the date.
				store(attempt.getCourseId(), attempt.getAttemptNumber(), attempt.getStartTime());
			}

			private void store(final String courseId, final int revisionId, final java.sql.Timestamp revisionDate)
					throws com.lorlator.tx.catalog.importer.contentpackage.ImportException {
				try (java.sql.PreparedStatement ps = connection.prepareStatement("INSERT INTO course_revisions"
						+ " (revision_key, course_id, revision_id, launcher_type, revision_date, launch_path) VALUES (?, ?, ?, ?, ?, ?)")) {
					// Every row gets a new random key, so repeated imports never share a key.
					ps.setString(1, java.util.UUID.randomUUID().toString());
					ps.setString(2, courseId);
					ps.setInt(3, revisionId);
					// A resource with no environment stores a null launcher type.
					ps.setString(4, resource.runTimeEnvironment == null ? null : resource.runTimeEnvironment.name());
					ps.setTimestamp(5, revisionDate);
					ps.setString(6, resource.href);
					ps.executeUpdate();
				} catch (java.sql.SQLException e) {
					throw new com.lorlator.tx.catalog.importer.contentpackage.ImportException(e.getMessage(), e);
				}
			}
		};
	}
}
