package com.lorlator.navigation;

import com.lorlator.navigation.sequencing.SequencingControl;

import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts sequencing controls to and from the XML text content organizations keep them as:
 * {@code <sequencing flow="..." choice="..." previousNext="..."/>}.
 */
public class SequencingConnector {

	/**
	 * Only true or false values match; any other value leaves that control at its default.
	 */
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"(true|false)\"");

	public SequencingConnector(Connection connection) {
	}

	public String toXml(SequencingControl control) {
		// Writes all three controls, so text written here reads back to equal controls.
		return "<sequencing flow=\"" + control.isFlowEnabled() + "\" choice=\"" + control.isChoice()
				+ "\" previousNext=\"" + control.isPreviousNextEnabled() + "\"/>";
	}

	/** The controls the text gives; those it leaves out keep their defaults. */
	public SequencingControl fromXml(String xml) {
		// Example: text with only flow="true" gives flow true, choice true, previousNext false.
		SequencingControl defaults = new SequencingControl();
		boolean flow = defaults.isFlowEnabled();
		boolean choice = defaults.isChoice();
		boolean previousNext = defaults.isPreviousNextEnabled();
		Matcher matcher = ATTRIBUTE.matcher(xml);
		while (matcher.find()) {
			boolean value = Boolean.parseBoolean(matcher.group(2));
			// A name given twice keeps its last value; unknown names are skipped.
			switch (matcher.group(1)) {
				case "flow":
					flow = value;
					break;
				case "choice":
					choice = value;
					break;
				case "previousNext":
					previousNext = value;
					break;
				default:
					break;
			}
		}
		return new SequencingControl(flow, choice, previousNext);
	}
}
