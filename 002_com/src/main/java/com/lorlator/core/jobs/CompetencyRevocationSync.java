/*
 * Revokes competency grants as a task. It loads grant entries by two column names, limited to one
 * revision when a revision id is set, and splits them into chunks of 1000. It then runs each chunk
 * through a batch-mode GrantRevokeExecutor in index order. When the task is recoverable, existing
 * task-log records for the task id are parsed instead of querying. A fresh load is first saved as
 * JSON via commitLogs, and each chunk's index is passed to deleteLinks after it runs. Settings can
 * switch the run off, with separate flags for runs with and without a revision.
 */
package com.lorlator.core.jobs;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.lorlator.core.ContextManager;
import com.lorlator.core.competency.RevisionTaskFields;
import com.lorlator.dao.competency.ApplicationDao;
import com.lorlator.dao.tasklog.TaskLogRecord;
import com.lorlator.dao.tasklog.TaskLogWriter;
import com.lorlator.selection.GrantRevokeExecutor;
import com.lorlator.selection.GrantEntry;
import com.lorlator.selection.grant.GrantEntryAdapter;
import com.lorlator.util.Validate;
import com.lorlator.util.cache.TaskException;
import com.lorlator.util.cache.AbstractTask;
import com.lorlator.util.cache.PreloadType;

import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class CompetencyRevocationSync
  extends AbstractTask
{
  final String idColumn;
  final String valueColumn;
  final String revisionId;
  private final ContextManager contextManager;
  /**
   * The TypeToken subclass captures List<GrantEntry> so Gson can handle the generic list; saving
   * and parsing use this same type so records round-trip.
   */
  private final Type listType = new ResultListType(this).getType();
  private final Gson gson = new GsonBuilder().registerTypeAdapter(GrantEntry.class, new GrantEntryAdapter()).create();
  
  public CompetencyRevocationSync(ContextManager contextManager2, String idColumn, String valueColumn, String revisionId, String outputDir)
  {
    // The task id comes from keyFor on the scope, and the two column names and the revision are
    // packed into params for the main constructor.
    this(contextManager2, keyFor(contextManager2.getScope()), outputDir, RevisionTaskFields.toJson(idColumn, valueColumn, revisionId));
  }
  
  public CompetencyRevocationSync(ContextManager contextManager, String id, String outputDir, JsonObject params)
  {
    super(id, PreloadType.COMPETENCY_REVOCATION_BY_REVISION, outputDir, params, true);
    this.contextManager = contextManager;
    // The fields are read back out of params, so both constructors end with the same state.
    idColumn = RevisionTaskFields.TABLE_NAME.read(params);
    valueColumn = RevisionTaskFields.KEY_COLUMN.read(params);
    revisionId = RevisionTaskFields.REVISION.read(params);
  }
  
  /**
   * Example: with revisionId null, only isRevocationWithoutRevisionDisabled matters; with a
   * revision set, only isRevocationByRevisionDisabled; either one true returns before anything is
   * loaded.
   */
  @Override
  public void execute(Connection dbCon) throws SQLException, InterruptedException, TaskException { if ((((revisionId == null) && (contextManager.getSettings().isRevocationWithoutRevisionDisabled())) || ((revisionId != null) && (contextManager.getSettings().isRevocationByRevisionDisabled())))) {
      return;
    }
    
    SortedMap<Integer, List<GrantEntry>> chunksByIndex = loadChunks(dbCon);
    for (Map.Entry<Integer, List<GrantEntry>> entry : chunksByIndex.entrySet()) {
        // A new executor is built for every chunk, each set to batch mode before it executes.
        GrantRevokeExecutor sequencingControl = 
          new GrantRevokeExecutor(dbCon, contextManager);
        GrantRevokeExecutor sequencer = 
          sequencingControl.setBatchMode(true);
        sequencer.execute(entry
          .getValue());
      if (isRecoverable()) {
        deleteLinks(dbCon, contextManager, 
          Collections.singleton(entry.getKey()));
      }
    }
  }
  
  private SortedMap<Integer, List<GrantEntry>> loadChunks(Connection dbCon) throws SQLException, InterruptedException, TaskException {
    // Logged records for this task id take priority over a database load; an empty or missing list
    // falls through to a fresh query.
    if (isRecoverable()) {
      TaskLogWriter chunkDao = new TaskLogWriter(dbCon);
      
      List<TaskLogRecord> chunksList = chunkDao.loadRecords(getTaskId());
      if (!Validate.isEmpty(chunksList)) {
        return parseChunks(chunksList);
      }
    }
    
    // Null when no revision is set, otherwise a one-element set with that revision.
    Set<String> revisions = revisionId == null ? null : Collections.singleton(revisionId);
    List<List<GrantEntry>> resultsByChunk;
    try {
    	// Example: 2500 entries become chunks of 1000, 1000 and 500 at indexes 0, 1 and 2.
    	resultsByChunk = Lists.partition(ApplicationDao.loadGrantEntries(contextManager, dbCon, revisions, idColumn, 
    			valueColumn, false, null), 1000);
    }
    catch (SQLException e) {
      throw wrapError(e);
    }
    
    // A TreeMap keeps the chunks in ascending index order, which is the order execute runs them
    // in.
    SortedMap<Integer, List<GrantEntry>> chunksByIndex = new TreeMap();
    for (int i = 0; i < resultsByChunk.size(); i++) {
      chunksByIndex.put(Integer.valueOf(i), resultsByChunk.get(i));
    }
    try {
    	// Chunks are logged before any of them is executed.
    	if (isRecoverable()) {
    		saveChunks(dbCon, chunksByIndex);
    	}
	} catch (SQLException e) {
		throw wrapError(e);
	}
    return chunksByIndex;
  }
  
  SortedMap<Integer, List<GrantEntry>> parseChunks(List<TaskLogRecord> chunksList)
  {
    SortedMap<Integer, List<GrantEntry>> chunksMap = new TreeMap();
    for (TaskLogRecord c : chunksList) {
      // Each record's data is parsed with the same list type used when saving; a repeated chunk
      // index keeps the last one read.
      List<GrantEntry> values = (List)gson.fromJson(c.getData(), listType);
      chunksMap.put(Integer.valueOf(c.getChunkIndex()), values);
    }
    return chunksMap;
  }
  
  void saveChunks(Connection dbCon, SortedMap<Integer, List<GrantEntry>> map) throws SQLException, InterruptedException, TaskException
  {
    final Function<List<GrantEntry>, String> toGson = new Function<List<GrantEntry>, String>()
    {
      @Override
      public String apply(List<GrantEntry> taskStatuses) {
        return toJson(taskStatuses);
      }
    };
    // Guava's transformValues gives a lazy view, so each chunk is turned into JSON only when
    // commitLogs reads that value.
    commitLogs(dbCon, contextManager, 
      Maps.transformValues(map, toGson));
  }
  
  private String toJson(List<GrantEntry> statuses) { return gson.toJson(statuses, listType); }
  
  /**
   * Returns the same exception unchanged, so the catch blocks rethrow the original SQLException.
   */
  private static SQLException wrapError(SQLException e) {
    return e;
  }
}
