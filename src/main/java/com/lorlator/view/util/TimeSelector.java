package com.lorlator.view.util;

import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;

/**
 * A time of day to choose: a select of the hour and one of the minute (in steps), with the given
 * time selected; both call the given script function on change and on blur.
 */
public class TimeSelector {

	private final String name;
	private final int hour;
	private final int minute;
	private String onChange;
	private String onBlur;
	private int step = 1;

	/**
	 * The bundle is not kept.
	 */
	public TimeSelector(final ResourceBundle bundle, final String name, final int hour, final int minute) {
		this.name = name;
		this.hour = hour;
		this.minute = minute;
	}

	public void setOnChange(final String onChange) {
		this.onChange = onChange;
	}

	public void setOnBlur(final String onBlur) {
		this.onBlur = onBlur;
	}

	/** The step of the minutes offered. */
	public void setStep(final int step) {
		this.step = step;
	}

	public Element render() {
		final ElementContainer container = new ElementContainer();
		// Hours always go by one; only the minutes use the step.
		container.addElement(select(name + "Hour", 24, 1, hour));
		container.addElement(":");
		container.addElement(select(name + "Minute", 60, step, minute));
		return container;
	}

	private Select select(final String selectName, final int limit, final int by, final int selected) {
		final Select select = new Select(selectName);
		select.setID(selectName);
		if (onChange != null) {
			select.setOnChange(onChange);
		}
		if (onBlur != null) {
			select.setOnBlur(onBlur);
		}
		// A step of zero or less falls back to 1, so the loop always ends.
		final int increment = by > 0 ? by : 1;
		for (int value = 0; value < limit; value += increment) {
			// Values under 10 show with a leading zero, e.g. 5 as 05; option values stay unpadded.
			final String text = value < 10 ? "0" + value : String.valueOf(value);
			final Option option = new Option(String.valueOf(value)).addElement(text);
			// A time between two steps selects the option below it: with step 15 and minute 37,
			// option 30 is selected.
			option.setSelected(value == selected || value < selected && selected < value + increment);
			select.addElement(option);
		}
		return select;
	}
}
