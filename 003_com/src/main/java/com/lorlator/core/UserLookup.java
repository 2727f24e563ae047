/*
 * Looks up a user by login through the context manager's user queries. A blank login returns an
 * absent Optional without touching the database.
 */
package com.lorlator.core;

import com.google.common.base.Optional;
import com.lorlator.appl.user.User;
import com.lorlator.db.LookupFunction;
import com.lorlator.util.Validate;

import java.sql.Connection;

class UserLookup
  implements LookupFunction<User>
{
  final ContextManager core;

  UserLookup(ContextManager core)
  {
    this.core = core;
  }

  @Override
  public Optional<User> lookup(Connection connection, String login)
  {
    return Validate.isBlank(login) ? 
      Optional.absent() : 
      this.core.getUserQueries().findUser(connection, login);
  }
}
