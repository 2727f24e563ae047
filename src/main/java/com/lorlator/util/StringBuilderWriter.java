package com.lorlator.util;

/**
 * Writes text into a target (a StringBuilder, for example).
 */
@FunctionalInterface
public interface StringBuilderWriter<T extends Appendable>
{
	/**
	 * Any Appendable fits. The writer appends to the target and returns nothing.
	 */
	void write(T target);
}
