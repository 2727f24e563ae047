/*
 * Maps token_packages rows to Subscription objects and back. Reads select COLUMNS and convert each
 * row in read by column label. insert and update share bind, which fills parameters 1 to 12 in one
 * fixed order, so both SQL strings put name last. An unset status is written as ACTIVE and an
 * unset period unit as DAYS, and any SQLException becomes an IllegalStateException.
 */
package com.lorlator.dao.appl.subscription;

import com.lorlator.appl.billing.InvoiceKey;
import com.lorlator.appl.billing.PeriodUnit;
import com.lorlator.appl.billing.Subscription;
import com.lorlator.appl.billing.SubscriptionStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The token packages (table token_packages), by name: read, added and changed.
 */
public class SubscriptionDao {

	/**
	 * read looks columns up by these labels, so every label it uses must stay in this list; their
	 * order here does not matter.
	 */
	private static final String COLUMNS = "name, description, reference, start_date, status, amount, currency, rate, "
			+ "period_count, period_unit, end_date, total";

	private final Connection connection;

	public SubscriptionDao(final Connection connection) {
		this.connection = connection;
	}

	/** The packages the query selects, by name; all of them without a query. */
	public List<Subscription> find(final SubscriptionQuery query) {
		// The window is half-open: a package starting exactly at the query time is included, and
		// one ending exactly then is not.
		final String sql = query == null ? "SELECT " + COLUMNS + " FROM token_packages ORDER BY name"
				: "SELECT " + COLUMNS + " FROM token_packages WHERE status = ? AND (start_date IS NULL OR start_date <= ?)"
						+ " AND (end_date IS NULL OR end_date > ?) ORDER BY name";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			if (query != null) {
				// The same time is bound twice, once per placeholder; a query whose status is null
				// fails here with a NullPointerException.
				ps.setString(1, query.getStatus().name());
				ps.setTimestamp(2, query.getTime());
				ps.setTimestamp(3, query.getTime());
			}
			final List<Subscription> result = new ArrayList<>();
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(read(rs));
				}
			}
			return result;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The package of that name, or null where there is none. */
	public Subscription findById(final String name) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT " + COLUMNS + " FROM token_packages WHERE name = ?")) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? read(rs) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Adds the package; whether a row was added. */
	public boolean insert(final Subscription subscription) {
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO token_packages (description, reference, start_date, "
				+ "status, amount, currency, rate, period_count, period_unit, end_date, total, name) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
			bind(ps, subscription);
			return ps.executeUpdate() == 1;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Changes the package of the same name; whether a row was changed. */
	public boolean update(final Subscription subscription) {
		try (PreparedStatement ps = connection.prepareStatement("UPDATE token_packages SET description = ?, reference = ?, "
				+ "start_date = ?, status = ?, amount = ?, currency = ?, rate = ?, period_count = ?, period_unit = ?, end_date = ?, "
				+ "total = ? WHERE name = ?")) {
			bind(ps, subscription);
			// An update that matches no name returns false; name, at parameter 12, is the key and
			// is never changed itself.
			return ps.executeUpdate() == 1;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void bind(final PreparedStatement ps, final Subscription s) throws SQLException {
		ps.setString(1, s.getDescription());
		ps.setString(2, s.getReference());
		ps.setTimestamp(3, toTimestamp(s.getStartDate()));
		// A null status is stored as ACTIVE and, a few lines down, a null period unit as DAYS; the
		// currency column takes the type's code, or stays null.
		ps.setString(4, s.getStatus() == null ? SubscriptionStatus.ACTIVE.name() : s.getStatus().name());
		ps.setBigDecimal(5, s.getAmount());
		ps.setString(6, s.getType() == null ? null : s.getType().getCode());
		ps.setBigDecimal(7, s.getRate());
		ps.setInt(8, s.getPeriodCount());
		ps.setString(9, s.getPeriodUnit() == null ? PeriodUnit.DAYS.name() : s.getPeriodUnit().name());
		ps.setTimestamp(10, toTimestamp(s.getEndDate()));
		ps.setBigDecimal(11, s.getTotal());
		ps.setString(12, s.getName());
	}

	private static Timestamp toTimestamp(final Date date) {
		// Keeps null as null so optional dates map to SQL NULL; otherwise it keeps the same
		// millisecond instant.
		return date == null ? null : new Timestamp(date.getTime());
	}

	private static Subscription read(final ResultSet rs) throws SQLException {
		// Currency is read first because a null column must give a null InvoiceKey rather than one
		// built from null; status and period_unit go through valueOf, which throws on a null or
		// unknown name.
		final String currency = rs.getString("currency");
		return new Subscription(rs.getString("name"), rs.getString("description"), rs.getString("reference"),
				rs.getTimestamp("start_date"), SubscriptionStatus.valueOf(rs.getString("status")), rs.getBigDecimal("amount"),
				currency == null ? null : new InvoiceKey(currency), rs.getBigDecimal("rate"), rs.getInt("period_count"),
				PeriodUnit.valueOf(rs.getString("period_unit")), rs.getTimestamp("end_date"), rs.getBigDecimal("total"));
	}
}
