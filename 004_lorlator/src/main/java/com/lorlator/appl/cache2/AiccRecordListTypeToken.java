/*
 * Gson type token capturing List<AiccRecordSaver> for generic deserialization.
 */
package com.lorlator.appl.cache2;

import com.google.gson.reflect.TypeToken;
import com.lorlator.aicc.data.model.record.AiccRecordSaver;

import java.util.List;

final class AiccRecordListTypeToken extends TypeToken<List<AiccRecordSaver>> {}
