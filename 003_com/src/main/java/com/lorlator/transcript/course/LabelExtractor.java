/*
 * Guava function that maps each feature entry to its label, for use in collection transforms.
 */
package com.lorlator.transcript.course;

import com.google.common.base.Function;
import com.lorlator.appl.feature.FeatureEntry;

final class LabelExtractor implements Function<FeatureEntry, String> {
  @Override
  public String apply(FeatureEntry entry) {
    return entry.getLabel();
  }
}
