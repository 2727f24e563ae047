package com.lorlator.newreports;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The options of a report: the report's name, whether it can be run, the form options it offers
 * (keyed by the option's key, in the order they were added), and for a run the folder it writes
 * to and the parameters the user posted.
 */
public class ReportOptions implements Serializable {

	private static final long serialVersionUID = 1L;

	/** How the report form treats one option: whether it must be given and whether it has a default. */
	public static class ReportOption implements Serializable {

		private static final long serialVersionUID = 1L;

		private final boolean required;
		private final boolean defaulted;

		public ReportOption(boolean required, boolean defaulted) {
			this.required = required;
			this.defaulted = defaulted;
		}

		public boolean isRequired() {
			return required;
		}

		public boolean isDefaulted() {
			return defaulted;
		}
	}

	private final String reportName;
	private boolean enabled;
	/**
	 * The map is insertion-ordered so the form shows options in the order they were added. Adding
	 * an existing key replaces its option but keeps its place.
	 */
	private final Map<Enum<?>, ReportOption> options = new LinkedHashMap<>();
	private String directory;
	/**
	 * Never null: it starts as the immutable empty map, and setParameters swaps null for it.
	 */
	private Map<String, String[]> parameters = Collections.emptyMap();

	public ReportOptions(String reportName, boolean enabled) {
		this.reportName = reportName;
		this.enabled = enabled;
	}

	public String getReportName() {
		return reportName;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Adds (or replaces) the option under the key; returns these options for chaining. */
	public ReportOptions addOption(Enum<?> key, ReportOption option) {
		options.put(key, option);
		return this;
	}

	public ReportOptions add(Enum<?> key, ReportOption option) {
		return addOption(key, option);
	}

	public ReportOptions setOption(Enum<?> key, ReportOption option) {
		return addOption(key, option);
	}

	public ReportOptions set(Enum<?> key, ReportOption option) {
		return addOption(key, option);
	}

	public ReportOptions put(Enum<?> key, ReportOption option) {
		return addOption(key, option);
	}

	public Map<Enum<?>, ReportOption> getOptions() {
		// This is a read-only live view: later addOption calls show through, but callers cannot
		// change it.
		return Collections.unmodifiableMap(options);
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getOutputFolder() {
		return directory;
	}

	public Map<String, String[]> getParameters() {
		// This is the held map itself. The empty default rejects changes, while a set map does
		// not.
		return parameters;
	}

	/** Keeps the parameters of the run (a copy of the posted map). */
	public void setParameters(Map<String, String[]> parameters) {
		// Only the map is copied; the String[] values are still shared with the caller.
		this.parameters = parameters == null ? Collections.<String, String[]> emptyMap() : new LinkedHashMap<>(parameters);
	}

	public void update(Map<String, String[]> parameters) {
		setParameters(parameters);
	}

	/**
	 * The options kept as a query string ("FORMAT=CSV&USERS=a&USERS=b"), by key; none where the
	 * text is blank.
	 */
	public static Map<String, String[]> parse(String text) {
		Map<String, java.util.List<String>> values = new LinkedHashMap<>();
		if (text != null) {
			// Empty pairs, as in "a&&b" or a trailing "&", are skipped.
			for (String pair : text.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				// Decoding turns '+' into a space and throws IllegalArgumentException on a broken
				// "%" escape. Keys stay case-sensitive.
				String key = java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), java.nio.charset.StandardCharsets.UTF_8);
				// A pair without '=' such as "USERS" gives the key one empty value.
				String value = eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), java.nio.charset.StandardCharsets.UTF_8);
				// A repeated key collects its values in order: "USERS=a&USERS=b" gives USERS → [a,
				// b].
				values.computeIfAbsent(key, k -> new java.util.ArrayList<>()).add(value);
			}
		}
		Map<String, String[]> options = new LinkedHashMap<>();
		// Keys keep the order of their first appearance; null or blank text gives an empty,
		// modifiable map.
		values.forEach((key, list) -> options.put(key, list.toArray(new String[0])));
		return options;
	}
}
