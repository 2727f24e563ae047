package com.lorlator.tx.comp;

import com.lorlator.reminder.mail.AssessmentKey;
import com.lorlator.util.Converter;
import com.lorlator.view.ViewContext;
import com.lorlator.view.util.ElementRenderer;

import java.util.List;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.StringElement;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Span;

/**
 * The expiry of an assignment on its page: the block of its assessments, and periods (an amount of a
 * calendar unit) as fields of its form.
 */
public final class ExpiryDates {

	private ExpiryDates() {
	}

	/** The renderer of the block of the given assessments, under the given id. */
	public static ElementRenderer createRenderer(final List<AssessmentKey> assessments, final String id) {
		return new ElementRenderer(id);
	}

	/** The block of an assessment: its name and, where it may be edited, its attempt as a form value. */
	public static Element renderBlock(final ViewContext context, final String name, final String attempt, final ElementRenderer renderer,
			final boolean editable, final boolean hidden) {
		// The renderer is prepared with the page buffer before it renders; hidden is passed to it
		// only here.
		renderer.prepare(context.getPageBuffer(), hidden);
		final Div container = new Div();
		// A null name is shown as empty text.
		final Span content = new Span().addElement(name == null ? "" : name);
		if (editable) {
			// The attempt is posted as the hidden field "attempt" only when the block is editable;
			// read-only blocks post nothing.
			content.addElement(new Input(Input.HIDDEN, "attempt", attempt));
		}
		renderer.render(context, container, content);
		return container;
	}

	/** The period of the given number of units of the calendar field; no amount where it is not active. */
	public static Converter formatValue(final int calendarField, final int count, final boolean active) {
		// An inactive period keeps its unit but carries no amount. For example, (Calendar.MONTH,
		// 6, false) keeps the month unit without the 6.
		return new Converter(calendarField, active ? Integer.valueOf(count) : null);
	}

	/** The fields of a period: its amount, and its unit (the calendar field) as a form value. */
	public static Element renderValue(final Converter value, final ResourceBundle bundle, final String amountName, final String unitName) {
		return renderField(value, bundle, amountName, unitName, null, null);
	}

	/** The fields of a period, in a span of the given id where one is given. */
	public static Element renderField(final Converter value, final ResourceBundle bundle, final String amountName, final String unitName,
			final String id, final String label) {
		final Span field = new Span();
		if (id != null) {
			field.setID(id);
		}
		if (label != null) {
			field.addElement(new StringElement(label));
		}
		// An inactive period shows an empty amount box. The box is three characters wide, for
		// amounts up to 999.
		field.addElement(new Input(Input.TEXT, amountName, value.isActive() ? String.valueOf(value.getAmount()) : "").setSize(3));
		// The unit is posted as its calendar field number so that it comes back unchanged; only
		// the amount is editable.
		field.addElement(new Input(Input.HIDDEN, unitName, String.valueOf(value.getUnit().calendarField)));
		return field;
	}
}
