/*
 * Base for priced cart lines. It holds the SKU, category, pricing key and two amounts, and leaves
 * code, title, label, description, quantity, base amount and pricing output to subclasses.
 * getTotal adds the subclass's base amount to the rounded adjusted amount. toAmount pairs the
 * unrounded extra amount with the pricing key. The no-argument constructor leaves every field at
 * its default.
 */
package com.lorlator.cart;

import com.lorlator.appl.Course;
import com.lorlator.appl.field.FieldValue;
import com.lorlator.appl.billing.InvoiceKey;
import com.lorlator.format.TitleFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.json.JsonValue;
import com.lorlator.order.MoneyRounder;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.LocalizedText;
import com.lorlator.util.CalendarFactory;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Locale;
import java.util.Map;

public abstract class CartItem implements Serializable {

	private final static long serialVersionUID = 5454672114734338709L;
	
	private String sku;
	private double adjustedAmount;
	private Action category;
	private InvoiceKey pricing;
	private double extraAmount;
	
	protected CartItem(String sku, Action category, InvoiceKey pricing, double adjustedAmount, double extraAmount) {
		this.sku=sku;
		this.category=category;
		this.pricing=pricing;
		// Only the adjusted amount goes through MoneyRounder; extraAmount is stored as given.
		this.adjustedAmount=new MoneyRounder().round(adjustedAmount);
		this.extraAmount = extraAmount;
	}
	
	protected CartItem() {}
	
	public InvoiceKey getPricing() {
		return this.pricing;
	}
		
	public String getSku() {
		return this.sku;
	}
	
	public double getAdjustedAmount() {
		return this.adjustedAmount;
	}
	
	public Action getCategory() {
		return this.category;
	}

	public double getExtraAmount() {
		return extraAmount;
	}
	
	/**
	 * Example: a base of 20.0 with an adjusted amount of -5.0 gives 15.0. extraAmount is not part
	 * of the total.
	 */
	public final double getTotal() {
		return getBaseAmount()+adjustedAmount;
	}
	
	public abstract double getBaseAmount();
	
	public abstract String getCode();
	
	public abstract String getTitle(CalendarFactory calendarFactory, Locale locale, TitleFormat titleAndIdFormat);
	
	public abstract String getLabel();
	
	public abstract String getDescription();
	
	public abstract int getQuantity();
	
	public final String formatTitle(TransactionContext tc) {
		return this.getTitle(tc.calendarFactory(), tc.getLocale(), tc.getTitleAndIdFormat());
	}
	
	public final Course loadRecord(Connection con) {
		// Looks up the course through the ContextManager singleton using this item's code, not its
		// SKU.
		return ContextManager.getInstance().getCourseManager().getCourse(con, this.getCode());
	}
	
	public abstract JsonValue priceFor(TransactionContext tc);
	
	public abstract JsonValue priceForMap(Map<String, FieldValue> cntxt);
	
	public final LocalizedText toAmount() {
		return new LocalizedText(this.getExtraAmount(), this.getPricing());
	}

}
