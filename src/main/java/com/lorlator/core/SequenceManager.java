package com.lorlator.core;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

/**
 * Owns the sequences that hand out the codes of new records (the code sequence: question pool entries and
 * members); each code is the prefix and the next number. The counter is kept in the table sequence_counters so
 * that no code is issued twice across restarts.
 */
public class SequenceManager {

	private static final String CODE_SEQUENCE = "code";
	private static final String SELECT_COUNTER = "SELECT counter FROM sequence_counters WHERE name = ?";
	private static final String SAVE_COUNTER = "INSERT INTO sequence_counters (name, counter) VALUES (?, ?) "
			+ "ON DUPLICATE KEY UPDATE counter = VALUES(counter)";

	/**
	 * There is one manager per DataSource, so all callers on one database share one code counter.
	 */
	private static final Map<DataSource, SequenceManager> MANAGERS = new ConcurrentHashMap<>();

	final String prefix;
	private final DataSource dataSource;
	private Sequence codeSequence;

	SequenceManager(final DataSource dataSource, final String prefix) {
		this.dataSource = dataSource;
		this.prefix = prefix;
	}

	/** The manager of the sequences kept in that database. */
	public static SequenceManager of(final DataSource dataSource) {
		// Managers made here have an empty prefix, so a code is the formatted number alone.
		return MANAGERS.computeIfAbsent(dataSource, source -> new SequenceManager(source, ""));
	}

	/** The sequence of the codes of new records, its counter read on first use. */
	public synchronized Sequence getCodeSequence() {
		if (codeSequence == null) {
			final Sequence sequence = new Sequence(this, 0, "sequence." + CODE_SEQUENCE);
			try (Connection conn = dataSource.getConnection(); PreparedStatement ps = conn.prepareStatement(SELECT_COUNTER)) {
				ps.setString(1, CODE_SEQUENCE);
				try (ResultSet rs = ps.executeQuery()) {
					// With no row, the counter keeps the value Sequence starts with.
					if (rs.next()) {
						sequence.counter.set(rs.getLong(1));
					}
				}
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
			// The sequence is set only after a successful read, so a failed read is retried on the
			// next call.
			codeSequence = sequence;
		}
		return codeSequence;
	}

	/** The written form of the numbers: six digits at least. */
	static NumberFormat numberFormat() {
		// A new format is made on each call because DecimalFormat is not thread-safe. 42 is
		// written as 000042, and 1234567 as 1234567.
		return new DecimalFormat("000000");
	}

	/** Stores the counter of the manager's code sequence. */
	static void persist(final SequenceManager manager) {
		final Sequence sequence = manager.codeSequence;
		// Nothing is stored until the code sequence has been used.
		if (sequence == null) {
			return;
		}
		// This is an upsert: the first save inserts the row, and later saves overwrite the
		// counter.
		try (Connection conn = manager.dataSource.getConnection(); PreparedStatement ps = conn.prepareStatement(SAVE_COUNTER)) {
			ps.setString(1, CODE_SEQUENCE);
			ps.setLong(2, sequence.getCounter());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
