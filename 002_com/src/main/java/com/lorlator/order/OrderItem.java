/*
 * Base for priced order lines: each line carries a code, payment category, attribute mapper and
 * base price, and subclasses supply the amount, key, labels and price rules. getTotal adds the
 * subclass amount to the base price. format(TransactionContext) unpacks the context into the
 * abstract format, and lookupCourse resolves the course by key through the global ContextManager.
 */
package com.lorlator.order;

import com.lorlator.appl.attribute.Attribute;
import com.lorlator.appl.Course;
import com.lorlator.appl.mapping.DynamicAttributeMapper;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.json.JsonElement2;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.BillingCalendar;
import com.lorlator.util.CalendarFactory;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Locale;
import java.util.Map;

public abstract class OrderItem implements Serializable
{
	private static final long serialVersionUID = 5454672114734338709L;
	private String code;
	private PaymentAction category;
	private double basePrice;
	private DynamicAttributeMapper kind;
	private double taxRate;

	protected OrderItem(String code, PaymentAction category, DynamicAttributeMapper kind, double basePrice, double taxRate)
	{
		this.code = code;
		this.category = category;
		this.kind = kind;
		// The base price is stored already rounded to two decimals, so 10.005 is kept as 10.01 and
		// every total uses that value.
		this.basePrice = new MoneyRounder().round(basePrice);
		this.taxRate = taxRate;
	}

	/**
	 * Leaves every field at null or 0.0, so the getters return those defaults.
	 */
	protected OrderItem() {}

	public DynamicAttributeMapper getKind()
	{
		return kind;
	}

	public String getCode()
	{
		return code;
	}

	public double getBasePrice()
	{
		return basePrice;
	}

	public PaymentAction getCategory()
	{
		return category;
	}

	public double getTaxRate()
	{
		return taxRate;
	}

	public final double getTotal()
	{
		return computeAmount() + basePrice;
	}

	public abstract double computeAmount();

	public abstract String getKey();

	public abstract String format(CalendarFactory calendarFactory, Locale locale, TitleAndIdFormat titleAndIdFormat);

	public abstract String getTypeLabel();

	public abstract String getName();

	public abstract int getQuantity();

	public final String format(TransactionContext transactionContext)
	{
		return format(transactionContext.calendarFactory(), transactionContext.getLocale(), transactionContext.getTitleAndIdFormat());
	}

	public final Course lookupCourse(Connection con)
	{
		return ContextManager.getInstance().getCourseManager().getCourse(con, getKey());
	}

	public abstract JsonElement2 getPriceRule(TransactionContext transactionContext);

	public abstract JsonElement2 resolvePriceRule(Map<String, Attribute> attributes);

	/**
	 * Builds a new BillingCalendar on each call from the tax-rate field and the mapper.
	 */
	public final BillingCalendar getAmountPair()
	{
		return new BillingCalendar(getTaxRate(), getKind());
	}
}
