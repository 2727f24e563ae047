package com.lorlator.dao.appl.records.resolvers;

/**
 * What a value binder is handed beside the question it fills, for values that stand for other
 * records.
 */
public interface Resolver {
}
