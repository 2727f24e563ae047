package com.lorlator.portal.request;

import com.lorlator.appl.user.User;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.UserSession;
import com.lorlator.exception.ValidationException;

/**
 * Checks that the user who makes a portal request may see what it asks for.
 */
public final class RequestValidator {

	private RequestValidator() {
	}

	/** A user may ask for his own appraisals (no user named means his own). */
	public static void validate(String sessionUserId, String userId, String appraisalId) throws ValidationException {
		// A null or empty userId passes; any other must be the session user. The appraisal id is
		// not checked here.
		if (userId != null && !userId.isEmpty() && !userId.equals(sessionUserId)) {
			throw new ValidationException();
		}
	}

	/** Another user's appraisals: only while appraisals are on, and only by that user's manager. */
	public static void validateForUser(UserSession session, ContextSettings.AppraisalSettings config, User requester,
			User user) throws ValidationException {
		// A user with no manager gives null here, which no requester id equals, so the request is
		// refused.
		if (!config.isEnabled() || user == null || requester == null
				|| !requester.getId().equals(user.getManagerId().orNull())) {
			throw new ValidationException();
		}
	}
}
