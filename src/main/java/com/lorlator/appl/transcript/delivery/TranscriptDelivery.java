package com.lorlator.appl.transcript.delivery;

import com.lorlator.appl.kind.Kind;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

/**
 * Brings the transcripts delivered for records of a kind up to date when the records change.
 */
public class TranscriptDelivery {

	private final Connection connection;

	public TranscriptDelivery(Connection connection) {
		this.connection = connection;
	}

	/** Records that the transcripts delivered for the given records of the kind are to be delivered anew. */
	public void update(Kind kind, Collection<String> codes) {
		// One row per code, all sent in a single batch; the database sets the change time.
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO record_changes (updater, record_kind, record_code, changed_at) VALUES ('transcript_delivery', ?, ?, NOW())")) {
			// Every row has the same kind; an empty collection adds nothing to the batch.
			for (String code : codes) {
				ps.setString(1, kind.name());
				ps.setString(2, code);
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			// SQL failures surface unchecked.
			throw new IllegalStateException(e);
		}
	}
}
