package com.lorlator.factory;

import com.lorlator.appl.user.User3;
import com.lorlator.transaction.TransactionContext;

/**
 * Looks up a user by name within the current transaction.
 */
public class UserFinder extends BaseFinder<User3,String> {

    @Override
    public User3 findUser(TransactionContext context, String navigatedUser) {
        return User3.find(context.getContextManager(), context.getConnection(), navigatedUser);
    }
}
