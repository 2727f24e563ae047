/*
 * Gson type token capturing Collection<UserAccount> for deserialization.
 */
package com.lorlator.appl.cache;

import com.google.gson.reflect.TypeToken;
import com.lorlator.appl.user.UserAccount;

import java.util.Collection;

final class UserCollectionToken extends TypeToken<Collection<UserAccount>> {
}
