/*
 * Gson type token capturing List<Timestamp> for generic deserialization.
 */
package com.lorlator.appl.cache2;

import com.google.gson.reflect.TypeToken;

import java.sql.Timestamp;
import java.util.List;

final class TimestampListTypeToken extends TypeToken<List<Timestamp>> {

}
