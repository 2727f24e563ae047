/*
 * Database task that finds the user name for userId on the connection it is given.
 */
package com.lorlator.core;

import com.lorlator.appl.user.UserQueries;
import com.lorlator.appl.user.UserAccessException;
import com.lorlator.db.CheckedConnectionTask;

import java.sql.Connection;

class UserNameLookup implements CheckedConnectionTask<String> {
    final String userId;
    final ActionPageFactory owner;

    UserNameLookup(ActionPageFactory owner, String userId)
    {
        this.owner = owner;
        this.userId = userId;
    }
    @Override
    public String perform(Connection connection) throws Exception
    {
        try
        {
            // orNull turns an empty lookup result into null, so callers see null for an unknown
            // user.
            return UserQueries.findUserName(connection, userId).orNull();
        }
        catch (UserAccessException userAccessException)
        {
            // An access failure is also reported as null, the same as no match; any other
            // exception propagates out of perform.
            return null;
        }
    }
}
