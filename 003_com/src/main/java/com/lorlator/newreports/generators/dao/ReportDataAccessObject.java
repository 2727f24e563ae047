/*
 * Declares a single operation that writes report data into the given formatter and may fail with
 * SQLException.
 */
package com.lorlator.newreports.generators.dao;

import com.lorlator.newreports.OutputFormatter;

import java.sql.SQLException;

public interface ReportDataAccessObject {
	
	void write(final OutputFormatter formatter) throws SQLException;
	
}
