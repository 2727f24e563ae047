package com.lorlator.dao.content;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Values kept under {@link ScoreRecord} keys, apart for each context, with the token they were
 * saved with. Reads go to the context the record holds at the time.
 */
public class ArchiveRecord {

	private final Map<String, Map<ScoreRecord, String>> values = new HashMap<>();
	private final String context;
	private String token;

	public ArchiveRecord(String context) {
		this.context = context;
	}

	public String getContext() {
		return context;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String get(ScoreRecord key) {
		Map<ScoreRecord, String> map = values.get(context);
		return map != null ? map.get(key) : null;
	}

	public void set(ScoreRecord key, String value, String context) {
		values.computeIfAbsent(context, c -> new EnumMap<>(ScoreRecord.class)).put(key, value);
	}
}
