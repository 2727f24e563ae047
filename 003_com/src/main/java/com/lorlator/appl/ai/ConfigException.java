/*
 * A checked exception for configuration errors, carrying no extra state.
 */
package com.lorlator.appl.ai;

public final class ConfigException extends Exception {

private static final long serialVersionUID = 1L;

}
