/*
 * Gson type token capturing Map<ColumnPresetType, Set<String>> for generic deserialization.
 */
package com.lorlator.appl.cache;

import com.google.gson.reflect.TypeToken;
import com.lorlator.appl.preset.ColumnPresetType;

import java.util.Map;
import java.util.Set;

final class ColumnPresetSetMapToken extends TypeToken<Map<ColumnPresetType, Set<String>>> {
}
