/*
 * Stores the SHA-256 digest of a string and binds it as a string. The digest is taken over the
 * string's UTF-8 bytes. The factory methods let callers turn an absent Optional into Argument.NONE
 * instead of a hash argument.
 */
package com.lorlator.jdbc;

import com.google.common.base.Optional;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.lorlator.hierarchy.Argument;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public final class Sha256HashParam extends Argument
{
  private final HashCode hash;

  public Sha256HashParam(String orig)
  {
    this.hash = sha256Of(orig);
  }

  public void setValue(PreparedStatement ps, int col) throws SQLException {
    if (this.hash == null)
    {
      ps.setNull(col, Types.VARCHAR);
    }
    else
    {
      ps.setString(col, this.hash.toString()); 
    }
  }

  public static HashCode sha256Of(String orig)
  {
    // Hashing uses UTF-8 explicitly, so the same text always gives the same digest regardless of
    // the platform's default charset.
    return Hashing.sha256().hashString(orig, StandardCharsets.UTF_8);
  }

  public static Argument ofOptional(Optional<String> v)
  {
    // An absent value yields Argument.NONE rather than a hash of some placeholder text.
    return v.isPresent() ? new Sha256HashParam(v.get()) : Argument.NONE;
  }
  public static Argument of(String v) {
    return new Sha256HashParam(v);
  }

  public String toString() {
    // The quotes give the printed form the look of a SQL string literal holding the hex digest.
    return "'" + this.hash.toString() + '\'';
  }

  public int hashCode()
  {
    return this.hash.hashCode();
  }

  public boolean equals(Object o)
  {
    return ((o instanceof Sha256HashParam)) && (this.hash.equals(((Sha256HashParam)o).hash));
  }
}
