/*
 * Loads the transcript index for the user's key through the person-transcript mapping each time
 * get is called. EnrollmentCache.create keeps the result until invalidate, so the context and
 * connection must still work when transcripts are first needed.
 */
package com.lorlator.appl.course;

import com.google.common.base.Supplier;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.transcript.PersonTranscriptMapping;

import java.sql.Connection;

final class TranscriptSupplier implements Supplier<TranscriptIndex> {
	final ContextManager context;
	final Connection connection;
	final User user;

	TranscriptSupplier(ContextManager appcontext, Connection connection1, User user3) {
		context = appcontext;
		connection = connection1;
		user = user3;
	}

	@Override
	public TranscriptIndex get() {
		return (new PersonTranscriptMapping(context, connection)).loadTranscripts(user.getUserKey());
	}
}
