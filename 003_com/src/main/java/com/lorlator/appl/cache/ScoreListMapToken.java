/*
 * Gson type token capturing Map<String, List<ScoreEntry>> for generic deserialization.
 */
package com.lorlator.appl.cache;

import com.google.gson.reflect.TypeToken;
import com.lorlator.reminder.mail.ScoreEntry;

import java.util.List;
import java.util.Map;

final class ScoreListMapToken extends TypeToken<Map<String, List<ScoreEntry>>> {
}
