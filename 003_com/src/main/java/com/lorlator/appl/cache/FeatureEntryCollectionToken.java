/*
 * Gson type token capturing Collection<FeatureEntry> for generic deserialization.
 */
package com.lorlator.appl.cache;

import com.google.gson.reflect.TypeToken;
import com.lorlator.appl.feature.FeatureEntry;

import java.util.Collection;

final class FeatureEntryCollectionToken extends TypeToken<Collection<FeatureEntry>> {
}
