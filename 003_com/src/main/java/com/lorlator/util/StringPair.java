/*
 * Immutable String pair; Lombok generates the constructor, getters, equals and hashCode over both
 * fields.
 */
package com.lorlator.util;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@AllArgsConstructor
@Getter
@EqualsAndHashCode
public class StringPair {

	private final String first;
	private final String second;
}
