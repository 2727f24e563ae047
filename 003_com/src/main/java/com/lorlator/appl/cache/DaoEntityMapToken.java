/*
 * Gson type token capturing Map<String, DaoEntity> for deserialization.
 */
package com.lorlator.appl.cache;

import com.google.gson.reflect.TypeToken;
import com.lorlator.dao.binding.DaoEntity;

import java.util.Map;

final class DaoEntityMapToken extends TypeToken<Map<String, DaoEntity>> {
}
