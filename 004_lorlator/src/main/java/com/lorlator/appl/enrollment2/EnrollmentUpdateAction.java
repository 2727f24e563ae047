/*
 * Runs against a database connection to apply one enrollment change to a transcript and returns a
 * result string. It finds the charge item for the enrollment's course through the request's source
 * id and key, then hands the work to TranscriptUpdateProcessor's static helpers. Each helper
 * receives the service explicitly, along with the session and the enrollment.
 */
package com.lorlator.appl.enrollment2;

import com.lorlator.appl.Course;
import com.lorlator.appl.course.CourseModule2;
import com.lorlator.appl.course.CourseOperation;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.user.User;
import com.lorlator.graph.ConnectionCallback;

import java.sql.Connection;

class EnrollmentUpdateAction implements ConnectionCallback<String> {
	/**
	 * Key into the service's resource bundle for the message returned when no update is applied.
	 * It is computed once at class load by the static block.
	 */
	private static final String resourceKey;
    final CatalogEditRequest context;
    final SectionRecord enrollment;
    final EnrollmentRecord2 session;
    final TranscriptUpdateProcessor service;

	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// XOR-decodes the key in place with a rotating seven-value mask
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 17;
					break;
				case 1:
					mask = 24;
					break;
				case 2:
					mask = 242;
					break;
				case 3:
					mask = 237;
					break;
				case 4:
					mask = 204;
					break;
				case 5:
					mask = 76;
					break;
				default:
					mask = 68;
					break;
			}
			chars[index] = (char) (chars[index] ^ (115 ^ mask));
			index++;
		} while (index < chars.length);
		resourceKey = new String(chars).intern();
	}
    
    EnrollmentUpdateAction(TranscriptUpdateProcessor service, CatalogEditRequest context, SectionRecord enrollment, EnrollmentRecord2 session) {
        this.service = service;
        this.context = context;
        this.enrollment = enrollment;
        this.session = session;
    }
    
	@Override
	public String perform(Connection connection) throws Exception {
		// There are three outcomes. With no matching item, the processor's default value is
		// applied. With a changed score, an update is made. Otherwise the message under
		// resourceKey is returned.
		ChargeItem item = EnrollmentQueries.lookup(connection, context.source.id, context.source.key).findItem(enrollment.courseId);
		if (item == null) {
			return TranscriptUpdateProcessor.apply(service, connection, session, enrollment, TranscriptUpdateProcessor.defaultValue(service));
		}
		String score = item.getValue();
		// An update happens only when the item's title is the enrollment's course id and its value
		// differs from the enrollment's current score.
		if (enrollment.courseId.equals(item.getTitle()) && !enrollment.score.equals(score)) {
			// In ROOT mode the default value is applied first, and that call's result is
			// discarded. Then the course is reloaded and a CourseModule2 is built for the session
			// user with the new score. That module is marked PROGRAM_UPDATE and tagged with the
			// request's source id and key, and the final apply returns its result.
			if (Module.ROOT.equals(enrollment.mode)) {
				TranscriptUpdateProcessor.apply(service, connection, session, enrollment, TranscriptUpdateProcessor.defaultValue(service));
				Course course = TranscriptUpdateProcessor.getCatalogContext(service).getCourseRepository().load(connection, item.getTitle());
				User actor = (User) TranscriptUpdateProcessor.getCatalogContext(service).getUserRepository().find(connection, session.userId).get();
				CourseModule2 selectedCourse = new CourseModule2(actor, course, 
						score, course.resolveStatus(actor, score, connection), 
						TranscriptUpdateProcessor.getCatalogContext(service).getCourseSettings(), 
						TranscriptUpdateProcessor.getLogicalDomain(service));
				selectedCourse.setOperation(CourseOperation.PROGRAM_UPDATE);
				selectedCourse.setSourceId(context.source.id);
				selectedCourse.setSourceKey(context.source.key);
				return TranscriptUpdateProcessor.apply(service, selectedCourse, session, course, connection);
			}
			return TranscriptUpdateProcessor.apply(service, connection, session, enrollment, score);
		}
		// This is reached when the title differs or the score is unchanged.
		return TranscriptUpdateProcessor.getResourceBundle(service).getString(resourceKey);
	}
}
