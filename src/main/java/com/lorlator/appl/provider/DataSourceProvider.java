package com.lorlator.appl.provider;

/**
 * Gives the data source the records of a module are read from.
 */
public interface DataSourceProvider {
}
