package com.lorlator.core.competency;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.competency.CompetencyDao;
import com.lorlator.dao.partition.PartitionDao;
import com.lorlator.dao.partition.PartitionRow;
import com.lorlator.sync.cache.CacheEntry;
import com.lorlator.sync.cache.CacheEntryAdapter;
import com.lorlator.sync.cache.EntryUpdater;
import com.lorlator.util.Validate;
import com.lorlator.util.concurrent.tasks.PartitionableTask;
import com.lorlator.util.concurrent.tasks.TaskException;
import com.lorlator.schedule.TaskType;

import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class BatchedSyncTask extends PartitionableTask {

  private final ContextManager context;
  private final Type entryListType = new EntryListToken(this).getType();
  private final Gson gson = new GsonBuilder()
      .registerTypeAdapter(CacheEntry.class, new CacheEntryAdapter())
      .create();
  final String category;
  final String subject;
  final String revision;

  public BatchedSyncTask(ContextManager context, String category2, String subject2,
      String revision, String creator) {
    this(context, buildTaskName(context.getInstanceName()), creator,
        ConfigKeys.toConfig(category2, subject2, revision));
  }

  public BatchedSyncTask(ContextManager context, String name, String creator, JsonObject config) {
    super(name, TaskType.COMPETENCY_REVOCATION_BY_REVISION, creator, config, true);
    this.context = context;
    this.category = ConfigKeys.categoryKey.get(config);
    this.subject = ConfigKeys.subjectKey.get(config);
    this.revision = ConfigKeys.revisionKey.get(config);
  }

  @Override
  public void execute(Connection conn) throws SQLException, InterruptedException, TaskException {
    if (revision == null && context.getSettings().isRevocationSkippedForAll()) {
      return;
    }
    if (revision != null && context.getSettings().isRevocationSkippedForRevision()) {
      return;
    }
    // Process each partition; a partitioned task records every partition it has finished.
    for (Map.Entry<Integer, List<CacheEntry>> partition : this.loadPartitions(conn).entrySet()) {
      new EntryUpdater(conn, context)
          .setBatchMode(true)
          .update(partition.getValue());
      if (this.isPartitioned()) {
        super.markPartitionsDone(conn, context, Collections.singleton(partition.getKey()));
      }
    }
  }

  private SortedMap<Integer, List<CacheEntry>> loadPartitions(Connection conn)
      throws SQLException, InterruptedException, TaskException {
    // A partitioned task first uses the partitions it has already stored.
    if (this.isPartitioned()) {
      List<PartitionRow> bat = new PartitionDao(conn).findByTaskId(this.getTaskId());
      if (!Validate.isEmpty(bat)) {
        return parsePartitions(bat);
      }
    }
    // Otherwise load the entries and split them into partitions of 1000.
    Set<String> filtered =
        (revision == null) ? null : Collections.singleton(revision);
    List<CacheEntry> target = CompetencyDao.listCourseLinks(context, conn, filtered, category, subject, false, null);
    List<List<CacheEntry>> parts = Lists.partition(target, 1000);
    SortedMap<Integer, List<CacheEntry>> map = new TreeMap<>();
    for (int i = 0; i < parts.size(); i++) {
      map.put(i, parts.get(i));
    }
    // If task is partitioned, store it in the database so it does not have to be loaded again.
    if (this.isPartitioned()) {
      storePartitions(conn, map);
    }
    return map;
  }

  SortedMap<Integer, List<CacheEntry>> parsePartitions(List<PartitionRow> batch) {
    SortedMap<Integer, List<CacheEntry>> map = new TreeMap<>();
    for (PartitionRow e : batch) {
      List<CacheEntry> entries = gson.fromJson(e.getData(), entryListType);
      map.put(e.getIndex(), entries);
    }
    return map;
  }

  void storePartitions(Connection conn, SortedMap<Integer,List<CacheEntry>> partitions)
      throws SQLException, InterruptedException, TaskException {
    Map<Integer, String> serializedMap = Maps.transformValues(partitions, entries -> serializeEntries(entries));
    this.savePartitionData(conn, context, serializedMap);
  }

  private String serializeEntries(List<CacheEntry> entries) {
    return gson.toJson(entries, entryListType);
  }
}
