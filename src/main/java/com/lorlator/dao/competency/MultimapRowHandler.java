package com.lorlator.dao.competency;

import com.google.common.collect.ImmutableSetMultimap;
import com.lorlator.data.RowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Adds each row's pair of ids (first and second column) to the builder.
 */
public class MultimapRowHandler implements RowHandler {

	private final ImmutableSetMultimap.Builder<String, String> builder;

	public MultimapRowHandler(ImmutableSetMultimap.Builder<String, String> builder) {
		this.builder = builder;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		// The built ImmutableSetMultimap holds each repeated pair once. Guava's builder throws
		// NullPointerException on a null id.
		builder.put(rs.getString(1), rs.getString(2));
	}
}
