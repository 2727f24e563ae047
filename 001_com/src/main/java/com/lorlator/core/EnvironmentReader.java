/*
 * Reads the process environment map once at construction and looks up single variables in it,
 * returning null for names that are not set.
 */
package com.lorlator.core;

import java.util.Map;

/**
 * Utility class for reading environment variables.
 */
public class EnvironmentReader {
	private final Map<String, String> environment;

	public EnvironmentReader() {
		environment = System.getenv();
	}

	public String getEnv(String variableName) {
		return environment.get(variableName);
	}
}
