/*
 * Mutable package-private holder pairing a name string with a value string.
 */
package com.lorlator.q.lookup;

final class Pair
{
	String name;
	String value;
	
	Pair(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
