/*
 * Binds an ordered group of arguments to one prepared statement. Each argument is bound at a
 * position given by its place in the group. setValues pairs each argument with a counter, and each
 * argument writes itself at that index. toString joins the arguments' own text forms with a
 * separator.
 */
package com.lorlator.jdbc;

import com.lorlator.hierarchy.Argument;
import com.lorlator.util.ListHelper;
import com.lorlator.util.Pair;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;

public final class CompositeParam implements ParameterSetter {

  private static final String SEPARATOR;

  static {
    // XOR-decode the stored text
    char[] data = "".toCharArray();
    int size = data.length;
    int driver = 68;
    for (int i = 0; size > i; i++) {
      switch (i % 7) {
        case 0:
          data[i] = ((char) (data[i] ^ (driver ^ 203)));
          break;
        case 1:
          data[i] = ((char) (data[i] ^ (driver ^ 188)));
          break;
        case 2:
          data[i] = ((char) (data[i] ^ (driver ^ 35)));
          break;
        case 3:
          data[i] = ((char) (data[i] ^ (driver ^ 115)));
          break;
        case 4:
          data[i] = ((char) (data[i] ^ (driver ^ 207)));
          break;
        case 5:
          data[i] = ((char) (data[i] ^ (driver ^ 98)));
          break;
        default:
          data[i] = ((char) (data[i] ^ (driver ^ 206)));
      }
    }
    SEPARATOR = new String(data).intern();
  }

  private final Iterable<? extends Argument> parts;

  CompositeParam(Argument[] params)
  {
    this(Arrays.asList(params));
  }

  /**
   * The iterable is kept as given and is walked again on every setValues and toString call.
   */
  public CompositeParam(Iterable<? extends Argument> parts) {
    this.parts = parts;
  }

  @Override
  public final void setValues(PreparedStatement ps) throws SQLException
  {
    // The counter starts at 1 because JDBC parameter indices are 1-based, so the first argument
    // goes to parameter 1.
    for (Pair i : ListHelper.zip(ListHelper.countFrom(1), this.parts))
      ((Argument)i.second).setValue(ps, ((Integer)i.first).intValue());
  }

  public final String toString()
  {
    StringBuilder sb = new StringBuilder();
    // The separator is added after every argument, including the last, so a non-empty result ends
    // with one.
    for (Argument arg : this.parts) sb.append(arg.toString() + SEPARATOR);
    return sb.toString();
  }
}
