/*
 * Cache preload task that loads one user's transcript index and fills the label cache with the
 * labels of all its records. execute needs only the connection. The short constructor labels the
 * task with keyFor of the server's site and passes empty arguments.
 */
package com.lorlator.auth.login;

import com.google.common.collect.Lists;
import com.google.gson.JsonObject;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.transcript.EntryQuery;
import com.lorlator.util.cache.PreloadType;
import com.lorlator.util.cache.AbstractTask;

import java.sql.Connection;
import java.util.Set;
import java.util.stream.Collectors;

public class PreloadLoginUserTranscripts extends AbstractTask {

  public PreloadLoginUserTranscripts(ContextManager server, String userName) {
    this(server, keyFor(server.getSite()), userName, new JsonObject());
  }

  public PreloadLoginUserTranscripts(ContextManager server, String label, String userName, JsonObject args) {
    super(label, PreloadType.PRELOAD_LOGIN_USER_TRANSCRIPTS, userName, args, false);
    this.serverContext = server;
    this.userName = userName;
  }

  @Override
  public void execute(Connection db) {
    final TranscriptIndex idx = new EntryQuery(serverContext, db).loadIndex(userName);
    preloadTranscripts(db, idx);
  }

  public static void preloadTranscripts(Connection db, TranscriptIndex idx) {
    // Collecting into a set drops repeated labels, so records that share a label add only one
    // entry to the preload list.
    final Set labelsToLoad = idx.getAllRecords().stream().map(TranscriptRecord.TO_LABEL).collect(Collectors.toSet());
    // Uses the shared ContextManager instance, not the task's own server context.
    ContextManager.getInstance().getLabelCache().preload(db, Lists.newArrayList(labelsToLoad));
  }

  final String userName;
  private final ContextManager serverContext;
}
