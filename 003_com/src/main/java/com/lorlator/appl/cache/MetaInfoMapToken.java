/*
 * Gson type token capturing Map<String, MetaInfo> for deserialization.
 */
package com.lorlator.appl.cache;

import com.google.gson.reflect.TypeToken;
import com.lorlator.util.meta.MetaInfo;

import java.util.Map;

final class MetaInfoMapToken extends TypeToken<Map<String, MetaInfo>> {
}
