/*
 * Gson type token capturing Map<String, ContentRevision> for deserialization.
 */
package com.lorlator.appl.cache;

import com.google.gson.reflect.TypeToken;
import com.lorlator.dao.binding.ContentRevision;

import java.util.Map;

final class DaoRecordMapToken extends TypeToken<Map<String, ContentRevision>> {
}
