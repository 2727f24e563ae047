/*
 * Guava function that maps each user profile to its last name, handing back the profile's value
 * unchanged with no trimming or defaulting.
 */
package com.lorlator.dao.appl.loader;

import com.google.common.base.Function;
import com.lorlator.appl.manager.UserProfile;

class LabelFunction implements Function<UserProfile, String> {

  LabelFunction(final CourseQuery owner) {
    super();
    this.owner = owner;
  }

  @Override
  public String apply(final UserProfile profile) {
    return profile.getLastName();
  }

  final CourseQuery owner;
}
