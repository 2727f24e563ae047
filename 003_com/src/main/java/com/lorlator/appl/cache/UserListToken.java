/*
 * Gson type token capturing Collection<UserAccount>, not a List, for deserialization.
 */
package com.lorlator.appl.cache;

import com.google.gson.reflect.TypeToken;
import com.lorlator.appl.user.UserAccount;

import java.util.Collection;

final class UserListToken extends TypeToken<Collection<UserAccount>> {
}
