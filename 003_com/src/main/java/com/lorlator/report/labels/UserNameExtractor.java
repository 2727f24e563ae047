/*
 * Guava function that maps an AppEntry to its UserName via getUserName, keeping the LabelBuilder
 * it was created with.
 */
package com.lorlator.report.labels;

import com.google.common.base.Function;
import com.lorlator.appl.directory.model.AppEntry;
import com.lorlator.appl.user.name.UserName;

class UserNameExtractor implements Function<AppEntry, UserName>
{
  final LabelBuilder owner;
  
  UserNameExtractor(LabelBuilder owner)
  {
    this.owner = owner;
  }
  
  public UserName apply(AppEntry entry)
  {
    return entry.getUserName();
  }
}
