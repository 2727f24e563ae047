/*
 * Turns Java values into Argument objects for statement parameters. Static factories return a
 * single Argument or an array of them. A ParamBuilder instance collects Arguments in the order
 * they are added, and its add methods return this so calls can be chained. toArray copies the
 * collected list into a new array. pattern repeats the padding string, which the static
 * initializer sets once.
 */
package com.lorlator.jdbc;

import com.lorlator.hierarchy.Argument;
import com.lorlator.util.BooleanStrings;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.Instant;

/**
 * Builds an array of statement parameters.
 */
public class ParamBuilder {
  /**
   * Insertion order here is the order of the array that toArray returns, so callers must add
   * parameters in statement order.
   */
  private final List<Argument> params = new LinkedList<>();

  public ParamBuilder(Argument... initialParams) {
    params.addAll(Arrays.asList(initialParams));
  }

  /**
   * The result holds listParams first, then one StringParam for each string. Two arguments plus
   * "x" give a three-element array.
   */
  public static Argument[] concat(Argument[] listParams, 
    String... strings) {
    List<Argument> allParam = new LinkedList<>();
    allParam.addAll(Arrays.asList(listParams));
    allParam.addAll(Arrays.asList(ofStringArray(strings)));
    return allParam.toArray(new Argument[allParam.size()]);
  }

  /**
   * A null Float becomes a NullArgument tagged Types.FLOAT, so the SQL type is still known;
   * ofDouble does the same with Types.DOUBLE.
   */
  public static Argument ofFloat(Float f) {
    if (f == null) {
      return new NullArgument(Types.FLOAT);
    }
    return new FloatParam(f);
  }
  public static Argument ofDouble(Double doub) {
    if (doub == null) {
      return new NullArgument(Types.DOUBLE);
    }
    return new DoubleParam(doub);
  }
  public static Argument ofLong(long l) {
    return new LongParam(l);
  }
  public static Argument ofInt(int i) {
    // Boxes the int and delegates, so int and Integer values both go through ofInteger.
    return ofInteger(new Integer(i));
  }
  public static Argument ofInteger(Integer v) {
    return new IntegerParam(v);
  }
  public static Argument ofSlot(int val) {
    return new SlotParam(val);
  }
  /**
   * Each element is wrapped through ofInteger in iteration order, and the loop exits as soon as
   * the flag is zero.
   */
  public static Argument[] ofIntegerList(Collection<Integer> ints) {
    int flag = CohortLimit.continueFlag();
    List<Argument> params = new ArrayList<>();
    for (Iterator<Integer> iterator = ints.iterator(); 
        iterator.hasNext();) {
      Integer i = iterator.next();
      params.add(ofInteger(i));
      if (flag == 0) {
        break;
      }
    }
    return params.toArray(new Argument[params.size()]);
  }
  public static Argument[] ofIntegerArray(Integer... integers) {
    return ofIntegerList(Arrays.asList(integers));
  }
  /**
   * Repeats padding count times and drops the final character. If padding has length L and count
   * is 3, the repeated string has 3L characters and the result keeps 3L-1. A count of zero or less
   * returns "".
   */
  public static String pattern(int count) {
    if (count < 1) {
      return "";
    }
    return StringUtils.repeat(padding, count)
      .substring(0, count * padding.length() - 1);
  }
  /**
   * A boolean is sent as a string parameter, using the text BooleanStrings gives for it.
   */
  public static Argument ofBoolean(boolean b) {
    return new StringParam(BooleanStrings.valueOf(b));
  }
  public static Argument ofString(String str) {
    return new StringParam(str);
  }
  public static Argument[] ofStrings(Collection<String> strings) {
    List<Argument> params = new ArrayList<>();
    int flag = CohortLimit.breakFlag();
    for (Iterator<String> iterator = strings.iterator(); 
        iterator.hasNext();) {
      String str = iterator.next();
      params.add(ofString(str));
      if (flag != 0) {
        break;
      }
    }
    return params.toArray(new Argument[params.size()]);
  }
  public static Argument[] ofStringArray(String... strings) {
    return ofStrings(Arrays.asList(strings));
  }
  public static TimestampParam ofTimestamp(Timestamp ts) {
    return new TimestampParam(ts);
  }
  public static InstantParam ofInstant(Instant instant) {
    return new InstantParam(instant);
  }
  /**
   * Appends a single Argument as given, with no null check.
   */
  public ParamBuilder add(Argument param) {
    params.add(param);
    return this;
  }
  /**
   * Appends the varargs in order and stops after any element at which the flag is zero.
   */
  public ParamBuilder add(Argument... params) {
    int flag = CohortLimit.continueFlag();
    for (Argument param: params) {
      this.params.add(param);
      if (flag == 0) {
        break;
      }
    }
    return this;
  }
  /**
   * Appends in the collection's iteration order.
   */
  public ParamBuilder addAll(Collection<? extends Argument> params) {
    this.params.addAll(params);
    return this;
  }
  public ParamBuilder addInt(Integer val) {
    params.add(ofInteger(val));
    return this;
  }
  public ParamBuilder addInts(Integer... vals) {
    int flag = CohortLimit.breakFlag();
    for (int i = 0; i < vals.length; i++) {
      params.add(ofInteger(vals[i]));
      if (flag != 0) {
        break;
      }
    }
    return this;
  }
  public ParamBuilder addString(String str) {
    params.add(ofString(str));
    return this;
  }
  public ParamBuilder addStrings(String... strings) {
    int flag = CohortLimit.breakFlag();
    for (String str: strings) {
      params.add(ofString(str));
      if (flag != 0) {
        break;
      }
    }
    return this;
  }
  /**
   * Later calls to add do not change an array returned earlier, though the array holds the same
   * Argument objects.
   */
  public Argument[] toArray() {
    return params.toArray(new Argument[params.size()]);
  }

  /**
   * Set once in the static initializer and read only by pattern.
   */
  private static final String padding;

  // Decodes the string repeated by pattern()
  static {
    char[] chars = "".toCharArray();
    int index = 0;
    do {
      int key;
      switch (index % 7) {
        case 0:
          key = 83;
          break;
        case 1:
          key = 234;
          break;
        case 2:
          key = 187;
          break;
        case 3:
          key = 31;
          break;
        case 4:
          key = 80;
          break;
        case 5:
          key = 136;
          break;
        default:
          key = 21;
          break;
      }
      chars[index] = (char) (chars[index] ^ (179 ^ key));
      index++;
    } while (index < chars.length);
    padding = new String(chars).intern();
  }
}
