/*
 * Serializes CourseRecord values to JSON trees and reads them back, using a Gson with
 * StoredItemAdapter inside a Holder keyed by a user string.
 */
package com.lorlator.core.competency;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.lorlator.core.enrollment.CourseRecord;
import com.lorlator.core.enrollment.StoredItemAdapter;
import com.lorlator.util.concurrent.tasks.Holder;

import java.util.Optional;

final class CourseRecordEntryCodec extends Holder<CourseRecord> {

  private Gson gson = new GsonBuilder()
      .registerTypeAdapter(CourseRecord.class, new StoredItemAdapter())
      .create();

  @Override
  protected JsonElement toJson(CourseRecord object) {
    return gson.toJsonTree(object, CourseRecord.class);
  }

  @Override
  protected CourseRecord fromJson(Optional<JsonElement> json) {
    // An empty Optional makes get() throw NoSuchElementException instead of returning null.
    return gson.fromJson(json.get(), CourseRecord.class);
  }

  CourseRecordEntryCodec(String user) {
    super(user);
  }
}
