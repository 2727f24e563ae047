/*
 * Looks up process environment variables by name; unknown names give null.
 */
package com.lorlator.core;

import java.util.Map;

public class EnvironmentLookup {

	public String getVariable(String varName) {
		return environment.get(varName);
	}
	
	private final Map<String,String> environment = System.getenv();

}
