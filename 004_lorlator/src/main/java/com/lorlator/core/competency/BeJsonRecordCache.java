/*
 * Maps TranscriptRecord values to and from Gson JSON trees for a JsonField built from a session
 * id, using one Gson with TranscriptRecordAdapter registered.
 */
package com.lorlator.core.competency;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.lorlator.core.maintenance.TranscriptRecord;
import com.lorlator.core.maintenance.TranscriptRecordAdapter;
import com.lorlator.util.cache.task.JsonField;

import java.util.Optional;

final class BeJsonRecordCache extends JsonField<TranscriptRecord> {

  /**
   * Each instance has its own Gson, and the registered adapter sets the JSON shape that both
   * methods use.
   */
  private Gson gson = new GsonBuilder().registerTypeAdapter(TranscriptRecord.class, new TranscriptRecordAdapter()).create();

  BeJsonRecordCache(String sessionId) {
    super(sessionId);
  }

  @Override
  protected JsonElement serialize(TranscriptRecord transcriptRecord) {
    return gson.toJsonTree(transcriptRecord, TranscriptRecord.class);
  }

  @Override
  protected TranscriptRecord deserialize(Optional<JsonElement> json) {
    // get() is called unchecked, so an empty Optional throws NoSuchElementException.
    return gson.fromJson(json.get(), TranscriptRecord.class);
  }

}
