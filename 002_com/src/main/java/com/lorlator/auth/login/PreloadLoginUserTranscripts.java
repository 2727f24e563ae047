package com.lorlator.auth.login;

import com.google.common.collect.Lists;
import com.google.gson.JsonObject;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.course.TranscriptQuery;
import com.lorlator.util.tracking.Job;
import com.lorlator.util.tracking.JobType;

import java.sql.Connection;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Job to preload a user's transcripts after a login event.
 *
 * @see Job
 */
public class PreloadLoginUserTranscripts extends Job {

  final String userId;
  private final ContextManager server;

  /**
   * Class constructor.
   *
   * @param userId ID of the user to preload
   */
  public PreloadLoginUserTranscripts(ContextManager server, String userId) {
    this(
        server,
        createId(server.getDatabase()),
        userId,
        new JsonObject()
    );
  }

  /**
   * Class constructor with job data.
   *
   * @param id Object ID
   * @param userId user ID to preload transcripts for. Not the acting user
   * @param punctuation Job data
   */
  public PreloadLoginUserTranscripts(
      ContextManager server,
      String id,
      String userId,
      JsonObject punctuation
  ) {
    super(
        id,
        JobType.PRELOAD_LOGIN_USER_TRANSCRIPTS,
        userId,
        punctuation,
        false
    );
    this.server = server;
    this.userId = userId;
  }

  /**
   * Loads the transcripts of the user and stores them in the server's transcript cache.
   */
  @Override
  public void preload(Connection conn) {
    Set<String> ids = new TranscriptQuery(server, conn)
        .forUser(userId)
        .list()
        .stream()
        .map(TranscriptRecord.ID_EXTRACTOR)
        .collect(Collectors.toSet());
    server.getTranscriptCache().store(conn, Lists.newArrayList(ids));
  }
}
