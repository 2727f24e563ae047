package com.lorlator.view.template;

import java.util.Comparator;

import org.apache.ecs.html.Option;

/**
 * Orders the options of a list by their labels, ignoring case.
 */
public class AttributeTypeMap implements Comparator<Option> {

	@Override
	public int compare(Option first, Option second) {
		return String.CASE_INSENSITIVE_ORDER.compare(label(first), label(second));
	}

	private static String label(Option option) {
		// A missing label counts as empty, so unlabelled options sort before any labelled ones.
		final String label = option.getAttribute("label");
		return label == null ? "" : label;
	}
}
