/*
 * Orders strings by their upper-cased forms, so "abc" and "ABC" compare equal; null arguments
 * throw.
 */
package com.lorlator.appl.catalog;

import java.util.Comparator;

final class CaseInsensitiveComparator implements Comparator<String> {
	@Override
	public int compare(String name1, String name2) {
		return name1.toUpperCase().compareTo(name2.toUpperCase());
	}
}
