/*
 * Stores the SHA-1 digest of a byte array and binds the digest's hex text as a VARCHAR, so only
 * the hash reaches the database. Equality and hashing follow the digest, so two parameters built
 * from equal arrays are equal.
 */
package com.lorlator.A.jdbc;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.lorlator.graph.SqlParameter;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public final class Sha1Parameter extends SqlParameter {

    private final HashCode hash;

    public Sha1Parameter(final byte[] array) {
        // The digest is computed once, here, so later changes to the caller's array do not affect
        // the parameter.
        this.hash = sha1Hash(array);
    }

    @Override
    public void setValue(PreparedStatement ps, int idx) throws SQLException {
        if (this.hash == null) {
            ps.setNull(idx, Types.VARCHAR);
        } else {
            ps.setString(idx, this.hash.toString());
        }
    }

    public static HashCode sha1Hash(final byte[] array) {
        // Guava's HashCode.toString gives lowercase hex, 40 characters for a SHA-1 digest.
        return Hashing.sha1().hashBytes(array);
    }

    @Override
    public String toString() {
        return this.hash.toString().toLowerCase();
    }

    @Override
    public int hashCode() {
        return this.hash.hashCode();
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof Sha1Parameter && this.hash.equals(((Sha1Parameter) other).hash);
    }

}
