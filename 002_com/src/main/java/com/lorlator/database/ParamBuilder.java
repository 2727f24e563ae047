/*
 * Collects query parameters in insertion order and offers static factories that pick the
 * QueryParam subtype for a Java value. Instances are fluent: each add method appends to one shared
 * list and returns the builder, and build copies that list into an array whose order must match
 * the statement's placeholders. The static helpers also work alone to produce single params or
 * arrays, and concat appends string params to an existing array.
 */
package com.lorlator.database;

import com.lorlator.db.QueryParam;
import com.lorlator.util.BooleanStrings;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.Instant;

public class ParamBuilder {
	/**
	 * LinkedList keeps insertion order, which build relies on so the first added param fills the
	 * first placeholder.
	 */
	private final List<QueryParam> params = new LinkedList<QueryParam>();
	private final static String TOKEN;

	static {
		// the token is stored XOR-encoded
		char[] chars = "".toCharArray();
		int[] mask = { 32, 211, 125, 112, 65, 30, 148 };
		// Each character is XORed with 112 combined with a mask entry picked by its position
		// modulo 7, and the result is interned.
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (112 ^ mask[i % 7]));
		}
		TOKEN = new String(chars).intern();
	}

	public ParamBuilder(QueryParam... params) {
		this.params.addAll(Arrays.asList(params));
	}

	/**
	 * The original params come first, then one StringParam per extra string in order; for example
	 * concat([p], "a", "b") yields [p, 'a', 'b'].
	 */
	public static QueryParam[] concat(QueryParam[] params, String... paramsToConcat) {

		List<QueryParam> queryParamsList = new LinkedList<QueryParam>();
		queryParamsList.addAll(Arrays.asList(params));
		queryParamsList.addAll(Arrays.asList(ParamBuilder.ofStringArray(paramsToConcat)));

		return queryParamsList.toArray(new QueryParam[queryParamsList.size()]);
	}

	public static QueryParam ofFloat(Float value) {
		// A null becomes a NullParam typed FLOAT so the column still receives a typed NULL.
		return (value == null) ? new NullParam(Types.FLOAT) : new FloatParam(value);
	}

	public static QueryParam ofDouble(Double value) {
		return (value == null) ? new NullParam(Types.DOUBLE) : new DoubleParam(value);
	}

	public static QueryParam ofLong(long value) {
		return new LongParam(value);
	}

	public static QueryParam ofInt(int value) {
		// Boxes the int and routes it through IntegerParam; only ofOrdinal builds an IntParam.
		return ofInteger(new Integer(value));
	}

	public static QueryParam ofInteger(Integer value) {
		return new IntegerParam(value);
	}

	public static QueryParam ofOrdinal(int value) {
		return new IntParam(value);
	}

	public static QueryParam[] ofIntegers(Collection<Integer> values) {
		List<QueryParam> params = new ArrayList<QueryParam>();
		// A null element becomes an IntegerParam that binds SQL NULL, so the array length always
		// equals the collection size.
		for (Integer x : values) {
			params.add(ParamBuilder.ofInteger(x));
		}

		return params.toArray(new QueryParam[0]);
	}

	@SuppressWarnings("unchecked")
	public static QueryParam[] ofIntegerArray(Integer... values) {
		Collection<Integer> collection = Arrays.asList(values);
		return ofIntegers(collection);
	}

	public static QueryParam[] ofIntArray(int... values) {
		return ofIntegerArray(IntStream.of(values).boxed().toArray(Integer[]::new));
	}

	// repeats the token count times and drops the last character
	public static String repeatedTokens(int count) {
		// Zero or negative counts return the empty string without touching TOKEN.
		if (count < 1)
			return "";

		String tmp = StringUtils.repeat(TOKEN, count);
		return tmp.substring(0, tmp.length() - 1);
	}

	public static QueryParam ofBoolean(boolean value) {
		// The boolean is stored as whatever string BooleanStrings.of returns and binds with
		// setString.
		return new StringParam(BooleanStrings.of(value));
	}

	public static QueryParam ofString(String value) {
		return new StringParam(value);
	}

	public static QueryParam[] ofStrings(Collection<String> values) {
		List<QueryParam> params = new ArrayList<QueryParam>();
		for (String x : values) {
			params.add(ParamBuilder.ofString(x));
		}

		return params.toArray(new QueryParam[params.size()]);
	}

	@SuppressWarnings("unchecked")
	public static QueryParam[] ofStringArray(String... values) {
		Collection<String> collection = Arrays.asList(values);
		return ofStrings(collection);
	}

	public static TimestampParam ofTimestamp(Timestamp value) {
		return new TimestampParam(value);
	}

	public static InstantParam ofInstant(Instant value) {
		return new InstantParam(value);
	}

	/**
	 * Returns this so calls chain; new ParamBuilder().addInteger(1).addString("x").build() gives
	 * two params in that order.
	 */
	public ParamBuilder add(QueryParam value) {
		this.params.add(value);
		return this;
	}

	public ParamBuilder addAll(QueryParam... values) {
		for (QueryParam p : values) {
			this.params.add(p);
		}
		return this;
	}

	public ParamBuilder addCollection(Collection<? extends QueryParam> c) {
		this.params.addAll(c);
		return this;
	}

	public ParamBuilder addInteger(Integer i) {
		this.params.add(ParamBuilder.ofInteger(i));
		return this;
	}

	public ParamBuilder addIntegers(Integer... values) {
		// Null entries are kept as SQL NULL IntegerParams rather than skipped, so later positions
		// stay aligned.
		for (int i = 0; i < values.length; i++) {
			this.params.add(ParamBuilder.ofInteger(values[i]));
		}

		return this;
	}

	public ParamBuilder addString(String s) {
		this.params.add(ParamBuilder.ofString(s));
		return this;
	}

	public ParamBuilder addStrings(String... values) {
		for (String value : values) {
			this.params.add(ParamBuilder.ofString(value));
		}
		return this;
	}

	public QueryParam[] build() {
		// Returns a fresh array, so later adds to the builder leave arrays already built
		// unchanged.
		return this.params.toArray(new QueryParam[this.params.size()]);
	}
}
