/*
 * Gson type token capturing Map<String, ProgressEntry> for deserialization.
 */
package com.lorlator.appl.cache;

import com.google.gson.reflect.TypeToken;
import com.lorlator.appl.progress.ProgressEntry;

import java.util.Map;

final class EntryRecordMapToken extends TypeToken<Map<String, ProgressEntry>> {
}
