/*
 * Mutable selection state holding a list of names, string pairs, a single name, triples and a
 * flag. The names and triples are kept linked. Setting triples replaces the names with the
 * triples' first strings. Setting names drops every triple whose first string is not among them.
 * After either setter, each remaining triple's first string is therefore in names. isComplete
 * combines all fields into one readiness test.
 */
package com.lorlator.custom.porsche.tx.manager.selection;

import com.google.common.collect.Lists;
import com.lorlator.util.Pair;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Selection {
	
	private List<String> names = Lists.newArrayList();
	private final List<Pair<String, String>> pairs = Lists.newArrayList();
	private String name;
	private List<NameTriple> triples = Lists.newArrayList();
	private boolean flag = false;

	public List<String> getNames() {
		return this.names;
	}

	public void setNames(final List<String> names) {
		this.names = names;
		// drop triples whose first name is no longer selected
		final Iterator<NameTriple> itr = this.triples.iterator();
		while (itr.hasNext()) {
			final NameTriple t = itr.next();
			if (!this.names.contains(t.first())) {
				itr.remove();
			}
		}
	}

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public List<Pair<String, String>> getPairs() {
		return this.pairs;
	}

	public List<NameTriple> getTriples() {
		return this.triples;
	}

	/**
	 * Linear scan that returns the first triple whose first string equals the argument, or null
	 * when none does; a triple with a null first string throws here.
	 */
	public NameTriple findTriple(final String first) {
		for (final NameTriple t : getTriples()) {
			if (t.first().equals(first)) {
				return t;
			}
		}
		return null;
	}

	public void setTriples(final List<NameTriple> triples) {
		this.triples = triples;

		// Rebuilds the names from the new triples so the two lists stay in step; a first string
		// repeated across triples appears that many times in names.
		this.names = NameTriple.firstNames(triples);
	}

	public void setFlag(final boolean flag) {
		this.flag = flag;
	}

	public boolean isFlag() {
		return this.flag;
	}

	/**
	 * True only when name is blank, there are no pairs, names is non-empty, and either the flag is
	 * set or a triple exists; for example, names ["a"] with no triples and the flag false gives
	 * false.
	 */
	public boolean isComplete() {
		return StringUtils.isBlank(this.getName()) && this.getPairs().isEmpty() && (this.isFlag() || !this.getTriples().isEmpty()) && !this.getNames().isEmpty();
	}

}
