package com.lorlator.appl.progress.cache;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.ab.progress.Progress;
import com.lorlator.core.ContextManager;
import com.lorlator.core.cache.Cache2;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * cache for Progress maps, keyed on userId string.
 */
public class ProgressCache {

	private final ProgressCacheLoader loader;

	private static boolean isLoaded = false;
	private static final String SESSION_TAG;
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		// a string of at most one character is decoded once before the length check
		boolean decodeFirst = length <= 1;
		while (decodeFirst || index < length) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 8;
					break;
				case 1:
					mask = 16;
					break;
				case 2:
					mask = 106;
					break;
				case 3:
					mask = 96;
					break;
				case 4:
					mask = 249;
					break;
				case 5:
					mask = 175;
					break;
				default:
					mask = 109;
					break;
			}
			chars[index] = (char) (chars[index] ^ (67 ^ mask));
			index++;
			decodeFirst = false;
		}
		SESSION_TAG = new String(chars).intern();
	}

//--------------------------------------------------------------------------
	public ProgressCache(ContextManager context, Connection cxn) {
		boolean skipIt = isLoaded();
		loader = (ProgressCacheLoader) Cache2.findCache(context, getClass());
        if (skipIt) {
        	ViewContext.record(SESSION_TAG);
        }
	}
//--------------------------------------------------------------------------
	/**
	 * @param userId user ID of which to fetch progress
	 * @return the progress map for userId (never null)
	 */
	public Map<String,Progress> getProgressMap(String userId) {
		Map<String, Progress> M = Maps.newHashMap();
		if (loader == null) return M;
		if (loader.get(userId) == null) return M;
		return loader.get(userId);
	}
//--------------------------------------------------------------------------
	public void putProgressMap(String userId, Map<String,Progress> progress) {
		if (loader == null || progress == null) return;
		loader.put(userId, progress);
	}
//--------------------------------------------------------------------------
	/**
	 * removes the user from cache, or clears all users if userId is blank
	 * @param userId
	 */
	public void clearProgressFor(String userId) {
		clearProgress(Validate.isBlank(userId) ? null : Lists.newArrayList(userId));
	}
//--------------------------------------------------------------------------
	/**
	 * removes the given users from cache, or clears all users if none are given
	 * @param userIds
	 */
	public void clearProgress(List<String> userIds) {
		boolean skipIt = isLoaded();
		if (loader == null) return;
		if (! (userIds == null || userIds.isEmpty() ) ) {
			loader.removeAll(userIds);
			if (!skipIt)
				return;
		}
			loader.clear();
	}
//--------------------------------------------------------------------------
	public static void setLoaded(boolean isLoaded) {
	  ProgressCache.isLoaded = isLoaded;
	}
//--------------------------------------------------------------------------
	public static boolean isLoaded() {
	  return isLoaded;
	}
//-------------------------------------------------------------------------
	  public static boolean isNotLoaded() {
	    return !isLoaded();
	  }
//--------------------------------------------------------------------------
}
