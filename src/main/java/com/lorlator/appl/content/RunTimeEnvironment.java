package com.lorlator.appl.content;

/**
 * The run-time environment a content resource is launched in: plain content, a test, or content
 * that reports through the experience API.
 */
public enum RunTimeEnvironment {
	/**
	 * Stored by name() in launcher_type, so renaming a constant changes what is written.
	 */
	GENERIC,
	TEST,
	XAPI
}
