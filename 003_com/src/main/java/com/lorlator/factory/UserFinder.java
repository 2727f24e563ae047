package com.lorlator.factory;

import com.lorlator.appl.user.User;
import com.lorlator.transaction.TransactionContext;

/**
 * Looks up a user by name within the current transaction.
 */
public class UserFinder extends BaseFinder<User,String> {

    @Override
    public User findUser(TransactionContext context, String navigatedUser) {
        return User.find(context.getContextManager(), context.getConnection(), navigatedUser);
    }
}
