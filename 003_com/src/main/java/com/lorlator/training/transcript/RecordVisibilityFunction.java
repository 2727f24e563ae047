/*
 * Marks each transcript record as restricted or not, depending on the record owner's review access
 * and the viewer's transcript view permission. It loads the user account for the record's user id
 * through the lookup map, session and connection held in its fields. It then sets the flag on the
 * record and hands back that same record.
 */
package com.lorlator.training.transcript;

import com.google.common.base.Function;
import com.lorlator.appl.review.ReviewAccessChecker;
import com.lorlator.appl.transcript.TranscriptViewPermission;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.transcript.TranscriptRecord;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.transaction.TransactionContext;

import java.sql.Connection;
import java.util.Map;

class RecordVisibilityFunction implements Function<TranscriptRecord, TranscriptRecord> {
	final BookingKind owner;
	final Map lookup;
	final ContextManager session;
	final Connection connection;
	final ContextSettings settings;
	final ReviewAccessChecker checker;

	final TransactionContext txContext;

	RecordVisibilityFunction(final BookingKind owner, final Map lookup, final ContextManager session,
			final Connection connection, final ContextSettings settings, final TransactionContext txContext,
			final ReviewAccessChecker checker) {
		this.owner = owner;
		this.lookup = lookup;
		this.session = session;
		this.connection = connection;
		this.settings = settings;
		this.txContext = txContext;
		this.checker = checker;
	}

	@Override
	public TranscriptRecord apply(final TranscriptRecord from) {
		final String userId = from.getUserId();
		final UserAccount user = UserAccount.load(this.lookup, userId, this.session, this.connection);
		// The short-circuit means the view permission check runs only when the feature is enabled.
		// With the feature off, viewPermission is false.
		final boolean viewPermission = this.settings.getFeatures().isEnabled()
				&& TranscriptViewPermission.checkViewPermission(this.settings, this.txContext.getUserSession(),
						this.connection, from.getCourseCode(), true);
		// The result is true when the checker denies this user access to the record's course and
		// offering, or when the viewer holds view permission.
		final boolean visible = !this.checker.hasAccess(user, from.getCourseCode(), from.getOfferingCode())
				|| viewPermission;
		// The record is changed in place rather than copied, so any collection holding it sees the
		// new flag.
		from.setRestricted(visible);
		return from;
	}

}
