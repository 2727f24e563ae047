/*
 * Hashes a byte array with SHA-1 at construction and binds the hex digest as a string, so the
 * column holds digests rather than raw data. Equality and hashing use the digest only, and
 * toString gives it in lower case.
 */
package com.lorlator.database;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.lorlator.db.QueryParam;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class Sha1Param extends QueryParam {
	private final HashCode hash;
	
	public Sha1Param(byte[] data) {
		hash = sha1(data);
	}

	@Override
	public void setValue(PreparedStatement s, int i) throws SQLException {
		if (hash == null) {
			s.setNull(i, java.sql.Types.VARCHAR);
			return;
		}
		s.setString(i, hash.toString());
	}

	public static HashCode sha1(byte[] data) {
		return Hashing.sha1().hashBytes(data);
	}

	@Override
	public String toString() {
		return hash.toString().toLowerCase();
	}

	@Override
	public int hashCode() {
		return hash.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Sha1Param) {
			return hash.equals(((Sha1Param) obj).hash);
		}

		return false;
	}
	
	

}
