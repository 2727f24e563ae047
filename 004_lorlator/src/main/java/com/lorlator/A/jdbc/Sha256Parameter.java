/*
 * Hashes a string's UTF-8 bytes with SHA-256 and binds the 64-character hex digest as a VARCHAR.
 * Static helpers build it from a plain or an Optional string, and equality and hashing follow the
 * digest.
 */
package com.lorlator.A.jdbc;

import com.google.common.base.Optional;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.lorlator.graph.SqlParameter;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public final class Sha256Parameter extends SqlParameter {

    private final HashCode hash;

    public Sha256Parameter(final String data) {
        this.hash = sha256Hash(data);
    }

    @Override
    public void setValue(PreparedStatement ps, int idx) throws SQLException {
        if (this.hash == null) {
            ps.setNull(idx, Types.VARCHAR);
        } else {
            ps.setString(idx, this.hash.toString());
        }
    }

    public static HashCode sha256Hash(final String data) {
        // The charset is fixed to UTF-8 so the same text gives the same digest whatever the
        // platform default charset is.
        return Hashing.sha256().hashString(data, StandardCharsets.UTF_8);
    }

    public static SqlParameter fromOptional(final Optional<String> data) {
        // An absent Optional yields the shared SqlParameter.NULL, so no hashing takes place.
        return data.isPresent() ? new Sha256Parameter(data.get()) : SqlParameter.NULL;
    }

    public static SqlParameter of(final String data) {
        return new Sha256Parameter(data);
    }

    @Override
    public String toString() {
        // Unlike Sha1Parameter, the hex text is wrapped in single quotes here.
        return '\'' + this.hash.toString() + '\'';
    }

    @Override
    public int hashCode() {
        return this.hash.hashCode();
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof Sha256Parameter && this.hash.equals(((Sha256Parameter) other).hash);
    }

}
