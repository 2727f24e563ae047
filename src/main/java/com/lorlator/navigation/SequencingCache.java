package com.lorlator.navigation;

import com.lorlator.navigation.sequencing.SequencingControl;

import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sequencing controls already read, by the XML text they were read from (shared by all connections).
 */
public class SequencingCache {

	/**
	 * Static, so every instance shares one map whatever connection it was made with; entries are
	 * never removed.
	 */
	private static final Map<String, SequencingControl> CONTROLS = new ConcurrentHashMap<>();

	public SequencingCache(Connection connection) {
	}

	public SequencingControl get(String xml) {
		return CONTROLS.get(xml);
	}

	public void put(String xml, SequencingControl control) {
		CONTROLS.put(xml, control);
	}
}
