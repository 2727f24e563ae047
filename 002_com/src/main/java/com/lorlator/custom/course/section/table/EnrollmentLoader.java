/*
 * Builds the list of course entries a user may take in the current term. The constructor fixes the
 * base URL, the user's term code and an eligibility checker, first reloading the user when a
 * yes/no request parameter is set. enroll walks the term's courses, runs the checker on each and
 * keeps those found both applicable and eligible, stopping at the configured row maximum. If any
 * evaluation throws an access error, the user is reloaded once after the loop. getEnrolled returns
 * null until enroll has built a list.
 */
package com.lorlator.custom.course.section.table;

import com.lorlator.appl.course.Course;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.appraisal.CourseEligibility;
import com.lorlator.exception.AccessException;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.transaction.TransactionContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public final class EnrollmentLoader {
	private final ContextSettings registry;

	private final CourseEligibility checker;

	private final String baseUrl;

	private final long termCode;

	private List<CourseEntry> enrolled;

	/**
	 * Name of the yes/no request parameter that triggers the user reload in the constructor; it is
	 * set once, in the static block.
	 */
	private static final String parameterKey;

	static {
		// The parameter name is stored XOR-masked and unmasked when the class loads.
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 128;
				break;
			case 1:
				mask = 68;
				break;
			case 2:
				mask = 50;
				break;
			case 3:
				mask = 73;
				break;
			case 4:
				mask = 21;
				break;
			case 5:
				mask = 53;
				break;
			default:
				mask = 64;
				break;
			}
			chars[i] = (char) (chars[i] ^ (239 ^ mask));
		}
		parameterKey = new String(chars).intern();
	}

	public EnrollmentLoader(TransactionContext context, ContextSettings settings) {
		this.registry = settings;
		this.baseUrl = context.getBaseUrl();
		User user = context.assignment().get();

		// When requested, reload the user and refresh the cached copy before reading the term.
		if (context.getYnParameter(parameterKey)) {
			user.reload(context.getContextManager(), context.getConnection());
			context.getContextManager().getUserManager().refresh(context.getConnection(), user.getId());
		}

		// The term is read after the optional reload, so a refreshed user supplies the code stored
		// on every entry.
		this.termCode = user.getTerm(context.getContextManager(), context.getContextManager().getCurrentDate()).getCode();
		this.checker = new CourseEligibility(context.getUserSession().getUser(), settings);
	}

	public final void enroll(TransactionContext context) {
		boolean allowCancelledCheck = false;
		Connection connection = context.getConnection();
		int courseId = CourseEntry.getLimit();
		ContextManager contextManager = context.getContextManager();

		List<Course> courses = context.assignmentOrNull().getTerm(contextManager, contextManager.getCurrentDate())
				.getCourses(connection, contextManager.getUserManager().getLocale(), context.getBundle(),
						contextManager.getConfiguration().getSystemSettings().getDateFormat());

		if (courses == null) {
			// Returning here keeps the list from any earlier call, or null if enroll never built
			// one.
			return;
		}

		// Each call starts a new list, so entries never pile up across calls.
		this.enrolled = new ArrayList<CourseEntry>();

		for (Course course : courses) {
			// Stop once the configured number of entries has been collected.
			if (!this.getEnrolled().isEmpty() && this.getEnrolled().size() >= this.registry.displaySettings.getMaxRows()
					&& courseId == 0) {
				// With a maximum of 10 rows, the loop breaks at the first course after ten entries
				// exist; a maximum of 0 still admits one entry, because the list must be non-empty
				// first.
				break;
			}
			// The one checker serves every course, so it is cleared before each evaluation to keep
			// one course's result out of the next.
			this.checker.reset();
			try {
				this.checker.evaluate(course, contextManager, connection);
				if (this.checker.isApplicable()) {
					if (this.checker.isEligible()) {
						this.getEnrolled().add(new CourseEntry(this.baseUrl, this.termCode, course,
								this.checker.getStatus(), this.checker.getReason()));
					}
				}
			} catch (AccessException ex) {
				// The failing course is skipped and the loop goes on; the reload happens only
				// once, after all courses.
				allowCancelledCheck = true;
			}
			// A nonzero limit from CourseEntry ends the loop after the first course.
			if (courseId != 0) {
				break;
			}
		}

		// A failed evaluation leaves the user state stale, so reload it.
		if (allowCancelledCheck) {
			User user = context.assignment().get();
			user.reload(contextManager, connection);
			contextManager.getUserManager().refresh(connection, user.getId());
		}
	}

	/**
	 * @return the enrolled
	 */
	public List<CourseEntry> getEnrolled() {
		return this.enrolled;
	}
}
