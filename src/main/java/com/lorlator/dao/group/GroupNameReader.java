package com.lorlator.dao.group;

import java.util.List;

/**
 * Reads the names of the groups whose membership is synchronized.
 */
public interface GroupNameReader {

	/**
	 * One name for each group whose membership is synchronized.
	 */
	List<String> readGroupNames();
}
