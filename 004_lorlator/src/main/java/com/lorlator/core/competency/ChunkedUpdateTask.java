package com.lorlator.core.competency;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.competency.ApplicationDao;
import com.lorlator.dao.tasklog.TaskLogRecord;
import com.lorlator.dao.tasklog.TaskLogWriter;
import com.lorlator.selection.GrantEntry;
import com.lorlator.selection.grant.GrantEntryAdapter;
import com.lorlator.selection.GrantRevokeExecutor;
import com.lorlator.util.Validate;
import com.lorlator.util.cache.AbstractTask;
import com.lorlator.util.cache.PreloadType;
import com.lorlator.util.cache.TaskException;

import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Revokes competency grants in chunks of 1000 entries. When the task is recoverable,
 * the chunks are saved to the task log and each finished chunk is marked there.
 */
public class ChunkedUpdateTask extends AbstractTask {

  final String tableName;
  final String keyColumn;
  final String revision;

  private final ContextManager context;

  private final Type listType;
  private final Gson gson;

  public ChunkedUpdateTask(ContextManager context, String tableName, String keyColumn, String revision, String name) {
    this(context, keyFor(context.getScope()), name, RevisionTaskFields.toJson(tableName, keyColumn, revision));
  }

  public ChunkedUpdateTask(ContextManager context, String sessionPath, String name, JsonObject fields) {
    super(sessionPath, PreloadType.COMPETENCY_REVOCATION_BY_REVISION, name, fields, true);
    this.context = context;
    this.tableName = RevisionTaskFields.TABLE_NAME.read(fields);
    this.keyColumn = RevisionTaskFields.KEY_COLUMN.read(fields);
    this.revision = RevisionTaskFields.REVISION.read(fields);
    this.listType = new TypeToken<List<GrantEntry>>() {}.getType();
    this.gson = new GsonBuilder().registerTypeAdapter(GrantEntry.class, new GrantEntryAdapter()).create();
  }

  @Override
  public void execute(Connection connection) throws SQLException, InterruptedException, TaskException {
    if (revision == null && context.getSettings().isRevocationWithoutRevisionDisabled()) return;
    if (revision != null && context.getSettings().isRevocationByRevisionDisabled()) return;
    for (Map.Entry<Integer, List<GrantEntry>> chunk : loadChunks(connection).entrySet()) {
      new GrantRevokeExecutor(connection, context).setBatchMode(true).execute(chunk.getValue());
      if (isRecoverable()) deleteLinks(connection, context, Collections.singleton(chunk.getKey()));
    }
  }

  /**
   * Load the chunks from the task log, or create them if they do not exist. If the
   * task is not recoverable then do not save.
   */
  private SortedMap<Integer, List<GrantEntry>> loadChunks(Connection connection) throws SQLException, InterruptedException, TaskException {
    if (isRecoverable()) {
      // Load records saved to the task log by an earlier run.
      // If the list is empty, then we did not save records. So we need to go through
      // the entire chunking process again.
      List<TaskLogRecord> records = new TaskLogWriter(connection).loadRecords(getTaskId());
      if (!Validate.isEmpty(records)) {
        return parseRevisions(records);
      }
    }
    Set<String> revisions = revision == null ? null : Collections.singleton(revision);
    List<List<GrantEntry>> chunks = Lists.partition(ApplicationDao.loadGrantEntries(context, connection, revisions, tableName, keyColumn, false, null), 1000);
    SortedMap<Integer, List<GrantEntry>> recordMap = new TreeMap<>();
    for (int i = 0; i < chunks.size(); i++) {
      recordMap.put(i, chunks.get(i));
    }
    if (isRecoverable()) saveChunks(connection, recordMap);
    return recordMap;
  }

  /**
   * Parse Json List into grant entries.
   */
  SortedMap<Integer, List<GrantEntry>> parseRevisions(List<TaskLogRecord> list) {
    List<GrantEntry> records;
    SortedMap<Integer, List<GrantEntry>> recordsMap = new TreeMap<>();
    for (TaskLogRecord record : list) {
      records = gson.fromJson(record.getData(), listType);
      recordsMap.put(record.getChunkIndex(), records);
    }
    return recordsMap;
  }

  /**
   * Save chunks of grant entries to the task log.
   */
  void saveChunks(Connection connection, SortedMap<Integer, List<GrantEntry>> records) throws SQLException, InterruptedException, TaskException {
    SortedMap<Integer, String> chunks = Maps.transformValues(records, this::toJson);
    commitLogs(connection, context, chunks);
  }

  private String toJson(List<GrantEntry> records) {
    return gson.toJson(records, listType);
  }

}
