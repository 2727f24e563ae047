/*
 * Creates typed SqlParameter objects from Java values and collects them, in order, into arrays for
 * binding. Static factories wrap single values or collections. An instance gathers parameters in a
 * LinkedList through chained add calls until build copies them out. The placeholders method
 * repeats the separator text to suit n parameters.
 */
package com.lorlator.A.jdbc;

import com.lorlator.graph.SqlParameter;
import com.lorlator.util.BooleanText;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.Instant;

public class ParameterBuilder {
  /**
   * Insertion order is the order of the built array, so it must match the order of the
   * placeholders in the SQL.
   */
  private final List<SqlParameter> params = new LinkedList<SqlParameter>();
  private static final String separator;

  public ParameterBuilder(SqlParameter... params) {
    this.params.addAll(Arrays.asList(params));
  }

  /**
   * Returns a new array holding the given params first, then one StringParameter for each value.
   */
  public static SqlParameter[] withStrings(SqlParameter[] params,
      String... values) {
    List list = new LinkedList();
    list.addAll(Arrays.asList(params));
    list.addAll(Arrays.asList(ofStringArray(values)));
    return ((SqlParameter[]) list.toArray(new SqlParameter[list.size()]));
  }

  public static SqlParameter ofFloat(Float value) {
    if (value == null) {
      // A null Float becomes a NullArgument with code 6, which is the value of
      // java.sql.Types.FLOAT.
      return new NullArgument(6);
    }
    return new FloatParameter(value);
  }

  public static SqlParameter ofDouble(Double value) {
    if (value == null) {
      // Code 8 is the value of java.sql.Types.DOUBLE.
      return new NullArgument(8);
    }
    return new DoubleParameter(value);
  }

  public static SqlParameter ofLong(long value) {
    return new LongParameter(value);
  }

  public static SqlParameter ofInt(int value) {
    return ofInteger(new Integer(value));
  }

  public static SqlParameter ofInteger(Integer value) {
    // No null check here, unlike ofFloat and ofDouble, so a null Integer goes straight into
    // IntegerParameter.
    return new IntegerParameter(value);
  }

  public static SqlParameter ofSmallInt(int value) {
    return new SmallIntParameter(value);
  }

  public static SqlParameter[] ofIntegers(Collection<Integer> values) {
    String[] flags = QueryRunner.controlFlags();
    List parameters = new ArrayList();
    for (Integer value : values) {
      parameters.add(ofInteger(value));

      // When controlFlags() returned null, only the first value is converted; ofStrings,
      // addAllValues, addInts and addStrings behave the same way.
      if (flags == null) break;
    }
    return ((SqlParameter[]) parameters.toArray(new SqlParameter[0]));
  }

  public static SqlParameter[] ofIntegerArray(Integer... values) {
    return ofIntegers(Arrays.asList(values));
  }

  public static SqlParameter[] ofIntArray(int... values) {
    // Boxes each int and then goes through ofIntegerArray and ofIntegers, with newIntegerArray
    // creating the boxed array.
    return ofIntegerArray(IntStream.of(values).boxed().toArray(ParameterBuilder::newIntegerArray));
  }

  public static String placeholders(int n) {
    // A count of zero or less gives empty text.
    if (n < 1) {
      return "";
    }
    // repeats the unit n times and drops the trailing character
    String text = StringUtils.repeat(separator, n);
    // For n = 3 the result is three times the separator's length minus one character.
    return text.substring(0, text.length() - 1);
  }

  public static SqlParameter ofBoolean(boolean value) {
    // A boolean is bound as the text from BooleanText.toText, not as a SQL boolean.
    return new StringParameter(BooleanText.toText(value));
  }

  public static SqlParameter ofString(String value) {
    return new StringParameter(value);
  }

  public static SqlParameter[] ofStrings(Collection<String> values) {
    List parameters = new ArrayList();
    String[] flags = QueryRunner.controlFlags();
    for (String value : values) {
      parameters.add(ofString(value));

      if (flags == null) break;
    }
    return ((SqlParameter[]) parameters.toArray(new SqlParameter[parameters.size()]));
  }

  public static SqlParameter[] ofStringArray(String... values) {
    return ofStrings(Arrays.asList(values));
  }

  public static TimestampParameter ofTimestamp(Timestamp value) {
    return new TimestampParameter(value);
  }

  public static InstantParameter ofInstant(Instant value) {
    return new InstantParameter(value);
  }

  /**
   * Changes this builder and returns it, so calls can be chained.
   */
  public ParameterBuilder add(SqlParameter param) {
    this.params.add(param);
    return this;
  }

  public ParameterBuilder addAllValues(SqlParameter... params) {
    String[] flags = QueryRunner.controlFlags();
    for (SqlParameter param : params) {
      this.params.add(param);
      if (flags == null) {
        break;
      }
    }
    return this;
  }

  public ParameterBuilder addAll(Collection<? extends SqlParameter> params) {
    // Adds the whole collection with no control-flag check.
    this.params.addAll(params);
    return this;
  }

  public ParameterBuilder addInt(Integer value) {
    this.params.add(ofInteger(value));
    return this;
  }

  public ParameterBuilder addInts(Integer... values) {
    String[] flags = QueryRunner.controlFlags();
    for (int i = 0; i < values.length; i++) {
      this.params.add(ofInteger(values[i]));
      if (flags == null) {
        break;
      }
    }
    return this;
  }

  public ParameterBuilder addString(String value) {
    this.params.add(ofString(value));
    return this;
  }

  public ParameterBuilder addStrings(String... values) {
    String[] flags = QueryRunner.controlFlags();
    for (String value : values) {
      this.params.add(ofString(value));
      if (flags == null) {
        break;
      }
    }
    return this;
  }

  public static SqlParameter of(String value) {
    return ofString(value);
  }

  public static SqlParameter of(Timestamp value) {
    return ofTimestamp(value);
  }

  public static SqlParameter of(Integer value) {
    return ofInteger(value);
  }

  public static SqlParameter of(Boolean value) {
    // Unlike the other of overloads, a Boolean goes to SqlParameter.of rather than to ofBoolean.
    return SqlParameter.of(value);
  }

  /** Any other value (a code) is bound as its text. */
  public static SqlParameter of(Object value) {
    // Chosen only when the argument's static type fits no more specific overload, such as an
    // Object variable that holds an Integer.
    return ofString(value);
  }

  /** The value bound as its text; null as null. */
  public static SqlParameter ofString(Object value) {
    // The value is converted with toString first, so the String overload of ofString does the
    // wrapping.
    return ofString(value == null ? null : value.toString());
  }

  public static SqlParameter[] ofAll(Collection<String> values) {
    // Converts every value through a stream, with no control-flag check.
    return values.stream().map(ParameterBuilder::ofString).toArray(SqlParameter[]::new);
  }

  public static SqlParameter[] ofArray(String... values) {
    return ofAll(Arrays.asList(values));
  }

  public SqlParameter[] build() {
    // Each call returns a new array, so later adds don't change an array already returned.
    return toArray2();
  }

  public SqlParameter[] toArray2() {
    return this.params.toArray(new SqlParameter[this.params.size()]);
  }

  private static Integer[] newIntegerArray(int size) {
    return new Integer[size];
  }

  static
  {
    // decodes the stored constant in place
    char[] chars = "".toCharArray();
    int i = 0;
    do {
      int key;
      switch (i % 7) {
        case 0:
          key = 227;
          break;
        case 1:
          key = 152;
          break;
        case 2:
          key = 19;
          break;
        case 3:
          key = 128;
          break;
        case 4:
          key = 173;
          break;
        case 5:
          key = 116;
          break;
        default:
          key = 140;
          break;
      }
      chars[i] = (char) (chars[i] ^ (161 ^ key));
      i++;
    } while (i < chars.length);
    separator = new String(chars).intern();
  }
}
