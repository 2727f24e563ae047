/*
 * Hashes a string as UTF-8 with SHA-256 at construction and binds the 64-character hex digest as a
 * string parameter. The factory of wraps the constructor, and fromOptional maps an absent Optional
 * to the NULL parameter in scope without hashing anything. Equality and hashing compare digests.
 */
package com.lorlator.db.params;

import com.google.common.base.Optional;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.lorlator.db.QueryParam;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public final class Sha256Param extends QueryParam {

    private final HashCode value;

    public Sha256Param(final String str) {
        this.value = hashString(str);
    }

    @Override
    public void setValue(final PreparedStatement ps, final int position) throws SQLException {
        if (value == null) {
            ps.setNull(position, Types.VARCHAR);
        } else {
            ps.setString(position, value.toString());
        }
    }

    public static HashCode hashString(final String s) {
        // The charset is fixed to UTF-8, so the same text gives the same digest whatever the
        // platform's default charset is.
        return Hashing.sha256().hashString(s, StandardCharsets.UTF_8);
    }

    public static QueryParam fromOptional(final Optional<String> s) {
        return s.isPresent() ? new Sha256Param(s.get()) : NULL;
    }

    public static QueryParam of(final String s) {
        return new Sha256Param(s);
    }

    @Override
    public String toString() {
        // Prints the hex digest inside single quotes, like StringParam.
        return '\'' + value.toString() + '\'';
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Sha256Param && value.equals(((Sha256Param) obj).value);
    }

}
