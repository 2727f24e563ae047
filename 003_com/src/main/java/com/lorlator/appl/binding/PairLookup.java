/*
 * Adapts repository entry loading to a Guava Function, so apply hands the pair's connection and
 * string to Loader.load and returns whatever entry it yields.
 */
package com.lorlator.appl.binding;

import com.google.common.base.Function;
import com.lorlator.appl.repository.RepositoryEntry;
import com.lorlator.dao.appl.entry.Loader;
import com.lorlator.util.Pair;

import java.sql.Connection;

/**
 * Loads a repository entry for a connection and key pair.
 *
 */
class PairLookup implements Function<Pair<Connection, 
	String>, RepositoryEntry> {

	final Holder holder;
	
	PairLookup(Holder owner) {
		this.holder = owner;
	}
	
	@Override
	public RepositoryEntry apply(Pair<Connection, String> input) {
		return Loader.load(
				input.getFirst(), input.getSecond());
	}

}
