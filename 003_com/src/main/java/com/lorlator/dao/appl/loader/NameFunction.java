/*
 * Guava function that maps each user profile to its pid string, passing the profile's value
 * through unchanged with no formatting of its own.
 */
package com.lorlator.dao.appl.loader;

import com.google.common.base.Function;
import com.lorlator.appl.manager.UserProfile;

class NameFunction implements Function<UserProfile, String> {

  NameFunction(final CourseQuery owner) {
    super();
    this.owner = owner;
  }

  @Override
  public String apply(final UserProfile profile) {
    return profile.getPid();
  }

  final CourseQuery owner;
}
