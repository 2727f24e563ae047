package com.lorlator.appl.course.completion;

import com.lorlator.appl.course.CourseAttempt;
import com.lorlator.tx.catalog.importer.contentpackage.ImportException;
import com.lorlator.util.ChoiceItem;

import java.sql.Timestamp;
import java.util.List;

/**
 * The content of a course as an importer built it from its files, ready to be imported.
 */
public interface ContentPathBuilder {

	/**
	 * The id and title the course is imported under unless others are given.
	 */
	ChoiceItem defaultTitleAndId();

	/** Imports the content as the revision of the id and date of the request's course; returns the tasks left to run. */
	Imported importRevision(CompletionRequest request, int revisionId, Timestamp revisionDate) throws ImportException;

	/** Imports the content as the content of the attempt (of the session given, or none). */
	void importAttempt(CompletionRequest request, String sessionId, CourseAttempt attempt) throws ImportException;

	/** What an import did: the background tasks left to run after it. */
	final class Imported {

		/**
		 * The list is kept as the importer gave it; these tasks are still to run after the import
		 * returns.
		 */
		public final List<Object> tasks;

		/**
		 * The list may be empty when nothing is left to run.
		 */
		public Imported(final List<Object> tasks) {
			this.tasks = tasks;
		}
	}
}
