package com.lorlator.appl.mvcsupport.config;

/**
 * Options of the Web MVC configuration: unset unless given.
 */
public class WebMvcConfig {

	private static String[] options;

	/**
	 * Returns the shared array itself, so a caller's changes are seen by all.
	 */
	public static String[] getOptions() {
		return options;
	}
}
