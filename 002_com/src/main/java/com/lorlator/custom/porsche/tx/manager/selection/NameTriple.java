/*
 * Immutable holder of three strings, compared by value. equals and hashCode both check all three
 * fields and treat nulls safely, so equal triples hash alike. The static helper turns a list of
 * triples into a list of their first strings.
 */
package com.lorlator.custom.porsche.tx.manager.selection;

import com.google.common.collect.Lists;

import java.util.List;

public class NameTriple {

	private final String first;
	private final String second;
	private final String third;
	
	public NameTriple(String first, String second, String third) {
		super();
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public String first() {
		return first;
	}

	public String second() {
		return second;
	}

	public String third() {
		return third;
	}
	/**
	 * Builds a new list in input order and keeps duplicates; an empty input gives an empty list,
	 * and a null element throws when first() is called on it.
	 */
	public static List<String> firstNames(List<NameTriple> triples) {
		final List<String> names = Lists.newArrayList();
		for (final NameTriple t : triples) {
			names.add(t.first());
		}
		return names;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Fields are folded in the order second, third, first; any fixed order works because
		// equals compares the same three fields.
		result = prime * result + ((second == null) ? 0 : this.second.hashCode());
		result = prime * result + ((third == null) ? 0 : this.third.hashCode());
		return prime * result + ((this.first == null) ? 0 : this.first.hashCode());
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final NameTriple other = (NameTriple) obj;
		if (this.second == null) {
			if (other.second != null)
				return false;
		} else if (!this.second.equals(other.second))
			return false;
		if (this.third == null) {
			if (other.third != null)
				return false;
		} else if (!this.third.equals(other.third))
			return false;
		if (this.first == null) {
			if (other.first != null)
				return false;
		} else if (!this.first.equals(other.first))
			return false;
		return true;
	}



}
