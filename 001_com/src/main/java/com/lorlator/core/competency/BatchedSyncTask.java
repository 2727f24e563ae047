/*
 * Revokes the grant entries that match a category, a subject and an optional revision, running
 * them through GrantRevokeExecutor in batch mode, 1000 entries at a time. execute first checks two
 * settings switches, then gets the partitions from loadPartitions. For a recoverable task, the
 * first run serializes the partitions with Gson into task log records, and later runs parse those
 * records instead of querying the entries again. After each partition is executed, its key is
 * passed to deleteLinks.
 */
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

public class BatchedSyncTask extends AbstractTask {

  private final ContextManager context;
  /**
   * Keeps the generic List<GrantEntry> type so Gson reads and writes the list with GrantEntry
   * elements, not untyped objects.
   */
  private final Type entryListType = new TypeToken<List<GrantEntry>>() {}.getType();
  /**
   * One Gson with GrantEntryAdapter is used both to store and to parse partitions, so records
   * written by storePartitions read back the same way in parsePartitions.
   */
  private final Gson gson = new GsonBuilder()
      .registerTypeAdapter(GrantEntry.class, new GrantEntryAdapter())
      .create();
  /**
   * These three fields are read from the config; revision may be null, and that selects the
   * without-revision path in execute and loadPartitions.
   */
  final String category;
  final String subject;
  final String revision;

  public BatchedSyncTask(ContextManager context, String category2, String subject2,
      String revision, String creator) {
    // Packs category, subject and revision into a JSON config and names the task by scope, then
    // delegates, so both constructors fill the fields from the config.
    this(context, keyFor(context.getScope()), creator,
        RevisionTaskFields.toJson(category2, subject2, revision));
  }

  public BatchedSyncTask(ContextManager context, String name, String creator, JsonObject config) {
    super(name, PreloadType.COMPETENCY_REVOCATION_BY_REVISION, creator, config, true);
    this.context = context;
    // Reading the fields back from the config means a task rebuilt from its stored config gets the
    // same category, subject and revision.
    this.category = RevisionTaskFields.TABLE_NAME.read(config);
    this.subject = RevisionTaskFields.KEY_COLUMN.read(config);
    this.revision = RevisionTaskFields.REVISION.read(config);
  }

  @Override
  public void execute(Connection conn) throws SQLException, InterruptedException, TaskException {
    // A null revision is governed by the without-revision switch and a non-null one by the
    // by-revision switch; either one being set returns before anything is loaded.
    if (revision == null && context.getSettings().isRevocationWithoutRevisionDisabled()) {
      return;
    }
    if (revision != null && context.getSettings().isRevocationByRevisionDisabled()) {
      return;
    }
    // Process each partition; a partitioned task records every partition it has finished.
    for (Map.Entry<Integer, List<GrantEntry>> partition : this.loadPartitions(conn).entrySet()) {
      new GrantRevokeExecutor(conn, context)
          .setBatchMode(true)
          .execute(partition.getValue());
      if (this.isRecoverable()) {
        super.deleteLinks(conn, context, Collections.singleton(partition.getKey()));
      }
    }
  }

  private SortedMap<Integer, List<GrantEntry>> loadPartitions(Connection conn)
      throws SQLException, InterruptedException, TaskException {
    // A partitioned task first uses the partitions it has already stored.
    if (this.isRecoverable()) {
      // Records stored under this task id by an earlier run are parsed instead of querying the
      // entries again; an empty result falls through to a fresh load.
      List<TaskLogRecord> bat = new TaskLogWriter(conn).loadRecords(this.getTaskId());
      if (!Validate.isEmpty(bat)) {
        return parsePartitions(bat);
      }
    }
    // Otherwise load the entries and split them into partitions of 1000.
    Set<String> filtered =
        (revision == null) ? null : Collections.singleton(revision);
    List<GrantEntry> target = ApplicationDao.loadGrantEntries(context, conn, filtered, category, subject, false, null);
    // Splits into consecutive sublists: 2500 entries become sizes 1000, 1000 and 500 under keys 0,
    // 1 and 2, and an empty list gives no partitions, so execute does nothing.
    List<List<GrantEntry>> parts = Lists.partition(target, 1000);
    // TreeMap keeps keys ascending, so partitions run in load order.
    SortedMap<Integer, List<GrantEntry>> map = new TreeMap<>();
    for (int i = 0; i < parts.size(); i++) {
      map.put(i, parts.get(i));
    }
    // If task is partitioned, store it in the database so it does not have to be loaded again.
    if (this.isRecoverable()) {
      storePartitions(conn, map);
    }
    return map;
  }

  /**
   * Each record's JSON data becomes one list keyed by its chunk index; if two records share an
   * index, the later one replaces the earlier.
   */
  SortedMap<Integer, List<GrantEntry>> parsePartitions(List<TaskLogRecord> batch) {
    SortedMap<Integer, List<GrantEntry>> map = new TreeMap<>();
    for (TaskLogRecord e : batch) {
      List<GrantEntry> entries = gson.fromJson(e.getData(), entryListType);
      map.put(e.getChunkIndex(), entries);
    }
    return map;
  }

  void storePartitions(Connection conn, SortedMap<Integer,List<GrantEntry>> partitions)
      throws SQLException, InterruptedException, TaskException {
    // transformValues returns a view, so each list is serialized only as commitLogs reads it, and
    // the keys stay the same.
    SortedMap<Integer, String> serializedMap = Maps.transformValues(partitions, entries -> serializeEntries(entries));
    this.commitLogs(conn, context, serializedMap);
  }

  private String serializeEntries(List<GrantEntry> entries) {
    return gson.toJson(entries, entryListType);
  }
}
