package com.lorlator.custom.porsche.certificate.lookup;

import com.lorlator.core.ContextManager;
import com.lorlator.custom.porsche.transcript.CertificationEntry;
import com.lorlator.custom.porsche.transcript.ValidatedRecord;
import com.lorlator.custom.porsche.transcript.validation.ValidationStatus;
import com.lorlator.custom.porsche.tx.manager.model.TransactionDetail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Looks up a learner's certification record by its key (table certification_records): the latest
 * valid entry is the primary one, the latest invalid entry the fallback.
 */
public class CertificateLookup {

	private final Connection connection;

	public CertificateLookup(Connection connection, ContextManager context) {
		this.connection = connection;
	}

	/** The records a lookup counts: the valid ones. */
	public static ValidationStatus criteria() {
		return ValidationStatus.VALID;
	}

	/** The certification record of the key; null where the key has no entry. */
	public ValidatedRecord find(String recordKey) {
		String learningId = null;
		CertificationEntry primary = null;
		CertificationEntry fallback = null;
		// Rows come newest first (completion date, then record id as tie-break), so the first
		// valid row and the first invalid row met are the latest of each kind.
		try (PreparedStatement ps = connection.prepareStatement("SELECT learning_id, status, transcript_id, completion_date, competency_id"
				+ " FROM certification_records WHERE record_key = ? ORDER BY completion_date DESC, record_id DESC")) {
			ps.setString(1, recordKey);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// The learning id is taken from the first row that has one; later rows don't
					// replace it.
					learningId = learningId == null ? rs.getString(1) : learningId;
					// valueOf throws IllegalArgumentException for a stored status that names no
					// ValidationStatus constant.
					ValidationStatus status = ValidationStatus.valueOf(rs.getString(2));
					CertificationEntry entry = new CertificationEntry(status, new TransactionDetail(rs.getString(3), rs.getTimestamp(4), rs.getString(5)));
					// Only the first entry of each kind is kept; every later row of that kind is
					// older.
					if (status == criteria() && primary == null) {
						primary = entry;
					} else if (status != criteria() && fallback == null) {
						fallback = entry;
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The certification record " + recordKey + " can't be read", e);
		}
		// Null where no row matched the key, or where no matched row has a learning id.
		return learningId == null ? null : new ValidatedRecord(learningId, primary, fallback);
	}
}
