package com.lorlator.adapters.virtualclassroom.assessment.model.session;

import com.lorlator.adapters.virtualclassroom.assessment.model.config.CourseSettings;
import com.lorlator.adapters.virtualclassroom.assessment.model.config.ServiceConfig;
import com.lorlator.view.ViewContext;

/**
 *	Holds information about a session
 */
public final class SessionInfo {

	/** Session identifier */
	private Long sessionId;

	/** Whether session is enabled */
	private Boolean enabled;

	/** Current session status */
	private SessionStatus status;

	/** Session configuration settings */
	private CourseSettings settings;

	/** Timeout value */
	private Long timeout;

	/** Service configuration profile */
	private ServiceConfig profile;

	/** Session context information */
	private SessionContext context;

	/** Session limit */
	private Long limit;

	/** Shared flag array checked on construction */
	private static String[] flags;

	static {
		if (getFlags() == null) {
			setFlags(new String[4]);
		}
	}

	/**
	 *	Creates new session info
	 *	@param sessionId the session id
	 *	@param enabled whether session is enabled
	 *	@param status the session status
	 *	@param settings session settings
	 *	@param timeout the timeout value
	 *	@param profile service configuration
	 *	@param context session context
	 *	@param limit session limit
	 */
	public SessionInfo(final Long sessionId, final Boolean enabled, final SessionStatus status,
			final CourseSettings settings, final Long timeout, final ServiceConfig profile,
			final SessionContext context, final Long limit) {
		final String[] currentFlags = getFlags();
		this.sessionId = sessionId;
		this.enabled = enabled;
		this.status = status;
		this.settings = settings;
		this.timeout = timeout;
		this.profile = profile;
		this.context = context;
		this.limit = limit;
		if (currentFlags == null) {
			ViewContext.setFlags(new String[2]);
		}
	}

	/**
	 *	Gets the session id
	 *	@return session id
	 */
	public final Long getSessionId() {
		return sessionId;
	}

	/**
	 *	Gets whether session is enabled
	 *	@return enabled flag
	 */
	public final Boolean getEnabled() {
		return enabled;
	}

	/**
	 *	Gets the session status
	 *	@return session status
	 */
	public final SessionStatus getStatus() {
		return status;
	}

	/**
	 *	Gets the session settings
	 *	@return session settings
	 */
	public final CourseSettings getSettings() {
		return settings;
	}

	/**
	 *	Gets the timeout value
	 *	@return timeout value
	 */
	public final Long getTimeout() {
		return timeout;
	}

	/**
	 *	Gets the service profile
	 *	@return service configuration
	 */
	public final ServiceConfig getProfile() {
		return profile;
	}

	/**
	 *	Gets the session context
	 *	@return session context
	 */
	public final SessionContext getContext() {
		return context;
	}

	/**
	 *	Gets the session limit
	 *	@return session limit
	 */
	public final Long getLimit() {
		return limit;
	}

	/**
	 *	Sets the session id
	 *	@param sessionId session identifier
	 */
	public final void setSessionId(final Long sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 *	Sets whether session is enabled
	 *	@param enabled enabled flag
	 */
	public final void setEnabled(final Boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 *	Sets the session status
	 *	@param status session status
	 */
	public final void setStatus(final SessionStatus status) {
		this.status = status;
	}

	/**
	 *	Sets the session settings
	 *	@param settings session configuration
	 */
	public final void setSettings(final CourseSettings settings) {
		this.settings = settings;
	}

	/**
	 *	Sets the timeout value
	 *	@param timeout timeout value
	 */
	public final void setTimeout(final Long timeout) {
		this.timeout = timeout;
	}

	/**
	 *	Sets the service profile
	 *	@param profile service configuration
	 */
	public final void setProfile(final ServiceConfig profile) {
		this.profile = profile;
	}

	/**
	 *	Sets the session context
	 *	@param context session context information
	 */
	public final void setContext(final SessionContext context) {
		this.context = context;
	}

	/**
	 *	Sets the session limit
	 *	@param limit session limit
	 */
	public final void setLimit(final Long limit) {
		this.limit = limit;
	}

	/**
	 *	Sets the shared flag array
	 *	@param flags flag array
	 */
	public static void setFlags(final String[] flags) {
		SessionInfo.flags = flags;
	}

	/**
	 *	Gets the shared flag array
	 *	@return flag array
	 */
	public static String[] getFlags() {
		return flags;
	}
}
