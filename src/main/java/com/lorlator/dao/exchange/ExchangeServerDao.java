/*
 * Stores Exchange server accounts in exchange_servers and turns each row back into either OAuth2
 * credentials or a password account, chosen by the type column. Reads go through read, whose
 * column numbers follow the order of COLUMNS, so the two must change together. Inserts and updates
 * share bind, which fills the first ten parameters and returns 11; each caller then binds
 * created_by, created_on and id itself. Most methods pass SQLException to the caller, while findBy
 * wraps it in IllegalStateException.
 */
package com.lorlator.dao.exchange;

import com.lorlator.appl.exchange.AuthProvider;
import com.lorlator.appl.exchange.BaseCredentials;
import com.lorlator.appl.exchange.OAuth2Credentials;
import com.lorlator.appl.exchange.PasswordServerAccount;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Exchange server accounts (table exchange_servers). A user's calendar is synchronised through
 * the account named in users.exchange_server.
 */
public class ExchangeServerDao {

	/**
	 * This column order fixes the indices read uses: 1 is id through 9 client_secret, then 10
	 * created_by and 11 created_on.
	 */
	private static final String COLUMNS = "id, name, type, email, password, caption, tenant_id, client_id, client_secret, "
			+ "created_by, created_on";

	private final Connection connection;

	public ExchangeServerDao(final Connection connection) {
		this.connection = connection;
	}

	/** Whether a user's calendar is synchronised through the account. */
	public boolean isInUse(final String id) throws SQLException {
		// A single matching users row is enough to make the result true.
		try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM users WHERE exchange_server = ?")) {
			ps.setString(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	/** The accounts the user created, or all of them for a null user, by name. */
	public List<BaseCredentials> listServers(final String userId) throws SQLException {
		final List<BaseCredentials> servers = new ArrayList<BaseCredentials>();
		// With a null user no WHERE clause is added, so no parameter is bound and every account is
		// listed.
		try (PreparedStatement ps = connection.prepareStatement("SELECT " + COLUMNS + " FROM exchange_servers"
				+ (userId == null ? "" : " WHERE created_by = ?") + " ORDER BY name")) {
			if (userId != null) {
				ps.setString(1, userId);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					servers.add(read(rs));
				}
			}
		}
		return servers;
	}

	/** The account of the id; null if there is none. */
	public BaseCredentials getServer(final String id) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement("SELECT " + COLUMNS + " FROM exchange_servers WHERE id = ?")) {
			ps.setString(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? read(rs) : null;
			}
		}
	}

	/** The accounts of the given ids. */
	public List<BaseCredentials> findByIds(final List<String> ids) {
		return findBy("id", ids);
	}

	/** The accounts of the given names. */
	public List<BaseCredentials> findByNames(final List<String> names) {
		return findBy("name", names);
	}

	private List<BaseCredentials> findBy(final String column, final List<String> values) {
		final List<BaseCredentials> servers = new ArrayList<BaseCredentials>();
		// An empty list returns an empty result without running a query, which would otherwise
		// have an empty IN list.
		if (values.isEmpty()) {
			return servers;
		}
		// One placeholder per value, so for three ids the clause is id IN (?, ?, ?); the column is
		// only "id" or "name", from the two callers above.
		try (PreparedStatement ps = connection.prepareStatement("SELECT " + COLUMNS + " FROM exchange_servers WHERE " + column
				+ " IN (" + String.join(", ", Collections.nCopies(values.size(), "?")) + ")")) {
			for (int i = 0; i < values.size(); i++) {
				ps.setString(i + 1, values.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					servers.add(read(rs));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return servers;
	}

	public void insertServer(final BaseCredentials server, final String userId) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO exchange_servers (name, type, email, password, "
				+ "caption, tenant_id, client_id, client_secret, updated_by, updated_on, created_by, created_on, id) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
			// One timestamp serves as both updated_on and created_on, so a new row has equal
			// values in the two.
			final Timestamp now = new Timestamp(System.currentTimeMillis());
			// bind fills parameters 1 to 10 and returns 11, so the creator, creation time and id
			// land at 11, 12 and 13.
			final int next = bind(ps, server, userId, now);
			ps.setString(next, userId);
			ps.setTimestamp(next + 1, now);
			ps.setString(next + 2, server.getId());
			ps.executeUpdate();
		}
	}

	public void updateServer(final BaseCredentials server, final String userId) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement("UPDATE exchange_servers SET name = ?, type = ?, email = ?, "
				+ "password = ?, caption = ?, tenant_id = ?, client_id = ?, client_secret = ?, updated_by = ?, updated_on = ?, "
				+ "created_by = ?, created_on = ? WHERE id = ?")) {
			// The creator and creation time are written back from the account object, so they keep
			// their stored values only if the caller's object carries them; a null there stores
			// null.
			final int next = bind(ps, server, userId, new Timestamp(System.currentTimeMillis()));
			ps.setString(next, server.getCreatedBy());
			ps.setTimestamp(next + 1, server.getCreatedOn());
			ps.setString(next + 2, server.getId());
			ps.executeUpdate();
		}
	}

	public void deleteServer(final BaseCredentials server) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM exchange_servers WHERE id = ?")) {
			ps.setString(1, server.getId());
			ps.executeUpdate();
		}
	}

	/** Sets the account's fields and the updater; returns the index of the next parameter. */
	private static int bind(final PreparedStatement ps, final BaseCredentials server, final String userId, final Timestamp now)
			throws SQLException {
		// Any credentials that are not OAuth2 must be a PasswordServerAccount, or this cast throws
		// ClassCastException.
		final boolean oauth = server instanceof OAuth2Credentials;
		final PasswordServerAccount account = oauth ? null : (PasswordServerAccount) server;
		ps.setString(1, server.getName());
		ps.setString(2, server.getType());
		ps.setString(3, server.getEmail());
		// OAuth2 accounts get null for password and caption, and their access token goes into
		// client_secret; a password account stores null there.
		ps.setString(4, oauth ? null : account.getPassword());
		ps.setString(5, oauth ? null : account.getCaption());
		ps.setString(6, server.getTenantId());
		ps.setString(7, server.getClientId());
		ps.setString(8, oauth ? ((OAuth2Credentials) server).getAccessToken() : null);
		ps.setString(9, userId);
		ps.setTimestamp(10, now);
		return 11;
	}

	private static BaseCredentials read(final ResultSet rs) throws SQLException {
		final BaseCredentials server;
		// Only the type name of ExchangeOnline_OAuth2 gives OAuth2 credentials; any other type,
		// null included, gives a password account carrying that type.
		if (AuthProvider.ExchangeOnline_OAuth2.name().equals(rs.getString(3))) {
			// For OAuth2 rows, tenant_id, client_id and client_secret become the access detail,
			// actor label and access token, and the type is not read into the object.
			server = OAuth2Credentials.builder().id(rs.getString(1)).name(rs.getString(2)).email(rs.getString(4))
					.accessDetail(rs.getString(7)).actorLabel(rs.getString(8)).accessToken(rs.getString(9)).build();
		} else {
			server = PasswordServerAccount.builder().id(rs.getString(1)).name(rs.getString(2)).type(rs.getString(3))
					.email(rs.getString(4)).password(rs.getString(5)).caption(rs.getString(6)).build();
		}
		// Both kinds take the creator and creation time from the last two columns.
		server.setCreatedBy(rs.getString(10));
		server.setCreatedOn(rs.getTimestamp(11));
		return server;
	}
}
