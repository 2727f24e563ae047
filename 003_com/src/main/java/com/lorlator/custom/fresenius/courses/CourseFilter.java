/*
 * Guava Function that decides whether a course status passes the course list check: it resolves
 * the status's course, then leaves the decision to CourseListHtml.matchesCourse with the
 * transaction context stored at construction.
 */
package com.lorlator.custom.fresenius.courses;

import com.google.common.base.Function;
import com.lorlator.appl.allocation.CourseStatus;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.course.CourseTranscriptCache;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.transcript.course.CourseListHtml;

import java.sql.Connection;
import java.util.ResourceBundle;

class CourseFilter implements Function<CourseStatus, Boolean> {
		final Connection		connection;
		final CourseTranscriptCache	course;
		final ResourceBundle		bundle;
		final TransactionContext	transactionContext;
		final CourseCatalog			catalog;

		CourseFilter(CourseCatalog catalog, final Connection connection, final CourseTranscriptCache course, final ResourceBundle bundle,
			TransactionContext context){
			this.catalog = catalog;
			this.connection = connection;
			this.course = course;
			this.bundle = bundle;
			this.transactionContext = context;
		}

		// A status whose course cannot be resolved never matches.
		@Override
		public final Boolean apply(final CourseStatus status) {
			// Resolution uses the connection, transcript cache and bundle captured in the
			// constructor, so the filter must be applied while that connection is still usable.
			Course2 p = status.course.findCourse(this.connection, this.course, this.bundle);
			if (p == null) {
				return false;
			}
			// Only a resolved, non-null course reaches this check.
			return CourseListHtml.matchesCourse(transactionContext, null,p);
		}
	}
