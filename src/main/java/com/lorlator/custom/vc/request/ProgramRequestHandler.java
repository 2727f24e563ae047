package com.lorlator.custom.vc.request;

import com.lorlator.util.Validate;
import com.netdimensions._2016._04.program.Request;
import com.netdimensions._2016._04.program.Requests;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Handles the program requests document: before its requests are carried out, they are checked
 * on a connection (RequestCheck).
 */
public class ProgramRequestHandler {

	/**
	 * Whether every request of the document names a program, and the program has modules (table
	 * program_modules); false for a document without requests.
	 */
	static Boolean checkRequests(final ProgramRequestHandler handler, final Connection connection, final Requests requests) {
		// An empty document fails the check instead of passing with nothing to check.
		if (requests.getRequest().isEmpty()) {
			return Boolean.FALSE;
		}
		// One statement is prepared and rebound for each request. The first request that fails
		// ends the check.
		try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM program_modules WHERE program_id = ?")) {
			for (final Request request : requests.getRequest()) {
				if (Validate.isBlank(request.getProgramID())) {
					return Boolean.FALSE;
				}
				// The id is trimmed first, so surrounding blanks do not make a program unknown.
				ps.setString(1, request.getProgramID().trim());
				try (ResultSet rs = ps.executeQuery()) {
					if (!rs.next()) {
						return Boolean.FALSE;
					}
				}
			}
		} catch (SQLException e) {
			// SQL failures are rethrown unchecked, with the cause kept.
			throw new IllegalStateException(e);
		}
		return Boolean.TRUE;
	}
}
