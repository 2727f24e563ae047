package com.lorlator.core.jobs;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.jobprofile.CompetencyStatusDao;
import com.lorlator.dao.taskchunk.TaskChunk;
import com.lorlator.dao.taskchunk.TaskChunkDao;
import com.lorlator.sequencing.compare.SequencingControl;
import com.lorlator.sequencing.compare.TaskStatus;
import com.lorlator.sequencing.compare.TaskStatusAdapter;
import com.lorlator.util.Validate;
import com.lorlator.util.task.tracking.Guard;
import com.lorlator.util.tracking.Job;
import com.lorlator.util.tracking.JobType;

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
  extends Job
{
  final String idColumn;
  final String valueColumn;
  final String revisionId;
  private final ContextManager contextManager;
  private final Type listType = new ResultListType(this).getType();
  private final Gson gson = new GsonBuilder().registerTypeAdapter(TaskStatus.class, new TaskStatusAdapter()).create();
  
  public CompetencyRevocationSync(ContextManager contextManager2, String idColumn, String valueColumn, String revisionId, String outputDir)
  {
    this(contextManager2, createTaskId(contextManager2.getSystemId()), outputDir, RevisionParams.create(idColumn, valueColumn, revisionId));
  }
  
  public CompetencyRevocationSync(ContextManager contextManager, String id, String outputDir, JsonObject params)
  {
    super(id, JobType.COMPETENCY_REVOCATION_BY_REVISION, outputDir, params, true);
    this.contextManager = contextManager;
    idColumn = RevisionParams.ID_COLUMN.read(params);
    valueColumn = RevisionParams.VALUE_COLUMN.read(params);
    revisionId = RevisionParams.REVISION_ID.read(params);
  }
  
  @Override
  public void execute(Connection dbCon) throws SQLException, InterruptedException, Guard { if ((((revisionId == null) && (contextManager.getSettings().skipFullRevocation())) || ((revisionId != null) && (contextManager.getSettings().skipRevisionRevocation())))) {
      return;
    }
    
    SortedMap<Integer, List<TaskStatus>> chunksByIndex = loadChunks(dbCon);
    for (Map.Entry<Integer, List<TaskStatus>> entry : chunksByIndex.entrySet()) {
      try
      {
        SequencingControl sequencingControl = 
          new SequencingControl(dbCon, contextManager);
        SequencingControl sequencer = 
          sequencingControl.setForced(true);
        sequencer.process((List)entry
          .getValue());
      }
      catch (SQLException e)
      {
        throw wrapError(e);
      }
      if (isResumable()) {
        removeChunks(dbCon, contextManager, 
          Collections.singleton((Integer)entry.getKey()));
      }
    }
  }
  
  private SortedMap<Integer, List<TaskStatus>> loadChunks(Connection dbCon) throws SQLException, InterruptedException, Guard {
    if (isResumable()) {
      TaskChunkDao chunkDao = new TaskChunkDao(dbCon);
      
      List<TaskChunk> chunksList = chunkDao.findByTaskId(getTaskId());
      if (!Validate.isEmpty(chunksList)) {
        return parseChunks(chunksList);
      }
    }
    
    Set<String> revisions = revisionId == null ? null : Collections.singleton(revisionId);
    List<List<TaskStatus>> resultsByChunk;
    try {
    	resultsByChunk = Lists.partition(CompetencyStatusDao.buildResultList(contextManager, dbCon, revisions, idColumn, 
    			valueColumn, false, null), 1000);
    }
    catch (SQLException e) {
      throw wrapError(e);
    }
    
    SortedMap<Integer, List<TaskStatus>> chunksByIndex = new TreeMap();
    for (int i = 0; i < resultsByChunk.size(); i++) {
      chunksByIndex.put(Integer.valueOf(i), resultsByChunk.get(i));
    }
    try {
    	if (isResumable()) {
    		saveChunks(dbCon, chunksByIndex);
    	}
	} catch (SQLException e) {
		throw wrapError(e);
	}
    return chunksByIndex;
  }
  
  SortedMap<Integer, List<TaskStatus>> parseChunks(List<TaskChunk> chunksList)
  {
    SortedMap<Integer, List<TaskStatus>> chunksMap = new TreeMap();
    for (TaskChunk c : chunksList) {
      List<TaskStatus> values = (List)gson.fromJson(c.getJson(), listType);
      chunksMap.put(Integer.valueOf(c.getIndex()), values);
    }
    return chunksMap;
  }
  
  void saveChunks(Connection dbCon, SortedMap<Integer, List<TaskStatus>> map) throws SQLException, InterruptedException, Guard
  {
    final Function<List<TaskStatus>, String> toGson = new Function<List<TaskStatus>, String>()
    {
      @Override
      public String apply(List<TaskStatus> taskStatuses) {
        return toJson(taskStatuses);
      }
    };
    storeChunks(dbCon, contextManager, 
      Maps.transformValues(map, toGson));
  }
  
  private String toJson(List<TaskStatus> statuses) { return gson.toJson(statuses, listType); }
  
  private static SQLException wrapError(SQLException e) {
    return e;
  }
}
