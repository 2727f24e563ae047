/*
 * Builds the task object for a stored type name. The six recognised PreloadType names each map to
 * one concrete task class. Each is given the context, the id, null in the third argument, and the
 * config. Any other name, including null, throws UnsupportedOperationException.
 */
package com.lorlator.util.cache;

import com.google.gson.JsonObject;
import com.lorlator.auth.login.PreloadLoginUserTranscripts;
import com.lorlator.core.ContextManager;
import com.lorlator.core.competency.AutoEnrollSubModuleJob;
import com.lorlator.core.competency.CompetencyCompletionJob;
import com.lorlator.core.competency.CourseExpiryJob;
import com.lorlator.core.notification.CourseRevisionMigrationTask;
import com.lorlator.core.notify.SessionNotificationTask;

class TaskFactory {

	/**
	 * Exposes the private create method as a RecordStatus function value, so callers can build
	 * tasks without naming the factory class.
	 */
	static final RecordStatus factory = TaskFactory::create;
	private static final String MESSAGE = "";
	
	/**
	 * The type is compared with enum name() strings. A name that differs only in case therefore
	 * matches no branch.
	 */
	private static AbstractTask create(ContextManager ctxt, String id, String type, JsonObject config) {
		if (PreloadType.NEW_ACTIVE_SESSION_NOTIFICATION.name().equals(type)) {
			return new SessionNotificationTask(ctxt, id, null, config);
		}
		if (PreloadType.PRELOAD_LOGIN_USER_TRANSCRIPTS.name().equals(type)) {
			return new PreloadLoginUserTranscripts(ctxt, id, null, config);
		}
		if (PreloadType.AUTO_ENROLL_SUB_MODULE_BY_ORDER_ADVANCE.name().equals(type)) {
			return new AutoEnrollSubModuleJob(ctxt, id, null, config);
		}
		if (PreloadType.COMPETENCY_COURSE_EXPIRY_UPDATE_FOR_USER.name().equals(type)) {
			return new CourseExpiryJob(ctxt, id, null, config);
		}
		if (PreloadType.COMPETENCY_COMPLETION_FOR_USER.name().equals(type)) {
			return new CompetencyCompletionJob(ctxt, id, null, config);
		}
		if (PreloadType.ENROLLMENT_COURSE_REVISION_MIGRATION.name().equals(type)) {
			return new CourseRevisionMigrationTask(ctxt, id, null, config);
		}
		// Reached for every unrecognised type, so adding a PreloadType also needs a branch above.
		throw new UnsupportedOperationException(MESSAGE);
	}

}
