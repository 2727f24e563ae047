/*
 * Represents a list of strings. setValue binds the list as a single string parameter. toString
 * renders the list as a comma-separated sequence of single-quoted literals, and toSqlList offers
 * that rendering as a static helper. Embedded single quotes are replaced with ESCAPED_QUOTE before
 * each value is wrapped.
 */
package com.lorlator.jdbc;

import com.lorlator.hierarchy.Argument;
import com.lorlator.util.ValueFactoryMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class StringListParam extends Argument
{
  /**
   * Replacement text for each single quote found inside a list value.
   */
  private static final String ESCAPED_QUOTE;

  static {
    // XOR-decode the stored text
    char[] data = "".toCharArray();
    int size = data.length;
    int driver = 254;
    for (int i = 0; size > i; i++) {
      switch (i % 7) {
        case 0:
          data[i] = ((char) (data[i] ^ (driver ^ 91)));
          break;
        case 1:
          data[i] = ((char) (data[i] ^ (driver ^ 155)));
          break;
        case 2:
          data[i] = ((char) (data[i] ^ (driver ^ 191)));
          break;
        case 3:
          data[i] = ((char) (data[i] ^ (driver ^ 221)));
          break;
        case 4:
          data[i] = ((char) (data[i] ^ (driver ^ 66)));
          break;
        case 5:
          data[i] = ((char) (data[i] ^ (driver ^ 138)));
          break;
        default:
          data[i] = ((char) (data[i] ^ (driver ^ 87)));
      }
    }
    ESCAPED_QUOTE = new String(data).intern();
  }

  public static final ValueFactoryMap<List<String>, Argument> LIST_FACTORY = new StringListParamFactory();

  private final List<String> values;

  public StringListParam(List<String> values)
  {
    this.values = values;
  }

  public final void setValue(PreparedStatement ps, int parameterIndex) throws SQLException
  {
    // The whole list becomes one string parameter, in the form produced by the list's own
    // toString.
    ps.setString(parameterIndex, this.values.toString());
  }

  public final String toString()
  {
    // A null or empty list renders as an empty string.
    if ((this.values == null) || (this.values.isEmpty()))
      return "";
    StringBuilder sb = new StringBuilder();
    for (String value : this.values) {
      // A comma goes before every value except the first. For example, the values a and b render
      // as 'a','b'.
      if (sb.length() > 0) {
        sb.append(",");
      }
      sb.append("'" + escapeQuotes(value) + "'");
    }
    return sb.toString();
  }

  public static String toSqlList(List<String> l)
  {
    return new StringListParam(l).toString();
  }

  private final String escapeQuotes(String val) {
    // The contains check skips the replace call for values that have no quote.
    if (val.contains("'")) {
      return StringUtils.replace(val, "'", ESCAPED_QUOTE);
    }
    return val;
  }
}
