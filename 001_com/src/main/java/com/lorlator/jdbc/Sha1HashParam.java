/*
 * Stores the SHA-1 digest of a byte array and binds it as a string. It never binds the original
 * bytes. The digest is computed once, in the constructor.
 */
package com.lorlator.jdbc;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.lorlator.hierarchy.Argument;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public final class Sha1HashParam extends Argument
{
  private final HashCode hash;

  public Sha1HashParam(byte[] orig)
  {
    this.hash = sha1Of(orig);
  }

  public void setValue(PreparedStatement ps, int col) throws SQLException {
    if (this.hash == null)
    {
      ps.setNull(col, Types.VARCHAR);
    }
    else
    {
      // HashCode.toString gives the digest as hexadecimal text, so the column receives the hex
      // form as VARCHAR.
      ps.setString(col, this.hash.toString()); 
    }
  }

  public static HashCode sha1Of(byte[] bytes)
  {
    return Hashing.sha1().hashBytes(bytes);
  }

  public String toString()
  {
    return this.hash.toString().toLowerCase();
  }

  public int hashCode()
  {
    return this.hash.hashCode();
  }

  public boolean equals(Object o)
  {
    // Two instances are equal when their digests are equal, which happens when the input bytes
    // were identical.
    return ((o instanceof Sha1HashParam)) && (this.hash.equals(((Sha1HashParam)o).hash));
  }
}
