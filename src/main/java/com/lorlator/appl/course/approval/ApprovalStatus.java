package com.lorlator.appl.course.approval;

import com.google.common.base.Function;
import com.lorlator.core.ContextManager;
import com.lorlator.util.LabelValue;
import com.lorlator.util.MessageBundle;

import java.util.Locale;

/**
 * The state of a course approval request, by the number stored with the request.
 */
public enum ApprovalStatus {
	/**
	 * The codes are stored with requests, so a constant's code must not change or be reused; here
	 * the code matches the declaration order.
	 */
	PENDING(0),
	IN_PROCESS(1),
	APPROVED(2),
	DENIED(3),
	MANUAL(4),
	EXPIRED(5),
	DEFAULTED(6);

	private static final String BUNDLE_PREFIX = "approval.status.";

	/** The text of a status in the language it is shown in. */
	public static final Function<ApprovalStatus, LabelValue> TO_DISPLAY_LABEL = new Function<ApprovalStatus, LabelValue>() {
		@Override
		public LabelValue apply(final ApprovalStatus status) {
			return new LabelValue() {
				@Override
				public String localize(final Locale locale) {
					// The bundle is built on each call for the current site, so the text follows
					// the locale asked for then.
					return new MessageBundle(locale, ContextManager.current()).getString(labelKeyOf(status));
				}
			};
		}
	};

	public final int code;

	ApprovalStatus(final int code) {
		this.code = code;
	}

	/**
	 * The bundle key of the status's text.
	 */
	public static String labelKeyOf(final ApprovalStatus status) {
		// Locale.ROOT keeps the key the same in every default locale; IN_PROCESS gives
		// approval.status.in_process.
		return BUNDLE_PREFIX + status.name().toLowerCase(Locale.ROOT);
	}
}
