package com.lorlator.appl.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The lookup data a report shows its codes with, read when first asked for.
 */
public class ReportData {

	/** The labels of codes, by kind of code. */
	public class Lookups {

		private Map<String, String> transactionTypes;

		/** The labels of the transaction types, by code (table transaction_types). */
		public Map<String, String> getTransactionTypes() {
			// The labels are read on the first call and kept for the life of this object, so later
			// changes to the table are not seen.
			if (transactionTypes == null) {
				// A linked map keeps the query's code order when the labels are listed.
				transactionTypes = new LinkedHashMap<String, String>();
				try (PreparedStatement ps = connection.prepareStatement("SELECT code, label FROM transaction_types ORDER BY code");
						ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						transactionTypes.put(rs.getString(1), rs.getString(2));
					}
				} catch (SQLException e) {
					throw new IllegalStateException(e);
				}
			}
			return transactionTypes;
		}
	}

	private final Connection connection;
	private final Lookups lookups = new Lookups();

	public ReportData(final Connection connection) {
		this.connection = connection;
	}

	public Lookups getLookups() {
		return lookups;
	}

	/** The question of that id as the report shows it, or null where there is none. */
	public com.lorlator.appl.model.CourseLookup findCourse(final Connection connection, final String questionId) {
		// This uses the connection passed in, not the one the object holds.
		return com.lorlator.appl.model.CourseLookup.load(connection, questionId);
	}
}
