/*
 * Converts one TranscriptRecord to and from a Gson JSON tree for the Lazy base class, using one
 * Gson per codec with TranscriptRecordAdapter registered. It does the same conversion as
 * TranscriptRecordAdapterCodec.
 */
package com.lorlator.core.jobs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.lorlator.core.indexing.TranscriptRecord;
import com.lorlator.core.indexing.TranscriptRecordAdapter;
import com.lorlator.util.tracking.Lazy;

import java.util.Optional;

final class TranscriptRecordGsonCodec
  extends Lazy<TranscriptRecord>
{
  private Gson gson = new GsonBuilder().registerTypeAdapter(TranscriptRecord.class, new TranscriptRecordAdapter()).create();
  
  TranscriptRecordGsonCodec(String name) {
    super(name);
  }
  
  @Override
  protected JsonElement toJsonElement(TranscriptRecord value) {
    return gson.toJsonTree(value, TranscriptRecord.class);
  }
  
  @Override
  protected TranscriptRecord fromJsonElement(Optional<JsonElement> element) {
    // The element must be present; an empty Optional makes get() throw NoSuchElementException
    // before Gson is called.
    return (TranscriptRecord)gson.fromJson((JsonElement)element.get(), TranscriptRecord.class);
  }
}
