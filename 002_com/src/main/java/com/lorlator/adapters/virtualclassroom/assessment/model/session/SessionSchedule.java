package com.lorlator.adapters.virtualclassroom.assessment.model.session;

import com.lorlator.adapters.virtualclassroom.assessment.model.config.ServiceConfig;
import com.lorlator.view.ViewContext;

/**
 *	Stores session scheduling information: policy settings,
 *	time values and scheduled service items.
 */
public final class SessionSchedule {

	/** Policy context settings */
	private SessionContext policy;

	/** Time offset */
	private long offset;

	/** Retry flag */
	private boolean allowRetry;

	/** Source session status */
	private SessionStatus source;

	/** Scheduled service items array */
	private ServiceConfig[] items;

	/** Deadline value */
	private long deadline;

	/**
	 *	Constructs new session schedule
	 *	@param items scheduled service items
	 *	@param offset time offset value
	 *	@param allowRetry retry permission
	 *	@param source initial session status
	 *	@param policy policy context
	 *	@param deadline deadline value
	 */
	public SessionSchedule(final ServiceConfig[] items, final long offset, final boolean allowRetry,
			final SessionStatus source, final SessionContext policy, final long deadline) {
		SessionInfo.getFlags();
		this.items = items.clone();
		this.offset = offset;
		this.allowRetry = allowRetry;
		this.source = source;
		this.policy = policy;
		this.deadline = deadline;
		if (ViewContext.getFlags() == null) {
			SessionInfo.setFlags(new String[5]);
		}
	}

	/**
	 *	Retrieves the policy context
	 *	@return policy settings
	 */
	public final SessionContext getPolicy() {
		return policy;
	}

	/**
	 *	Retrieves the time offset
	 *	@return offset value
	 */
	public final long getOffset() {
		return offset;
	}

	/**
	 *	Retrieves the source status
	 *	@return session status
	 */
	public final SessionStatus getSource() {
		return source;
	}

	/**
	 *	Retrieves scheduled items
	 *	@return copy of the service configuration array
	 */
	public final ServiceConfig[] getItems() {
		return items.clone();
	}

	/**
	 *	Retrieves the deadline
	 *	@return deadline value
	 */
	public final long getDeadline() {
		return deadline;
	}

	/**
	 *	Checks retry permission
	 *	@return true if retry allowed
	 */
	public final boolean isAllowRetry() {
		return allowRetry;
	}

	/**
	 *	Sets the policy context
	 *	@param policy policy settings to apply
	 */
	public final void setPolicy(final SessionContext policy) {
		this.policy = policy;
	}

	/**
	 *	Sets the time offset
	 *	@param offset offset value
	 */
	public final void setOffset(final long offset) {
		this.offset = offset;
	}

	/**
	 *	Sets retry permission
	 *	@param allowRetry enable or disable retries
	 */
	public final void setAllowRetry(final boolean allowRetry) {
		this.allowRetry = allowRetry;
	}

	/**
	 *	Sets the source status
	 *	@param source session status to set
	 */
	public final void setSource(final SessionStatus source) {
		this.source = source;
	}

	/**
	 *	Sets scheduled items
	 *	@param items array of service configurations
	 */
	public final void setItems(final ServiceConfig[] items) {
		this.items = items.clone();
	}

	/**
	 *	Sets the deadline
	 *	@param deadline deadline value
	 */
	public final void setDeadline(final long deadline) {
		this.deadline = deadline;
	}
}
