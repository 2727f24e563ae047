/*
 * Writes, clears and reads the rows of signature_placements for one label and placement type. Each
 * row holds one signature's sequence number, page and offset, plus who last updated it, when,
 * their legal name and the stated meaning. loadPlacement rebuilds the page and offset lists from
 * those rows in sequence order. Every SQLException is rethrown unchecked as IllegalStateException,
 * with the cause kept.
 */
package com.lorlator.appl.ap.dao;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.quiz.SignaturePlacement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores where the signatures of a placement (its label and type) go: for each signature, in
 * order, the page and the offset on the page, with the electronic signature of who placed it.
 */
public final class Allocation {

	private Allocation() {
	}

	/**
	 * Nothing here removes earlier rows, so rewriting a placement takes a deleteSignatures call
	 * for its label and type first.
	 */
	public static void insertSignature(Connection conn, int pageNumber, int offset, int sequence, String label,
			int type, ESignature2 sig) {
		String sql = "INSERT INTO signature_placements (label, placement_type, sequence_no, page_number, page_offset,"
				+ " updated_by, updated_on, legal_name, meaning) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, label);
			ps.setInt(2, type);
			ps.setInt(3, sequence);
			ps.setInt(4, pageNumber);
			ps.setInt(5, offset);
			// Without a signature, the four signer columns are stored as SQL NULL; the position
			// columns are still written.
			ps.setString(6, sig == null ? null : sig.getLastUpdatedByUid());
			ps.setTimestamp(7, sig == null ? null : sig.getLastUpdatedDate());
			ps.setString(8, sig == null ? null : sig.getUpdaterLegalName());
			ps.setString(9, sig == null ? null : sig.getUpdateMeaning());
			ps.executeUpdate();
		}
		catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Removes every row of the label and type; finding no rows is not an error.
	 */
	public static void deleteSignatures(Connection conn, String label, int type) {
		String sql = "DELETE FROM signature_placements WHERE label = ? AND placement_type = ?";
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, label);
			ps.setInt(2, type);
			ps.executeUpdate();
		}
		catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The placement of the label and type, its pages and offsets in signature order. */
	public static SignaturePlacement loadPlacement(Connection conn, String label, int type) {
		// Sorting by sequence_no keeps both lists in signature order, whatever order the rows were
		// inserted in; rows with equal sequence numbers come back in no set order.
		String sql = "SELECT page_number, page_offset FROM signature_placements"
				+ " WHERE label = ? AND placement_type = ? ORDER BY sequence_no";
		List<Integer> pageNumbers = new ArrayList<Integer>();
		List<Integer> offsets = new ArrayList<Integer>();
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, label);
			ps.setInt(2, type);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Page and offset are added in the same step, so index i of each list
					// describes the same signature.
					pageNumbers.add(rs.getInt(1));
					offsets.add(rs.getInt(2));
				}
			}
		}
		catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// With no rows found, a placement still comes back with two empty lists, never null.
		SignaturePlacement placement = new SignaturePlacement(label, type);
		placement.setPageNumbers(pageNumbers);
		placement.setOffsets(offsets);
		return placement;
	}
}
