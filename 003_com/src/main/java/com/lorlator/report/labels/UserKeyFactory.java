/*
 * Guava function that turns a UserAccount into an AppEntry built from the account's user id and
 * name, keeping the LabelBuilder it was created with.
 */
package com.lorlator.report.labels;

import com.google.common.base.Function;
import com.lorlator.appl.directory.model.AppEntry;
import com.lorlator.appl.user.UserAccount;

class UserKeyFactory implements Function<UserAccount, AppEntry>
{
  final LabelBuilder owner;
  
  UserKeyFactory(LabelBuilder owner)
  {
    this.owner = owner;
  }
  
  public AppEntry apply(UserAccount user)
  {
    return new AppEntry(user.getUserId(), user.getName());
  }
}
