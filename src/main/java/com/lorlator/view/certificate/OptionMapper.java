package com.lorlator.view.certificate;

import com.google.common.base.Function;
import com.lorlator.view.BasePage;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.html.Option;

/**
 * Turns an entry of a certificate form's choices (its value and label) into an option of a
 * select, selected where it is the current value.
 */
public final class OptionMapper implements Function<Map.Entry<Integer, String>, Option> {

	private final Integer current;

	public OptionMapper(BasePage page, Integer current) {
		this.current = current;
	}

	@Override
	public Option apply(Map.Entry<Integer, String> entry) {
		// The keys are compared with equals rather than ==, so values outside Integer's small
		// cached range still match. A null current selects nothing.
		return new Option(String.valueOf(entry.getKey())).setSelected(entry.getKey().equals(current))
				.addElement(StringEscapeUtils.escapeHtml4(entry.getValue()));
	}
}
