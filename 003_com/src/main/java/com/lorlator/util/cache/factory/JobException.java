/*
 * Checked exception with no fields, constructors or message of its own.
 */
package com.lorlator.util.cache.factory;

public class JobException extends Exception {
}
