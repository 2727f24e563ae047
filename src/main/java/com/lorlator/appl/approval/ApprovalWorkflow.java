package com.lorlator.appl.approval;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The approval workflow a user's mails go through: the addresses of the user's approvers, who get
 * a copy of each mail sent for the user (user_approval_workflow).
 */
public class ApprovalWorkflow {

	private final String userId;
	private final List<String> approverAddresses;

	public ApprovalWorkflow(String userId, List<String> approverAddresses) {
		this.userId = userId;
		this.approverAddresses = approverAddresses;
	}

	/** The workflow of the user; one with no approvers where none is set up. */
	public static ApprovalWorkflow forUser(ContextManager contextManager, Connection connection, String userId) {
		List<String> addresses = new ArrayList<String>();
		// Sorted by address, so the copy list comes out in the same order on every call.
		try (PreparedStatement stmt = connection.prepareStatement("SELECT approver_email FROM user_approval_workflow WHERE user_id = ? ORDER BY approver_email")) {
			stmt.setString(1, userId);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					addresses.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			// A database failure is rethrown unchecked; an empty workflow only ever means that no
			// rows exist.
			throw new RuntimeException(e);
		}
		return new ApprovalWorkflow(userId, addresses);
	}

	public String getUserId() {
		return userId;
	}

	/** The addresses that get a copy of the user's mails. */
	public List<String> getApproverAddresses() {
		// A read-only view: callers can't change it, though it still follows the list given to the
		// constructor.
		return Collections.unmodifiableList(approverAddresses);
	}
}
