/*
 * Turns raw bytes into their SHA-1 digest at construction and binds the digest's hex text with
 * setString; the input bytes are not kept. Equality and hashing compare digests, so two params
 * built from identical bytes are equal.
 */
package com.lorlator.db.params;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.lorlator.db.QueryParam;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public final class Sha1Param extends QueryParam {

    private final HashCode value;

    public Sha1Param(final byte[] bytes) {
        this.value = hash(bytes);
    }

    @Override
    public void setValue(final PreparedStatement ps, final int position) throws SQLException {
        if (value == null) {
            ps.setNull(position, Types.VARCHAR);
        } else {
            ps.setString(position, value.toString());
        }
    }

    public static HashCode hash(final byte[] bytes) {
        // Guava's HashCode.toString gives lowercase hex, which is 40 characters for SHA-1.
        return Hashing.sha1().hashBytes(bytes);
    }

    @Override
    public String toString() {
        return value.toString().toLowerCase();
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Sha1Param && value.equals(((Sha1Param) obj).value);
    }

}
