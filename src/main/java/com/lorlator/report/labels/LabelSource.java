package com.lorlator.report.labels;

/**
 * A column of an export report: its header, and the values it takes from objects of type T as
 * values of type V.
 *
 * @param <T> the object a value is read from
 * @param <V> the value read
 */
public interface LabelSource<T, V> {

	/** The header of the column. */
	String getHeader();
}
