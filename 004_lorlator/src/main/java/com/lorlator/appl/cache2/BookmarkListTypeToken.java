/*
 * Gson type token capturing List<Bookmark> for generic deserialization.
 */
package com.lorlator.appl.cache2;

import com.google.gson.reflect.TypeToken;
import com.lorlator.menu.Bookmark;

import java.util.List;

final class BookmarkListTypeToken extends TypeToken<List<Bookmark>> {}
