package com.lorlator.view.appraisal;

import java.util.ArrayList;
import java.util.List;

/**
 * One reviewed item as a review view shows it: the item and its place (from 1) in the review.
 *
 * @param <T> the reviewed item
 */
public class ReviewRow<T> {

	private final T item;
	private final int number;

	public ReviewRow(T item, int number) {
		this.item = item;
		this.number = number;
	}

	/** The items as rows, numbered in their order. */
	public static <T> List<ReviewRow<T>> wrapAll(List<T> items) {
		List<ReviewRow<T>> rows = new ArrayList<>();
		for (T item : items) {
			// The size is read before the add, so three items are numbered 1, 2 and 3.
			rows.add(new ReviewRow<T>(item, rows.size() + 1));
		}
		return rows;
	}

	public T getItem() {
		return item;
	}

	public int getNumber() {
		return number;
	}
}
