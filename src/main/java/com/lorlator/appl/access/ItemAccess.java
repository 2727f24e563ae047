package com.lorlator.appl.access;

import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * Which entries of a learner's course tree the learner may open: the entries locked in the tree's
 * scope (table course_tree_locks), and the accessible ones of a transcript (those not locked).
 */
public final class ItemAccess {

	private ItemAccess() {
	}

	/** The keys of the transcript's entries the learner may open: neither locked on the entry nor in the scope. */
	public static Set<String> resolveAccess(final ContextManager context, final Connection connection, final String scopeId,
			final TranscriptIndex transcript) {
		// The scope's locks are read once, before the loop, not once per record.
		final Set<String> locked = resolveAccess(context, connection, scopeId);
		final Set<String> accessible = new HashSet<>();
		for (final TranscriptRecord record : transcript.getAllRecords()) {
			final Transcript entry = record.getEntry();
			// Records with no entry are skipped, not counted as accessible.
			if (entry != null && !entry.isLocked() && !locked.contains(entry.getKey())) {
				accessible.add(entry.getKey());
			}
		}
		return accessible;
	}

	/** The keys of the transcript entries locked in the scope. */
	public static Set<String> resolveAccess(final ContextManager context, final Connection connection, final String scopeId) {
		final Set<String> locked = new HashSet<>();
		// A scope with no locks gives an empty set; duplicate rows collapse into the set.
		try (PreparedStatement ps = connection.prepareStatement("SELECT transcript_id FROM course_tree_locks WHERE scope_id = ?")) {
			ps.setString(1, scopeId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					locked.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			// A database failure becomes unchecked, so callers never get a partial set.
			throw new IllegalStateException(e);
		}
		return locked;
	}
}
