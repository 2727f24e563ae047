package com.lorlator.appl.appraisal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The saved answers of one section of an appraisal: the appraisal's id, the section's key, and the
 * id of the response chosen for each question id.
 */
public class LinkEntry {

	private final String id;
	private final String key;
	private final Map<String, String> responseMap;

	public LinkEntry(String id, String key, Map<String, String> responseMap) {
		this.id = id;
		this.key = key;
		// Null gives an empty ordered map. A given map is kept itself, so changes through
		// getResponseMap and through the caller's map reach each other.
		this.responseMap = responseMap == null ? new LinkedHashMap<String, String>() : responseMap;
	}

	/**
	 * A null entry throws NullPointerException.
	 */
	public static String idOf(LinkEntry entry) {
		return entry.id;
	}

	public static String keyOf(LinkEntry entry) {
		return entry.key;
	}

	public Map<String, String> getResponseMap() {
		return responseMap;
	}
}
