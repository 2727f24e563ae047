/*
 * Persistent background task that fills the transcript cache for one user. execute reads the
 * user's full transcript entries, reduces them to their distinct codes, and hands those codes to
 * the engine's transcript cache to preload. The short constructor takes the submitting user from
 * the engine's current user and supplies an empty data object.
 */
package com.lorlator.auth.login;

import com.google.common.collect.Lists;
import com.google.gson.JsonObject;
import com.lorlator.appl.transcript.FullTranscriptEntry;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.transcript.PersonTranscriptMapping;
import com.lorlator.util.cache.factory.JobType;
import com.lorlator.util.cache.factory.PersistentTask;

import java.sql.Connection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class PreloadLoginUserTranscripts extends PersistentTask {

	private final ContextManager engine;

	final String userKey;

	public PreloadLoginUserTranscripts(ContextManager engine, String userKey) {
		// The current user's id, not userKey, is passed as the task's submitting user; userKey
		// names whose transcripts are loaded.
		this(engine, userIdOf(engine.getCurrentUser()), userKey, new JsonObject());
	}
	public PreloadLoginUserTranscripts(ContextManager engine, String currentUserId, String userKey, JsonObject data) {
		super(currentUserId, JobType.PRELOAD_LOGIN_USER_TRANSCRIPTS, userKey, data, false);
		this.engine = engine;
		this.userKey = userKey;
	}

	@Override
	public void execute(Connection connection) {
		PersonTranscriptMapping transcriptMapping = new PersonTranscriptMapping(engine, connection);
		List<FullTranscriptEntry> fullTranscriptEntries = transcriptMapping.forUser(userKey).getEntries();
		// Collecting into a Set drops repeated codes, so entries with codes A, A, B yield {A, B}
		// and each code is preloaded once. The list copy follows the set's iteration order, not
		// the order of the entries.
		Set<String> transcriptCodes = fullTranscriptEntries.stream().map(FullTranscriptEntry.codeFunction).collect(Collectors.toSet());
		engine.getTranscriptCache().preload(connection, Lists.newArrayList(transcriptCodes));
	}
}
