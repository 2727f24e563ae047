/*
 * Hashes a string's UTF-8 bytes with SHA-256 once at construction and binds the hex digest as a
 * string parameter. Instances are equal when their digests match, and toString wraps the digest in
 * single quotes.
 */
package com.lorlator.database;

import com.google.common.base.Optional;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.lorlator.db.QueryParam;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class Sha256Param extends QueryParam {
	private final HashCode hash;

	public Sha256Param(String data) {
		hash = sha256(data);
	}

	@Override
	public void setValue(PreparedStatement s, int i) throws SQLException {
		if (hash == null) {
			s.setNull(i, java.sql.Types.VARCHAR);
			return;
		}
		s.setString(i, hash.toString());
	}

	public static HashCode sha256(String data) {
		// Fixing UTF-8 makes the digest independent of the platform's default charset.
		return Hashing.sha256().hashString(data, StandardCharsets.UTF_8);
	}

	public static QueryParam fromOptional(Optional<String> data) {
		// An absent Optional maps to the shared QueryParam.NULL instead of hashing anything.
		return data.isPresent() ? Sha256Param.of(data.get()) : QueryParam.NULL;
	}

	public static QueryParam of(String data) {
		return new Sha256Param(data);
	}

	@Override
	public String toString() {
		return '\'' + hash.toString() + '\'';
	}

	@Override
	public int hashCode() {
		return hash.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Sha256Param) {
			return hash.equals(((Sha256Param) obj).hash);
		}

		return false;
	}

}
