/*
 * Serves per-course enrollment data to the enrollment rules by looking up the owning
 * LearnerDataCache's four maps with the item's (learning id, course id) pair. Every lookup is done
 * at call time, so it sees whatever the cache holds then, and a pair with no entry falls back to a
 * default instead of null.
 */
package com.lorlator.appl.progress;

import com.google.common.collect.Lists;
import com.lorlator.appl.enrollment3.AttributeKey;
import com.lorlator.appl.enrollment3.CompetencyLevel;
import com.lorlator.appl.enrollment3.CourseDataSource;
import com.lorlator.appl.enrollment3.UserAttributeRule;
import com.lorlator.dao.enrollment.EnrollmentItem;
import com.lorlator.util.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

class LearnerDataAccessor implements CourseDataSource<EnrollmentItem> {
  /**
   * Shared cache whose package-level static getters expose the maps this accessor reads.
   */
  final LearnerDataCache owner;

  LearnerDataAccessor(LearnerDataCache ownerArg) {
    owner = ownerArg;
  }

  /**
   * The key order (learning id, course id) must match the pairs the cache groups by, or every
   * lookup misses and yields an empty list.
   */
  @SuppressWarnings("unchecked")
  @Override
  public List<CompetencyLevel> fetchSections(EnrollmentItem item) {
    return toList((Collection<CompetencyLevel>) LearnerDataCache.getVersionsOf(owner).get(
        Pair.of(item.getLearningId(), item.getCourseId())));
  }

  @Override
  public boolean isEligible(EnrollmentItem item) {
    // A missing flag counts as eligible, so an item is ineligible only when FALSE is stored for
    // its pair.
    Boolean eligible = (Boolean) LearnerDataCache.getFlagsOf(owner).get(Pair.of(item.getLearningId(),
        item.getCourseId()));
    if (eligible == null) {
      return Boolean.TRUE;
    }
    return eligible.booleanValue();

  }

  @SuppressWarnings("unchecked")
  @Override
  public List<UserAttributeRule> fetchHolds(EnrollmentItem item) {
    return toList((Collection<UserAttributeRule>) LearnerDataCache.getExtensionsOf(owner).get(
        Pair.of(item.getLearningId(), item.getCourseId())));
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<AttributeKey> fetchAttributes(EnrollmentItem item) {
    return toList((Collection<AttributeKey>) LearnerDataCache.getAttributesOf(owner).get(
        Pair.of(
            item.getLearningId(), item.getCourseId())));
  }

  /**
   * Null becomes the immutable empty list; anything else is copied into a new ArrayList, so
   * callers never hold the cache's own collection.
   */
  private <T> List<T> toList(Collection<T> collection) {
    if (collection == null)
      return Collections.emptyList();
    return Lists.newArrayList(collection);
  }
}
