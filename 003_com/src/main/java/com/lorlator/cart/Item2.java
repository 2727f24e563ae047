package com.lorlator.cart;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.field.FieldValue;
import com.lorlator.appl.catalog.Catalog;
import com.lorlator.format.TitleFormat;
import com.lorlator.json.JsonValue;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.LocalizedValue;
import com.lorlator.view.ViewContext;

import java.io.Serializable;
import java.sql.Connection;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Span;

public abstract class Item2 
	implements Serializable
	{

	private static final long serialVersionUID = 5454672114734338709L;
	
	private String title;
	
	private Action kind;
	
	private double basePrice;
	
	private Catalog category;
	
	private double surcharge;
	
	private boolean hidden;
	
	@Deprecated
	final DecimalFormat formatter = 
	new DecimalFormat(pattern);
	private final static String pattern;
	protected Item2(String title, 
			Action type, 
			Catalog category, double price, double surcharge) {
		super();
		this.title = title;
		this.kind = type;
		this.category = category;
		this.basePrice = Double.parseDouble(
						formatter.format(price));
		this.surcharge = surcharge;
	}
	
	protected Item2() {
	}
	
	/**
	 * @return the category
	 */
	public Catalog getCategory() {
		return category;
	}

	public String getTitle() {
		return title;
	}
	
	public double getBasePrice() {
		return basePrice;
	}
	
	public Action getKind() {
		return kind;
	}

	public double getSurcharge() {
		return surcharge;
	}
	
	/**
	 * Returns the total price, which is the variable price plus the
	 * base price.
	 * 
	 * @return The total price.
	 * 
	 * @see #getVariablePrice()
	 */
	public final double getTotal() {
		return this.getVariablePrice() + this.basePrice;
	}
	

	/**
	 * Returns the variable price.
	 * 
	 * <p><strong>Note:</strong> This quantity should NOT include the {@link
	 * #basePrice}, as that is added within {@link #getTotal()}.</p>
	 * 
	 * @return The variable price.
	 */
	public abstract double getVariablePrice();

	/**
	 * Returns the identifier used to group this item and to look up its
	 * {@link Enrollment}.
	 * 
	 * @return The identifier of this item.
	 */
	public abstract String getId();
	
	public abstract String formatWith(CalendarFactory factory, Locale locale, TitleFormat format);
	
	public abstract String getCode();
	
	/**
	 * Returns the literal value that identifies the nature of this object.
	 * 
	 * @return The literal value that identifies the nature of this object.
	 */
	public abstract String getLabel();
	
	public abstract int getQuantity();
	
	public final String format(TransactionContext context) {
		return formatWith(
			context.calendarFactory(), 
			context.getLocale(), 
			context.getTitleAndIdFormat());
	}
	
	public final Enrollment lookupEntry(ViewContext viewContext, Connection tx) {
		return viewContext.getContextManager().enrollments()
				.findEnrollment(tx, this.getId());
	}
	
	public abstract JsonValue quote(TransactionContext context);
	
	public abstract JsonValue quoteFromValues(Map<String, FieldValue> values);
	
	public final LocalizedValue toBound() {
		return new LocalizedValue(this.getSurcharge(), this.getCategory());
	}
	
	/**
	 * Whether summaries leave this item out; shown unless set.
	 */
	public boolean isHidden() {
		return hidden;
	}
	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	/**
	 * The given element of a summary section for this item, under the item's title (and its code when
	 * all is displayed); with mandatory parts only, the element alone.
	 */
	public Element renderElement(Element element, Locale locale, ResourceBundle bundle,
			boolean displayAll, boolean onlyMandatory) {
		if (onlyMandatory) {
			return element;
		}
		Div div = new Div();
		div.setClass("cartItem");
		div.addElement(new Span(StringEscapeUtils.escapeHtml4(displayAll ? title + " (" + getCode() + ")" : title)).setClass("title"));
		div.addElement(element);
		return div;
	}
	
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// XOR-decodes the format pattern one character at a time
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 91;
				break;
			case 1:
				mask = 156;
				break;
			case 2:
				mask = 189;
				break;
			case 3:
				mask = 204;
				break;
			case 4:
				mask = 80;
				break;
			case 5:
				mask = 243;
				break;
			default:
				mask = 249;
				break;
			}
			chars[index] = (char) (chars[index] ^ (102 ^ mask));
			index++;
		} while (index < chars.length);
		pattern = new String(chars).intern();
	}
	
}
