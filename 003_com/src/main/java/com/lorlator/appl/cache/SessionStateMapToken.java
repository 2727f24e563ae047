/*
 * Gson type token capturing Map<String, SessionState> for deserialization.
 */
package com.lorlator.appl.cache;

import com.google.gson.reflect.TypeToken;
import com.lorlator.session.SessionState;

import java.util.Map;

final class SessionStateMapToken extends TypeToken<Map<String, SessionState>> {
}
